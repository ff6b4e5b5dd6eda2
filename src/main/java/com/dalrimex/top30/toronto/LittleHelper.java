/*
 * Loads image files packed in the app's assets as bitmaps, turning any read failure into null
 * instead of an exception.
 */
package com.dalrimex.top30.toronto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Small helpers shared by the screens.
 */
public class LittleHelper {

	/**
	 * Decodes an asset, e.g. "images/sights/ago.jpg", into a Bitmap; null when it can't be read.
	 */
	public static Bitmap getBitmapFromAsset(String strName, Context context) {
		try {
			InputStream istr = context.getAssets().open(strName);
			try {
				return BitmapFactory.decodeStream(istr);
			} finally {
				// This runs whether decoding succeeded or not; if close itself throws, that
				// IOException replaces the pending return and the method gives null.
				istr.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
