/*
 * Recolours a drawable resource pixel by pixel. Pixels close to soughtColor, and optionally nearly
 * transparent ones, are kept, and every other pixel becomes newColor. Closeness is the sum of the
 * absolute red, green and blue differences, with alpha ignored.
 */
package com.dralavik.drd.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.annotation.DrawableRes;

import com.dralavik.drd.controller.TrackersManager;

public abstract class TintImageHelper {
	public static Bitmap tintDrawable(Context context, @DrawableRes int image, int newColor, int soughtColor, int diffTolerance, boolean skipTransparent) {
		try {
			Bitmap res = BitmapFactory.decodeResource(context.getResources(), image);
			// A resource that cannot be decoded as a bitmap returns null here.
			if (res == null) {
				return res;
			}
			// Copied as mutable because setPixel needs a mutable bitmap.
			Bitmap newBitmap = res.copy(res.getConfig(), true);

			Bitmap bitmap = newBitmap;

			for (int i = 0; i < bitmap.getHeight(); i++) {

				for (int j = 0; j < bitmap.getWidth(); j++) {
					int pixelColor = bitmap.getPixel(j, i);
					// With sought white and tolerance 20, a pixel of 250,250,250 is kept since 5 +
					// 5 + 5 = 15 <= 20; the same tolerance doubles as the alpha cut-off for
					// transparency.
					if(isTheSameColor(soughtColor, pixelColor, diffTolerance) || (skipTransparent && isTransparent(pixelColor, diffTolerance))){
						continue;
					}
					bitmap.setPixel(j, i, newColor);
				}
			}

			return newBitmap;
		} catch (Throwable e) {
			TrackersManager.trackHandledException(e);

			return null;
		}
	}

	private static boolean isTheSameColor(int color1, int color2, int diffTolerance) {
		int diff = Math.abs(Color.blue(color1) - Color.blue(color2));
		diff += Math.abs(Color.red(color1) - Color.red(color2));
		diff += Math.abs(Color.green(color1) - Color.green(color2));

		return diff <= diffTolerance;
	}

	private static boolean isTransparent(int color, int diffFromZero) {
		int alpha = Color.alpha(color);
		return alpha <= diffFromZero;
	}
}
