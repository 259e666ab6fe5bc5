/*
 * On first use, loads bold, normal and italic fonts from assets into a static cache, with platform
 * defaults as fallbacks. Cached faces are then handed out by style to single TextViews, to Paints,
 * and to every TextView in a dialog's view tree. Each public method goes through loadTypeface,
 * which fills the cache before answering.
 */
package com.lormeno.twintv.ui.layout;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.data.core.AndroidUtilities;

import java.util.Hashtable;

/**
 * Caching manager for handling application-wide provided typefaces.
 */
public final class TypefaceManager {

	/**
	 * Keys are the autoboxed Typeface.BOLD, NORMAL and ITALIC constants; values are the loaded or
	 * fallback Typeface objects.
	 */
	private final static Hashtable typefaceCache = new Hashtable();
	private static boolean typefacesLoaded = false;

	private static Typeface loadTypeface(int style) {

		// The flag is set after all three attempts, whether they succeed or fail, so a failed
		// asset is never retried and the fallback stays cached.
		if (!typefacesLoaded) {
			try {
				Typeface typeface = Typeface.createFromAsset(AndroidUtilities.getContext().getAssets(), "font/bold.ttf");
				typefaceCache.put(Typeface.BOLD, typeface);
			} catch (Exception e) {
				typefaceCache.put(Typeface.BOLD, Typeface.DEFAULT_BOLD);
				Log.e("Typefaces", "Could not get typeface 'font/bold.ttf' because " + e.getMessage());
			}
			try {
				Typeface typeface = Typeface.createFromAsset(AndroidUtilities.getContext().getAssets(), "font/default.ttf");
				typefaceCache.put(Typeface.NORMAL, typeface);
			} catch (Exception e) {
				typefaceCache.put(Typeface.NORMAL, Typeface.DEFAULT);
				Log.e("Typefaces", "Could not get typeface 'font/default.ttf' because " + e.getMessage());
			}
			try {
				Typeface typeface = Typeface.createFromAsset(AndroidUtilities.getContext().getAssets(), "font/italic.ttf");
				typefaceCache.put(Typeface.ITALIC, typeface);
			} catch (Exception e) {
				// The italic fallback reuses the normal face, so NORMAL must be loaded before
				// ITALIC.
				typefaceCache.put(Typeface.ITALIC, typefaceCache.get(Typeface.NORMAL));
				Log.e("Typefaces", "Could not get typeface 'font/italic.ttf' because " + e.getMessage());
			}
			typefacesLoaded = true;
		}

		// Any other style, including BOLD_ITALIC, gets the normal face.
		if (style == Typeface.BOLD) {
			return (Typeface) typefaceCache.get(Typeface.BOLD);
		} else if (style == Typeface.ITALIC) {
			return (Typeface) typefaceCache.get(Typeface.ITALIC);
		} else {
			return (Typeface) typefaceCache.get(Typeface.NORMAL);
		}
	}

	/**
	 * Sets the default typeface for the TextView, depending on the styling of the current view.
	 */
	public static void applyTypeface(TextView view) {
		Typeface current = view.getTypeface();
		int style = current != null ? current.getStyle() : Typeface.NORMAL;
		Typeface typeface = loadTypeface(style);
		// Passing NORMAL keeps Android from adding synthetic bold or italic on top of a face that
		// already has the style.
		view.setTypeface(typeface, Typeface.NORMAL);
	}

	/**
	 * Applies the default typeface for the given style to the provided Paint.
	 */
	public static void setPaintTypeface(Paint paint, int style) {
		Typeface typeface = loadTypeface(style);
		paint.setTypeface(typeface);
	}

	/**
	 * Applies the default typeface to the provided Paint.
	 */
	public static void applyPaintDefault(Paint paint) {
		Typeface current = paint.getTypeface();
		// A Paint without a typeface gets bold, whereas applyTypeface falls back to normal for a
		// TextView without one.
		int style = current != null ? current.getStyle() : Typeface.BOLD;

		setPaintTypeface(paint, style);
	}

	public static void applyDialogTypeface(AlertDialog dialog) {
		final ViewGroup g = (ViewGroup) dialog.getWindow().getDecorView().getRootView();
		applyTypefaceRecursive(g);
	}

	/**
	 * A TextView, and any subclass of it, gets the typeface and is not searched further; other
	 * ViewGroups are walked recursively.
	 */
	private static void applyTypefaceRecursive(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child != null) {
				if (child instanceof TextView) {
					applyTypeface((TextView) child);
				} else if (child instanceof ViewGroup) {
					applyTypefaceRecursive((ViewGroup) child);
				}
			}
		}
	}
}
