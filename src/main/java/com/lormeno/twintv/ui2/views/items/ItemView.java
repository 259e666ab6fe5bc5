/*
 * Media item tile that inflates its own layout, binds an entity and loads the entity's logo
 * through Universal Image Loader at the size the logo is drawn. bind stores the image settings,
 * clears the remembered size and, when the view is already laid out, runs onSizeChanged itself.
 * onSizeChanged issues a request only when the size differs from lastWidth and lastHeight.
 * applyLayoutParams sets which children are visible, and a logo hidden there is not requested.
 * onMeasure can force a 16:9 box when is16x9 is set.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data2.async.TaskQueue;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

public class ItemView extends AbstractMediaItemView {
	protected ImageView logoView;
	protected TextView titleView;
	protected View actionView;
	protected ViewGroup iconsView;
	
	/**
	 * When true, onMeasure shrinks one side so the measured box has a 16:9 ratio.
	 */
	boolean is16x9=false;
	/**
	 * Size at which onSizeChanged last ran its logo step; zero means none yet.
	 */
	int lastWidth = 0;
	int lastHeight = 0;
	boolean keepAspect;

	// queues a background task that shows the bought icon on an asset the household is entitled to
	static void loadAssetDetails(ItemView view, Entity item) {
		if (item instanceof Asset) {
			// The task is kept in slot 0 of asyncTasks, replacing whatever was there before.
			view.asyncTasks[0] = new BoughtIconTask(view, item);
			TaskQueue.getInstance().enqueue(view.asyncTasks[0], null);
		}
	}
	
	public ItemView(Context context, AttributeSet attrs) {
		super(context,attrs);
		
		inflate(context, R.layout.view_item, this);
		onFinishInflate();
	}

	@Override
	protected void onFinishInflate() {
		logoView = (ImageView) findViewById(R.id.item_logo);
		titleView = (TextView) findViewById(R.id.item_title);
		actionView = findViewById(R.id.item_action);
		iconsView = (ViewGroup)findViewById(R.id.item_icons);

		super.onFinishInflate();
	}

	/**
	 * Stores the image type and aspect flag that the logo request uses, requests the logo at the
	 * current size if the view is already sized, then queues an ItemActionTask for the item.
	 */
	public void bind(NavigationCursor nstate, Entity item, CatalogLevel handler, ImageType imageType, boolean keepAspect) {
		super.bind(nstate, item);
		this.catalogLevel = handler;
		this.imageType = imageType;
		this.keepAspect = keepAspect;
		// Clearing the remembered size lets the next onSizeChanged pass its size test even when
		// the new item has the same size as the old one.
		lastWidth = 0;
		lastHeight = 0;
		// A view that is already laid out gets no new size callback, so the logo step runs here
		// with the current size as both new and old size.
		if (getWidth() > 0 && getHeight() > 0) {
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}

		ItemActionTask task = new ItemActionTask(this, item);
		TaskQueue.getInstance().enqueue(task, new Object[0]);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes return before the size is recorded, so the first real size still triggers a
		// load.
		if(w == 0 || h == 0) return;
		// Example: after bind both fields are 0, so 200 by 120 loads the logo; another call at 200
		// by 120 does nothing.
		if (w != lastWidth || h != lastHeight) {
			ImageUrl imageUrl = null;
			// A logo hidden by applyLayoutParams is skipped, yet the size is still recorded, so it
			// loads only after a size change or a new bind.
			if(logoView.getVisibility() == View.VISIBLE) {
				if(getItem() instanceof BaseItem) {
					// MATCH_PARENT is replaced by the whole item size; any other value,
					// WRAP_CONTENT included, goes to getImageUrl unchanged.
					int width = logoView.getLayoutParams().width;
					int height = logoView.getLayoutParams().height;
					if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
						width = getWidth();
					}
					if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
						height = getHeight();
					}
					imageUrl = getItem().getImageUrl(imageType, width, height);
				}
				if (logoView != null && imageUrl != null) {
					boolean cacheInMemory = imageUrl.cacheable;
					// Items wider than 300 pixels pass option value 2, others 1; 320 gives 2,
					// exactly 300 gives 1.
					int options = 1;
					if (getWidth() > 300)
						options = 2;
					DisplayImageOptions.Builder imageOptions = AndroidUtilities.buildImageOptions(keepAspect, cacheInMemory, options);

					// An item with details gets only a failure image, even if it is also an Event,
					// Asset or Catalog; Events also get the bitmap pre-processor; other types get
					// no placeholder.
					if(getItem().getDetails() != null) {
						imageOptions.showImageOnFail(R.drawable.stub_default);
					} else if(getItem() instanceof Event) {
						imageOptions.showImageOnLoading(R.drawable.stub_default);
						imageOptions.showImageOnFail(R.drawable.stub_default);
						imageOptions.preProcessor(AndroidUtilities.bitmapProcessor);
					} else if(getItem() instanceof Asset) {
						imageOptions.showImageOnLoading(R.drawable.stub_vod);
						imageOptions.showImageOnFail(R.drawable.stub_vod);
					} else if(getItem() instanceof Catalog) {
						imageOptions.showImageOnLoading(R.drawable.stub_node_default);
						imageOptions.showImageOnFail(R.drawable.stub_node_default);
					}
					ImageLoader.getInstance().displayImage(imageUrl.url, logoView,imageOptions.build());
				}
			}
			lastWidth = w;
			lastHeight = h;
		}
	}
	
	/**
	 * Null params hide that child with INVISIBLE, so it keeps its layout space. The logo
	 * visibility set here decides whether onSizeChanged loads an image, so apply this before the
	 * item is sized.
	 */
	public void applyLayoutParams(ViewGroup.LayoutParams frameParams, ViewGroup.LayoutParams logoParams, ViewGroup.LayoutParams titleParams, ViewGroup.LayoutParams actionParams, ViewGroup.LayoutParams iconsParams) {
		setLayoutParams(frameParams);
		if(logoParams == null) {
			logoView.setVisibility(View.INVISIBLE);
		} else {
			logoView.setLayoutParams(logoParams);
			logoView.setVisibility(View.VISIBLE);
		}
		if(titleParams == null) {
			titleView.setVisibility(View.INVISIBLE);
		} else {
			titleView.setLayoutParams(titleParams);
			titleView.setVisibility(View.VISIBLE);
		}
		if(actionParams == null) {
			actionView.setVisibility(View.INVISIBLE);
		} else {
			actionView.setLayoutParams(actionParams);
		}
		if(iconsParams == null) {
			iconsView.setVisibility(View.INVISIBLE);
		} else {
			iconsView.setLayoutParams(iconsParams);
			iconsView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// fixed sizes from the layout params override the given specs
		int layoutWidth = getLayoutParams().width;
		int layoutHeight = getLayoutParams().height;
		// With is16x9 set, the block below starts again from the modes and sizes read above and
		// rebuilds both specs, replacing this override.
		if (layoutWidth > 0 && layoutHeight > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);
		}
		if (is16x9) {
			// Example: width 320 and a height of 400 that is not EXACTLY give 320*9/16 = 180 <
			// 400, so the spec becomes 320 by 180, both EXACTLY.
			if (heightMode != MeasureSpec.EXACTLY && widthSize * 9/16 < heightSize) {
				widthMode = MeasureSpec.EXACTLY;
				heightMode = MeasureSpec.EXACTLY;
				heightSize = widthSize * 9/16;
			} else if (widthMode != MeasureSpec.EXACTLY && heightSize * 16/9 <= widthSize) {
				widthMode = MeasureSpec.EXACTLY;
				heightMode = MeasureSpec.EXACTLY;
				widthSize = heightSize * 16/9;
			}
			//set new fixed mode and size
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
}
