/*
 * Shows ten tutorial images in turn on one button; each tap moves to the next image, and a tap on
 * the last one returns RESULT_OK and closes the screen.
 */
package com.quanovex.mafia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class TutorialActivity extends Activity {
	
	private int[] mPages = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3,
			R.drawable.tutorial_4, R.drawable.tutorial_5, R.drawable.tutorial_6, 
			R.drawable.tutorial_7, R.drawable.tutorial_8, R.drawable.tutorial_9,
			R.drawable.tutorial_10};
	
	private int mIndex = 0;
	/**
	 * MAX is 9, the last valid index; the tap that moves mIndex to 10 finishes the activity
	 * instead of reading past the array.
	 */
	private final int MAX = mPages.length-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		ImageButton button = (ImageButton)findViewById(android.R.id.button1);
		button.setImageResource(mPages[mIndex]); // First Page
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIndex++;
				if (mIndex > MAX) {
					setResult(RESULT_OK);
					finish();
				} else {
					ImageButton b = (ImageButton)v;
					b.setImageResource(mPages[mIndex]);
				}
			}
		});
	}
	
}
