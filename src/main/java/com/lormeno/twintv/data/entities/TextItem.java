package com.lormeno.twintv.data.entities;

/**
 * A menu item stub that carries an additional value.
 */
public final class TextItem extends BaseItem {
    String  value = null;
    
    public TextItem(String name, String value, String title) {
        super(name, title);
        this.value = value;
    }

    /**
     * Returns the extra value rather than the name, so lookups by alias see the value.
     */
    @Override
    public final String getAlias() {
        return value;
    }

    @Override
    protected final boolean isCancelled() {
        return false;
    }
}
