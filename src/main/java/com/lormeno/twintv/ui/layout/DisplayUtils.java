/*
 * Keeps static display metrics and configuration set through setDisplayMetrics and
 * setConfiguration. From the metrics' density it derives a bucket index that selects a dpi name
 * and a scale factor. The density and screen-size getters read displayMetrics directly, so it must
 * be set before any of them is called. Screen size and orientation checks instead read the current
 * activity's resources via AndroidUtilities. View helpers build spacer views, invalidate view
 * trees recursively and wrap text in a text appearance span.
 */
package com.lormeno.twintv.ui.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;

/**
 * Provides display related utility functions, eg. scale dimensions or provide views with display sizes.
 */
public final class DisplayUtils {

    private static DisplayMetrics displayMetrics;
    private static Configuration configuration;
    /**
     * Indexed by getDensityIndex, which returns 0 to 4, one for each of the five entries.
     */
    static String[] dpiNames = {
            "120dpi", "160dpi", "240dpi", "320dpi", "480dpi",
    };

    private static int[][] densityTable = {

            {
                    39, 52, 78, 104
            },
            {
                    240, 320, 480, 640
            },
            {
                    210, 280, 420, 560
            },
            {
                    36, 48, 72, 96
            },
            {
                    56, 74, 111, 148
            }, {
            150, 200, 300, 400
    }, {
            156, 208, 312, 416
    }, {
            117, 156, 234, 312
    },


    };

    /**
     * Maps density to an index shared by dpiNames and densityScales. Examples: 0.75 gives 0, 1.5
     * gives 2, 2.625 gives 3, 3.5 gives 4. Exactly 1.0 matches none of the ranges and falls to the
     * else branch, giving 1.
     */
    private static int getDensityIndex() {
        int i;

        if (displayMetrics.density < 1.0f) {
            i = 0; // LDPI
        } else if (displayMetrics.density > 1.0f && displayMetrics.density < 2.0f) {
            i = 2; // HDPI
        } else if (displayMetrics.density >= 2.0f && displayMetrics.density < 3.0f) {
            i = 3; // XHDPI
        } else if (displayMetrics.density >= 3.0f) {
            i = 4;
        } else {
            i = 1; // MDPI into else
        }

        return i;
    }

    public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
        DisplayUtils.displayMetrics = displayMetrics;
    }

    public static void setConfiguration(Configuration configuration) {
        DisplayUtils.configuration = configuration;
    }

    /**
     * Same order as dpiNames, so index 2 ("240dpi") scales by 1.5.
     */
    public static float[] densityScales = new float[] { 0.75f, 1f, 1.5f, 2f, 3f

    };

    /**
     * Uses the same thresholds as getDensityIndex but stops at XHIGH, so a density of 3.0 or
     * higher still yields DENSITY_XHIGH.
     */
    public static int getDensityBucket() {
        int i;

        if (displayMetrics.density < 1.0f) {
            i = DisplayMetrics.DENSITY_LOW;
        } else if (displayMetrics.density > 1.0f && displayMetrics.density < 2.0f) {
            i = DisplayMetrics.DENSITY_HIGH;
        } else if (displayMetrics.density >= 2.0f) {
            i = DisplayMetrics.DENSITY_XHIGH;
        } else {
            i = DisplayMetrics.DENSITY_MEDIUM;
        }

        return i;
    }

    public static int getDensityDpi() {
        return displayMetrics.densityDpi;
    }

    /**
     * @return The size of 1 minute in pixels. This refers to the size of a minute in the TV schedule of the program guide: the time axis.
     */
    public static int getMinutePixels() {
        Resources resources = AndroidUtilities.getActivity().getResources();
        // getDimensionPixelSize already converts the minutes2px dimension to whole pixels for the
        // current density.
        float rt = resources.getDimensionPixelSize(R.dimen.minutes2px);
		return (int) rt;
    }

    /**
     * @return An empty view that can be used as a spacing between other views.
     */
    public static View createSpacerView(Context context, int width) {
        View view = new View(context);
        view.setMinimumWidth(width);
        // The minimum height is a fixed 100 pixels, not scaled by density.
        view.setMinimumHeight(100);

        return view;
    }

    /**
     * @return true when the screen size is considered extra large.
     */
    public static boolean isLargeScreen() {
        // Masking keeps only the size bits of screenLayout, so only an XLARGE size class returns
        // true.
        int screenLayout = AndroidUtilities.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = AndroidUtilities.getActivity().getResources().getConfiguration().orientation;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * @return true when the screen size is considered large or larger.
     */
    public static boolean isNormalScreenOrLarger() {
        int screenLayout = AndroidUtilities.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int orientation = AndroidUtilities.getActivity().getResources().getConfiguration().orientation;
        // Returns true for both LARGE and XLARGE size classes.
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * @return true when the device is in landscape mode.
     */
    public static boolean isLandscape() {
        int orientation = AndroidUtilities.getActivity().getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String getDpiName() {
        int i = getDensityIndex();
        return dpiNames[i];
    }

    /**
     * Same as getDpiName() but capped at 320dpi
     */
    public static String getCappedDpiName() {
        // Example: density 3.0 gives index 4 ("480dpi"), which is capped to index 3, "320dpi".
        int i = Math.min(3, getDensityIndex());
        return dpiNames[i];
    }

    /**
     * The product is truncated toward zero. Example: size 5 at density 0.75 gives 3.75, which
     * becomes 3; size 10 at density 1.5 gives 15.
     */
    public static int scaleByDensity(int size) {
        int i = getDensityIndex();
        float scale = densityScales[i];
        return (int) (size * scale);
    }

    public static int getScreenHeight() {
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth() {
        return displayMetrics.widthPixels;
    }

    /**
     * Depth-first walk that invalidates every descendant at every depth but not root itself.
     */
    public static void invalidateAll(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if (view != null) {
                view.invalidate();
                if (view instanceof ViewGroup) {
                    invalidateAll((ViewGroup) view);
                }
            }
        }
    }

    /**
     * Recursion continues into every ViewGroup whether or not it matched, so matches nested inside
     * other matches are also invalidated.
     */
    public static void invalidateOfType(ViewGroup root, Class typeToFind) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View view = root.getChildAt(i);
            if (view != null) {
                if (typeToFind.isInstance(view)) {
                    view.invalidate();
                }
                if (view instanceof ViewGroup) {
                    invalidateOfType((ViewGroup) view, typeToFind);
                }
            }
        }

    }

    /**
     * Null text becomes an empty span. With EXCLUSIVE_EXCLUSIVE, text later inserted at either
     * edge does not take the appearance.
     */
    public static CharSequence createStyledText(Context context, String text, int textAppearanceId) {
        if (text == null) {
            text = "";
        }
        SpannableString span = new SpannableString(text);
        ZWTextAppearanceSpan textAppearanceSpan = new ZWTextAppearanceSpan(context, textAppearanceId);
        span.setSpan(textAppearanceSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

}
