/*
 * Popup or menu button entity: it holds a title that also serves as its alias, a secondary label
 * taken from the constructor, an optional attached Action, a selection flag and a submenu image.
 * Action's POPUPITEM branch casts the children of its own items to this type to label its dialog
 * buttons.
 */
package com.lormeno.twintv.data.entities;

import java.util.List;

public final class PopupButton extends BaseItem {
    private String  title = null;
    private Action    action = null;
    private String    label2 = null;
    private boolean   selected = false;
    private List<Catalog> children = null;
    private ImageInfo subMenu = null;

    /**
     * The fourth argument is a plain string stored as label2. The executable Action is attached
     * separately through setAction.
     */
    public PopupButton(String name, String title, String text, String action) {
        super(name, text);
        this.title = title;
        this.label2 = action;
    }

    /*
     * Getters and Setters
     */
    @Override
    public final String getAlias() {
        return this.title;
    }

    public final void setAction(Action action) {
        this.action = action;
    }

    public final Action getAction() {
        return this.action;
    }

    public final String getLabel2() {
        return this.label2;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean sel) {
        this.selected = sel;
    }

    public final List<Catalog> getChildren() {
        return children;
    }

    public final void setSubMenu(ImageInfo submenu) {
        this.subMenu = submenu;
    }

    public final ImageInfo getSubMenu() {
        return this.subMenu;
    }

    @Override
    protected final boolean isCancelled() {
        // Always true for this type, whereas TextItem returns false.
        return true;
    }
}
