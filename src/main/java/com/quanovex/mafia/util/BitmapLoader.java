/*
 * Decodes a drawable resource and stretches it to exactly width by height pixels with filtering
 * off, ignoring aspect ratio.
 */
package com.quanovex.mafia.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader{

	public static Bitmap LoadBitmap(Resources resources, int id, int width, int height)
	{
		return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources, id), width, height, false);
	}

}
