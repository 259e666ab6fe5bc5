/*
 * Extends BaseItem with an alert level, pinned and flagged flags, a timestamp and a start and end
 * time, all held as plain stored values. It has no alias and is never cancelled, so its image URLs
 * are built with cacheable false.
 */
package com.lormeno.twintv.data.entities;

public final class ScheduledItem extends BaseItem {

    private boolean pinned;
    private AlertLevel level;
    private long timestamp;
    private long start;
    private long end;
    private boolean flagged;


    /**
     * The id becomes the base key and subtitle the title text; start and end stay 0 until setRange
     * is called.
     */
    public ScheduledItem(String id, String subtitle) {
        super(id, subtitle);
        this.pinned = false;
        this.flagged = false;
        this.level = AlertLevel.normal;
        // The timestamp defaults to the creation time in epoch milliseconds.
        this.timestamp = System.currentTimeMillis();
    }


    public final AlertLevel getLevel() {
        return this.level;
    }

    public final void setLevel(AlertLevel level) {
        this.level = level;
    }

    public final boolean isFlagged() {
        return this.flagged;
    }

    public final void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public final boolean isPinned() {
        return this.pinned;
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    @Override
    public final String getAlias() {
        return null;
    }

    @Override
    protected final boolean isCancelled() {
        return false;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final long getStart() {
        return this.start;
    }

    public final long getEnd() {
        return this.end;
    }

    /**
     * Stores both bounds as given, with no check that start comes before end.
     */
    public final void setRange(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
