/*
 * Base column cell. The constructor inflates a layout through the overridable inflateLayout and
 * finds child views in onFinishInflate. bind sets the title from the entity's title after
 * VariableParser substitutes values from the cursor's current node. Subclasses override
 * inflateLayout, onFinishInflate and getTextStyle, and build on setSkin2 for their own views.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

public class ColumnItemView extends AbstractMediaItemView {

    protected ZWTextView titleView;

    public ColumnItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These virtual calls run before any subclass field initializer, so overrides may rely
        // only on the Context and on the inflated views.
        inflateLayout();
        onFinishInflate();
    }
    
    @Override
    public void bind(NavigationCursor cursor, Entity item) {
        super.bind(cursor, item);

        int textStyle = getTextStyle();
        // If parsing throws, the stack trace is printed and the title falls back to this empty
        // string.
        String parsedVariable = "";
        try {
            parsedVariable = VariableParser.parseVariables(item.getTitle(), cursor.getCurrentNode());
        } catch (Exception e) {
            e.printStackTrace();
        }
        titleView.setText(DisplayUtils.createStyledText(getContext(), parsedVariable, textStyle));

        updateAction();
    }
    
    protected int getTextStyle() {
        return R.style.s18_bold_white;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Whatever the cell's selection, the action icon is forced back to unselected.
        actionView.setSelected(false);
    }

    @Override
    protected void onFinishInflate() {
        titleView = (ZWTextView) findViewById(R.id.item_title);
        actionView = (ImageView) findViewById(R.id.item_action);
    }

    protected void inflateLayout() {
        View.inflate(getContext(), R.layout.view_column_item, this);
        
        this.onFinishInflate();
    }
    
    public void setSkin2(android.view.ViewGroup.LayoutParams params, android.view.ViewGroup.LayoutParams titleParams, android.view.ViewGroup.LayoutParams actionParams) {
        setLayoutParams(params);
        applyLayoutParams(titleView, titleParams);
        applyLayoutParams(actionView, actionParams);
    }
    
    protected static void applyLayoutParams(View view, android.view.ViewGroup.LayoutParams params) {
        // A null params object hides the view with GONE. The subclasses' updateInfo methods then
        // skip that view because they only fill VISIBLE ones.
        if (params == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setLayoutParams(params);
        }
    }

}
