package com.quanovex.mafia;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): the device's part only. AppTest brings up the stand-in server and billing;
 * the app is launched as the launcher intent does, and the screen's visible texts are printed.
 */
public class Start extends AppTest {

	@Test
	public void launch() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		settle();
		System.out.println("== " + screen.getTitle() + " (" + screen.getLocalClassName() + ", server " + server.baseUrl() + ")");
		for (String text : texts(screen)) System.out.println(text);
	}
}
