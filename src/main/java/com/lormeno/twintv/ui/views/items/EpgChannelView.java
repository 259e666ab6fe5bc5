/*
 * Renders one channel in the programme guide as a logo, a title and a catch-up button, either in a
 * fixed-size button style or a selector style that keeps the parent's measure specs. bind stores
 * the style and resets the width and a pending flag; the next dispatchDraw posts one
 * ChannelViewUpdater, which syncs the catch-up flag behind an extra drawable state and then calls
 * updateTitle and updateAction. Static helpers derive a grid layout from the screen width and the
 * column dimension.
 */
package com.lormeno.twintv.ui.views.items;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.ui.layout.DisplayUtils;

public class EpgChannelView extends AbstractMediaItemView {

	/**
	 * Extra drawable state merged in while catch-up or restart is available, so selectors can
	 * style such channels differently.
	 */
	private static final int[] catchupState = { R.attr.state_catchup };

	/**
	 * Static, so it is built once by the first constructor call and shared by every instance.
	 */
	private static DisplayImageOptions imageOptions;

	ItemStyle style;
	/**
	 * Starts true; ChannelViewUpdater overwrites it from the bound channel after the first draw.
	 */
	boolean catchupAvailable = true;
	/**
	 * Lets dispatchDraw post a single updater per bind; bind clears it to allow the next one.
	 */
	private boolean sizePending = false;
	private int width = 0;

	private ImageView logoView;
	private TextView titleView;
	private View catchupButton;

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One slot beyond extraSpace is reserved for the catch-up state merged below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (catchupAvailable)
			mergeDrawableStates(drawableState, catchupState);
		return drawableState;
	}

	public EpgChannelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (imageOptions == null)
			imageOptions = AndroidUtilities.buildImageOptions(false, true, 1).build();
	}

	@Override
	protected void onFinishInflate() {
		titleView = (TextView) findViewById(R.id.item_title);
		logoView = (ImageView) findViewById(R.id.epgchannelview_logo);
		catchupButton = findViewById(R.id.epgchannelview_btn_catchup);
		super.onFinishInflate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!sizePending) {
			sizePending = true;
			post(new ChannelViewUpdater(this));
		}
	}

	public final void bind(NavigationCursor cursor, Entity entity,
                           ItemStyle style) {
		super.bind(cursor, entity);
		this.style = style;
		// Each bind resets the width to the dimension resource, replacing any earlier setWidth
		// value.
		this.width = (int)getContext().getResources().getDimension(R.dimen.epgchannelview_width);
		sizePending = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Button style forces an exact size from width and the height dimension; selector style or
		// no style passes the parent's specs through.
		if (style == ItemStyle.button) {
			final int height = (int)getContext().getResources().getDimension(R.dimen.epgchannelview_height);
			super.onMeasure(MeasureSpec.makeMeasureSpec(width,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public static int getColumnWidth(Context context) {
		return (int) context.getResources().getDimension(R.dimen.epgchannelview_width);
	}
	

	public static int getNumColumns(Context context) {
		int screenWidth = DisplayUtils.getScreenWidth();
		
		// Integer division drops the remainder, e.g. a 1920 px screen with 300 px columns gives 6
		// columns.
		return screenWidth / getColumnWidth(context);
	}

	public static int getHorizontalSpacing(Context context) {
		// Leftover width is spread over the gaps at both edges and between columns: 1920 - 6*300 =
		// 120, divided by 7 gaps gives 17 px.
		return (DisplayUtils.getScreenWidth() - getNumColumns(context)
				* getColumnWidth(context))
				/ (getNumColumns(context) + 1);
	}

	@Override
	public final void updateTitle() {
		// In button style the title is hidden unless the operator shows channel titles.
		final boolean useButtons = UserSession.getInstance().getCustomer().isChannelTitlesVisible();
		if (titleView != null) {
			titleView.setVisibility(style == ItemStyle.button && !useButtons ? View.INVISIBLE : View.VISIBLE);
		}
		super.updateTitle();
		// Catch-up or restart makes the button visible; otherwise it is INVISIBLE, so the layout
		// keeps its slot.
		final boolean catchupEnabled = ((Channel)getItem()).isCatchupAvailable() || ((Channel)getItem()).isRestartAvailable();
		ImageUrl image = ((Channel) getItem()).getImageUrl(null, -1, -1);
		if (catchupButton != null) {
			catchupButton.setVisibility(catchupEnabled ? View.VISIBLE : View.INVISIBLE);
			// A new listener is attached on every title update.
			catchupButton.setOnClickListener(new ChannelMenuClickListener(this));
		}
		if (logoView != null) {
			logoView.setPadding(DisplayUtils.scaleByDensity(5), DisplayUtils.scaleByDensity(5),
								DisplayUtils.scaleByDensity(5), DisplayUtils.scaleByDensity(5));
			// A null URL skips loading and leaves whatever logo was shown before; clearLogo
			// removes it.
			if (image.url != null)
				ImageLoader.getInstance().displayImage(image.url, logoView, imageOptions);
		}
	}
	
	public final void clearLogo() {
		if (logoView != null)
			logoView.setImageDrawable(null);
	}
	
	public final ItemStyle getStyle() {
		return style;
	}

	public final void onItemAction() {
		((Channel)getItem()).setSelected(true);
	}
	
	/**
	 * Takes effect only until the next bind, which resets the width.
	 */
	public final void setWidth(int width) {
		this.width = width;
	}
}
