/*
 * Describes the page an action opens: a title, a page type and a screen class, plus optional child
 * and parent menu lists, a list of selected buttons, a title-bar product and breadcrumbs. Action
 * reads only the page type and screen class, which it uses to choose the activity class to start,
 * and it may replace an action's ScreenInfo with one whose screen class is "HtmlScreen".
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.model.TitleBarItem;

import java.io.Serializable;
import java.util.List;

/**
 * A class representing the target view that is to be used in the representation
 * of the action result.
 */
public final class ScreenInfo implements Serializable {
    private String  title = null;
    /**
     * Matched against values such as "TMediaScrn" or "TEPGScrn" when Action picks the activity. It
     * must not be null at that point.
     */
    private String  pageType = null;
    /**
     * Checked before the page type for the channel overviews, and otherwise used as the class name
     * fallback in the application package.
     */
    private String  screenClass = null;
    private List<PopupButton> childItems = null;
    private List<Action> parentItems = null;
    private List<PopupButton> selectedItems = null;

    private TitleBarItem product = null;
    private List<TitleBarItem> breadcrumbs = null;

    /**
     * The arguments come in the order title, screenClass, pageType, which differs from the field
     * order, so callers must not swap the last two.
     */
    public ScreenInfo(String title, String screenClass, String pageType) {
        this.title = title;
        this.screenClass = screenClass;
        this.pageType = pageType;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getPageType() {
        return this.pageType;
    }

    public final String getScreenClass() {
        return this.screenClass;
    }

    public final void setSelectedItems(List<PopupButton> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public final List<PopupButton> getSelectedItems() {
        return this.selectedItems;
    }

    public final void setParentItems(List<Action> list) {
        this.parentItems = list;
    }

    public final List<Action> getParentItems() {
        return this.parentItems;
    }

    public final void setChildItems(List<PopupButton> list) {
        this.childItems = list;
    }

    public final List<PopupButton> getChildItems() {
        return this.childItems;
    }

    public final TitleBarItem getProduct() {
        return product;
    }

    public final void setProduct(TitleBarItem product) {
        this.product = product;
    }

    public final void setBreadcrumbs(List<TitleBarItem> breadcrumbs) {
        this.breadcrumbs = breadcrumbs;
    }

    public final List<TitleBarItem> getBreadcrumbs() {
        return breadcrumbs;
    }
}
