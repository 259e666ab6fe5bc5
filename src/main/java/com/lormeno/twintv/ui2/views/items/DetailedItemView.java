package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data2.async.TaskQueue;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail card of one item (DetailScreen's rows): image, info text, icons, and the item's buttons.
 * After bind the item is loaded in the background, then the subclass's startAsyncLoad fills the
 * info text. The base card shows the subtitle, genre and credits.
 */
public class DetailedItemView extends AbstractMediaItemView {

    // item_info, which holds all the detail text
    protected TextView detailsTextView;
    // item_logo; the event timeline is drawn over it while it is visible
    protected ImageView timelineView;
    // item_date: the card's position in its row
    protected TextView dateView;

    private String infoTitle;
    private String infoGenre;
    private List credits;

    public DetailedItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_detail, this);
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        detailsTextView = (TextView) findViewById(R.id.item_info);
        timelineView = (ImageView) findViewById(R.id.item_logo);
        dateView = (TextView) findViewById(R.id.item_date);
        super.onFinishInflate();
    }

    /**
     * Width of one card: the screen less the row's left and right spacers.
     */
    public static int getItemWidth() {
        return DisplayUtils.getScreenWidth()
                - (int) AndroidUtilities.getContext().getResources().getDimension(R.dimen.voddummyview_widthleft)
                - (int) AndroidUtilities.getContext().getResources().getDimension(R.dimen.voddummyview_widthright);
    }

    final int getDetailWidth() {
        return getItemWidth();
    }

    // in a row, which leaves the width open, a card is one page: the width the row steps by
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(getDetailWidth(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    static int getTextHeight(TextView view) {
        return view.getLineCount() * view.getLineHeight();
    }

    @Override
    public void bind(NavigationCursor cursor, Entity entity) {
        super.bind(cursor, entity);
        startLoad(entity);
    }

    // a card shows its buttons at every level: the level is not kept in catalogLevel, which empties them
    public void bind(NavigationCursor cursor, Entity entity, CatalogLevel catalogLevel) {
        super.bind(cursor, entity);
        startLoad(entity);
    }

    private void startLoad(Entity entity) {
        asyncTasks[1] = new DetailedItemActionTask(this, entity);
        TaskQueue.getInstance().enqueue(asyncTasks[1], null);
    }

    /**
     * Views whose params are null are not shown. The params name the views in the order the
     * screens pass them, which is not the order of the ids they anchor on: each view gets params
     * that anchor only on other views.
     */
    public final void applyDetailLayout(ViewGroup.LayoutParams root, ViewGroup.LayoutParams icons,
            ViewGroup.LayoutParams image, ViewGroup.LayoutParams logo, ViewGroup.LayoutParams button,
            ViewGroup.LayoutParams action, ViewGroup.LayoutParams buttons, ViewGroup.LayoutParams info) {
        setLayoutParams(root);
        applyParams(R.id.item_icons, icons);
        applyParams(R.id.item_logo, image);
        applyParams(R.id.item_buttons, logo);
        applyParams(R.id.item_button, button);
        applyParams(R.id.item_action, action);
        applyParams(R.id.item_info, buttons);
        applyParams(R.id.item_date, info);
        applyParams(R.id.item_title, null);
    }

    final void applyParams(int id, ViewGroup.LayoutParams params) {
        View view = findViewById(id);
        if (params == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setLayoutParams(params);
            view.setVisibility(View.VISIBLE);
        }
    }

    // shows "index/count" of the card in its row
    final void setPosition(int index, int count) {
        dateView.setText(index + "/" + count);
    }

    /**
     * Runs once the item is loaded: title, buttons, image, then the details.
     */
    void updateContent() {
        updateTitle();
        updateDetails();
        if (timelineView.getVisibility() == View.VISIBLE && timelineView.getLayoutParams().width > 0) {
            ImageUrl url = getItem().getImageUrl(ImageType.Detail, timelineView.getLayoutParams().width, timelineView.getLayoutParams().height);
            if (url != null && url.url != null) {
                ImageLoader.getInstance().displayImage(url.url, timelineView, AndroidUtilities.buildImageOptions(true, url.cacheable, 1).build());
            }
        }
    }

    /**
     * Recomputes the buttons and reloads the details, after a change of the item or its state.
     */
    void updateDetails() {
        updateAction();
        startAsyncLoad();
    }

    void refreshView() {
        invalidate();
    }

    // once the text is set, scrolling is turned on when it does not fit
    void refreshLayout() {
        requestLayout();
        post(new DetailedItemScrollRunnable(this));
    }

    protected void startAsyncLoad() {
        new DetailedItemLoadTask(this).executeOnPool(new Object[0]);
    }

    /**
     * Icons shown for the item; subclasses add theirs to this list.
     */
    public List getDetailIcons() {
        return new ArrayList();
    }

    final void showIcons(List icons) {
        setIcons(iconsView, icons);
    }

    final void setInfoTexts(String genre, String title) {
        infoGenre = genre;
        infoTitle = title;
    }

    // null until setCredits
    List getCredits() {
        return credits;
    }

    // appended after the info text, one a line
    final void setCredits(List credits) {
        this.credits = credits;
        if (credits != null) {
            detailsTextView.append(TextUtils.join("\n", credits));
        }
    }

    /**
     * Title, then the subtitle and genre that are set. Parts shorter than two characters are left
     * out.
     */
    final void showInfo() {
        SpannableString titleText = new SpannableString(getTitleText() + "\n\n");
        titleText.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title), 0, titleText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StringBuilder info = new StringBuilder();
        if (infoTitle != null && infoTitle.length() > 1) {
            info.append(infoTitle).append("\n\n");
        }
        if (infoGenre != null && infoGenre.length() > 1) {
            info.append(infoGenre).append("\n\n");
        }
        detailsTextView.setText(TextUtils.concat(titleText, info));
        refreshLayout();
        showIcons(getDetailIcons());
    }
}
