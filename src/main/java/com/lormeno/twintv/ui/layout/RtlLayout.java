package com.lormeno.twintv.ui.layout;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

import java.util.Locale;

public final class RtlLayout {


	/**
	 * Changed only by applyLocale; false until it runs.
	 */
	private static boolean rtlEnabled = false;

	public static void applyLocale() {
		// When this check on the detailActors text passes, the "rl" locale and RTL mode are
		// applied; otherwise "en" and LTR.
		if (android.text.BidiFormatter.getInstance().isRtl(Application.getString(TextKey.detailActors))) {
			Configuration config = new Configuration();
			config.locale = new Locale("rl");
			AndroidUtilities.getActivity().getResources()
					.updateConfiguration(config, AndroidUtilities.getActivity().getBaseContext().getResources().getDisplayMetrics());
			RtlLayout.rtlEnabled = true;
		} else {
			Configuration config = new Configuration();
			config.locale = new Locale("en");
			AndroidUtilities.getActivity().getResources()
					.updateConfiguration(config, AndroidUtilities.getActivity().getBaseContext().getResources().getDisplayMetrics());
			RtlLayout.rtlEnabled = false;
		}
	}

	public static boolean isRtl() {
		return rtlEnabled;
	}

	/**
	 * Sets a margin on a layoutParams. When rtl, will mirror the horizontal values.
	 *
	 * @param params
	 *            the layoutParams.
	 * @param start
	 *            the margin before the content
	 * @param top
	 *            the top margin
	 * @param end
	 *            the margin after the content
	 * @param bottom
	 *            the bottom margin
	 */
	public static void setMirroredMargins(ViewGroup.MarginLayoutParams params, int start, int top, int end, int bottom) {
		// Mirroring swaps start and end into right and left.
		if (rtlEnabled) {
			params.setMargins(end, top, start, bottom);
		} else {
			params.setMargins(start, top, end, bottom);
		}
	}

	/**
	 * Sets the paddings on a view. When rtl, will mirror the horizontal values.
	 *
	 * @param view
	 *            the View
	 * @param start
	 *            the padding before the content
	 * @param top
	 *            the top padding
	 * @param end
	 *            the padding after the content
	 * @param bottom
	 *            the bottom padding
	 */
	public static void setMirroredPadding(View view, int start, int top, int end, int bottom) {
		if (rtlEnabled) {
			view.setPadding(end, top, start, bottom);
		} else {
			view.setPadding(start, top, end, bottom);
		}
	}

	/**
	 * Sets a Rect margin. When rtl, will mirror the horizontal values.
	 *
	 * @param rect
	 *            the Rect.
	 * @param start
	 *            the offset before the content
	 * @param end
	 *            the offset after the content
	 */
	public static void setMirroredRect(Rect rect, int start, int end) {
		// Offsets are taken from the rect's current edges. With left 0, right 100, start 10, end
		// 40: LTR gives 10..40, RTL gives 60..90.
		if (rtlEnabled) {
			rect.set(rect.right - end, rect.top, rect.right - start, rect.bottom);
		} else {
			rect.set(rect.left + start, rect.top, rect.left + end, rect.bottom);
		}
	}

	/**
	 * @return Gravity.RIGHT or Gravity.LEFT, according to LTR/RTL.
	 */
	public static int getStartGravity() {
		return rtlEnabled ? Gravity.RIGHT : Gravity.LEFT;
	}

	/**
	 * @return Gravity.LEFT or Gravity.RIGHT, according to LTR/RTL.
	 */
	public static int getEndGravity() {
		return rtlEnabled ? Gravity.LEFT : Gravity.RIGHT;
	}

	/**
	 * @return Paint.Align.RIGHT or Paint.Align.LEFT, according to LTR/RTL.
	 */
	public static Paint.Align getStartAlignment() {
		return rtlEnabled ? Paint.Align.RIGHT : Paint.Align.LEFT;
	}

	/**
	 * LTR yields ALIGN_PARENT_RIGHT and RTL yields ALIGN_PARENT_LEFT, the reverse of
	 * getStartGravity.
	 */
	public static int getStartRule() {
		return  rtlEnabled ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;
	}

	public static int getEndRule() {
		return rtlEnabled ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT;
	}

	/**
	 * Each End method always returns the opposite of its Start counterpart.
	 */
	public static int getStartFlag() {
		return rtlEnabled ? RelativeLayout.RIGHT_OF : RelativeLayout.LEFT_OF;
	}

	public static int getEndFlag() {
		return rtlEnabled ? RelativeLayout.LEFT_OF : RelativeLayout.RIGHT_OF;
	}

	public static int getStartCode() {
		return rtlEnabled ? RelativeLayout.ALIGN_LEFT : RelativeLayout.ALIGN_RIGHT;
	}

	public static int getEndCode() {
		return rtlEnabled ? RelativeLayout.ALIGN_RIGHT : RelativeLayout.ALIGN_LEFT;
	}
}
