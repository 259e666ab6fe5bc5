package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.views.components.ScrollSpeedViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

/**
 * Catalog view that flips through the children of a catalog in a pager.
 */
public class FlippingCatalogView extends RelativeLayout
		implements ViewPager.OnPageChangeListener {

	// last selected page of the pager
	private int currentPage = 0;

	// the catalog shown
	private Catalog item;

	// DATA
	CatalogLevel itemType;
	ViewFactory callback;

	// VIEWS
	private TextView titleView;
	private ImageView bulletsView;
	private ScrollSpeedViewPager pager;

    /**
	 * The bullet which should be shown on non-active bullets
	 */
	private Bitmap normalBullet = BitmapFactory.decodeResource(getResources(),
			R.drawable.page_bullet_normal);

	/**
	 * The bullet which should be shown on active bullets
	 */
	private Bitmap focusBullet = BitmapFactory.decodeResource(getResources(),
			R.drawable.page_bullet_focus);

	public FlippingCatalogView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

        pager = new ScrollSpeedViewPager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            pager.setOverScrollMode(RelativeLayout.OVER_SCROLL_NEVER);
        }

        // The pager is added first, so the title and bullets added after it are drawn over it.
        this.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		titleView = new ZWTextView(context);
		titleView.setBackgroundResource(R.drawable.background_promo_big_category);

		final RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		titleLayoutParams.addRule(RtlLayout.getEndRule());
		titleLayoutParams.addRule(ALIGN_PARENT_TOP);
		titleView.setTextAppearance(context, R.style.promo_catalog_title);

        RtlLayout.setMirroredPadding(titleView,
                DisplayUtils.scaleByDensity(8), 0, 0, DisplayUtils.scaleByDensity(10));
		addView(titleView, titleLayoutParams);

		bulletsView = new ImageView(context);
		final int pWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

		final RelativeLayout.LayoutParams bulletsLayoutParams = new RelativeLayout.LayoutParams(pWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		bulletsLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		bulletsLayoutParams.addRule(CENTER_HORIZONTAL);
		RtlLayout.setMirroredMargins(bulletsLayoutParams, 0, 0, 0, 0);
		addView(bulletsView, bulletsLayoutParams);

		pager.setOnPageChangeListener(this);

	}

	/**
	 * Cycle to the next page of the content (the previous one in right-to-left layouts).
	 */
	public final void advancePage() {
		// Indices wrap with modulo, e.g. with 5 pages, index 4 steps to 0.
		int nbPages = pager.getAdapter().getCount();

		int newPage = pager.getCurrentItem();

		if (RtlLayout.isRtl()) {
			newPage--;
			newPage = newPage % nbPages;
		} else {
			newPage++;
			newPage = newPage % nbPages;
		}

		pager.setCurrentItem(newPage, true);
	}


	/**
	 * The stored value is the pager index minus one and bind adds the one back, so index 3 is
	 * saved as 2 and restored as 3.
	 */
	public final void savePosition(final Map storage) {
		final int cp = pager.getCurrentItem() - 1;
		storage.put(item.getUniqueId(), cp);
	}

	public final Catalog getItem() {
		return item;
	}


	public final void bind(final ViewFactory ui, final NavigationCursor cursor,
			final Entity it, final CatalogLevel level, final Map params) {

		Assert.assertTrue(it instanceof Catalog);

		item = (Catalog) it;
		itemType = level;
		callback = ui;

		Map positionStorage = null;
		if (params.containsKey("positionStorage")) {
			positionStorage = (Map) params.get("positionStorage");
		}

		// place the artificial indicators at the top of a pager-vertical
		boolean isTop = false;
		if (params.get("isTop") instanceof Boolean) {
			isTop = (Boolean) params.get("isTop");
		}
		
		// Replaces the bullets view with one that has a 4dp bottom margin. Later bullet images go
		// to this new view because the field is reassigned.
		if (isTop) {
			removeView(bulletsView);
			bulletsView = new ImageView(getContext());
			final RelativeLayout.LayoutParams bulletsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			bulletsLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
			bulletsLayoutParams.addRule(CENTER_HORIZONTAL);
			RtlLayout.setMirroredMargins(bulletsLayoutParams, 0, 0, 0, DisplayUtils.scaleByDensity(4));
			
			addView(bulletsView, bulletsLayoutParams);

		}
		
		titleView.setText(item.getTitle());

		Map innerparams = new HashMap();
		innerparams.put("isTop", isTop);
		pager.setAdapter(new FlippingCatalogPagerAdapter(this, cursor, item, innerparams));

        // Pages 0 and count-1 are the ends that b jumps away from. The start is page 1 in
        // left-to-right layouts and page count-2 in right-to-left ones.
        int defaultPosTemp;
        if (RtlLayout.isRtl()) {
            defaultPosTemp = pager.getAdapter().getCount()-2;
        } else
            defaultPosTemp = 1;
		final int defaultPos = defaultPosTemp;

		int positionnew = defaultPos;

		if (positionStorage != null) {
			if (positionStorage.containsKey(item.getUniqueId())) {
				// Stored values must be the Integers written by savePosition; anything else fails
				// this cast.
				positionnew = (Integer) positionStorage.get(item.getUniqueId()) + 1;
			}
		}

		// Without animation, restoring a position does not visibly slide.
		pager.setCurrentItem(positionnew, false);


	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int width = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int widthSpec = width;
		int heightSpec = MeasureSpec.EXACTLY;

		// keep a 16:9 aspect ratio
		if (height != MeasureSpec.EXACTLY && ((widthSize * 9) / 16) < heightSize) {
			// Integer division truncates, e.g. width 1280 gives height 720 and width 1000 gives
			// 562.
			heightSize = (widthSize * 9) / 16;
			widthSpec = MeasureSpec.EXACTLY;
		} else if (width != MeasureSpec.EXACTLY && ((heightSize * 16) / 9) <= widthSize) {
			// e.g. height 360 gives width 640. Both sides are then passed as EXACTLY.
			widthSize = (heightSize * 16) / 9;
			widthSpec = MeasureSpec.EXACTLY;
		} else {
			// Neither side is derived, so both incoming modes are passed through unchanged.
			heightSpec = height;
		}

		super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, widthSpec),
				MeasureSpec.makeMeasureSpec(heightSize, heightSpec));

	}

	@Override
	public final void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {
		// When the page scroll has stopped (idle), we check if we've reached the start or end of the pager
		// In that case we switch to the other end before triggering another page slide
		// This way the user doesn't notice the end of the range
		if (state == ViewPager.SCROLL_STATE_IDLE) {

			int pageCount = pager.getAdapter().getCount();

			// currentPage is the last position passed to onPageSelected. Landing on 0 jumps without
			// animation to count-2, and landing on count-1 jumps to 1, e.g. with 5 pages 0 goes to
			// 3 and 4 goes to 1.
			if (currentPage == 0) {
				pager.setCurrentItem(pageCount - 2, false);
			} else if (currentPage == (pageCount - 1)) {
				pager.setCurrentItem(1, false);
			}

		}
	}

	@Override
	public final void onPageSelected(final int position) {
		currentPage = position;

		// Pager index minus one, so index 1 focuses the first bullet. A pageNr outside
		// 0..nrCats-1, such as -1 on page 0, focuses no bullet.
		final int pageNr = pager.getCurrentItem() - 1;

		// Put the sub items of the category in a list
		List cats = item.loadChildren();
		int nrCats = cats.size();

		// With one child or none, no bullets are drawn and the previous image stays.
		if (nrCats > 1) {
			final Bitmap[] pages = new Bitmap[nrCats];

			// Put for each subitem a bullet, with the focus bullet for the selected one.
			for (int i = 0; i < pages.length; i++) {
				pages[i] = normalBullet;
				if (i == pageNr) {
					pages[i] = focusBullet;
				}
			}

			// Combine the bullets horizontally into one bitmap, as high as the highest bullet.
			ImageView imageView = bulletsView;
			// The width is the sum of the bullet widths and the height is the tallest bullet, e.g.
			// three 10x10 bullets give 30x10.
			int totalWidth = 0;
			int totalHeight = 0;
			for (int j = 0; j < pages.length; j++) {
				if (pages[j] != null) {
					totalWidth += pages[j].getWidth();
					if (pages[j].getHeight() > totalHeight) {
						totalHeight = pages[j].getHeight();
					}
				}
			}
			Bitmap newBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);
			StyledPaint paint = new StyledPaint();
			int nextWidthPos = 0;
			for (int j = 0; j < pages.length; j++) {
				if (pages[j] != null) {
					canvas.drawBitmap(pages[j], nextWidthPos, 0, paint);
					nextWidthPos += pages[j].getWidth();

				}
			}
			imageView.setImageBitmap(newBitmap);
		}

	}
}
