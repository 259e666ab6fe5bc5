/*
 * Holds one scheduled event: start and end as whole seconds since the epoch, title and
 * descriptions as byte arrays decoded through the inherited fromBytes, and a bit mask of flags
 * read by the is... tests. Time-based tests such as isRunning and getProgress compare against the
 * current clock on every call. Synopsis, subtitle2 and genre are written by update or setDetails,
 * and their getters call ensureLoaded first. isAvailableOn combines the flags with a channel's
 * catch-up and restart licences and a configured day offset.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.contract.ViewType;

import java.util.Arrays;
import java.util.Date;

public class Event extends BaseItem {

    private byte[] titleBytes;
    /**
     * Start and end are seconds, not milliseconds, so date conversions multiply by 1000.
     */
    private int startTime;
    private int endTime;
    private byte[] descriptionBytes;
    private String subtitle2;
    private byte[] shortDescriptionBytes;
    private String synopsis = null;
    private String genre = null;
    /**
     * Bit mask read by the is... tests and by isAvailableOn.
     */
    private int flags;
    private byte[] extraBytes;
    private String actors;
    private String directors;
    private String productionInfo;
    private int statedDuration;
    private android.text.format.Time broadcastDate;

    public Event(int st, int et) {
        super((byte[]) null, (String) null);
        this.startTime = st;
        this.endTime = et;
    }

    /**
     * Copies field references, so both events share the same byte arrays.
     */
    public Event(Event e) {
        super(e);
        synopsis = e.synopsis;
        descriptionBytes = e.descriptionBytes;
        subtitle2 = e.subtitle2;
        endTime = e.endTime;
        shortDescriptionBytes = e.shortDescriptionBytes;
        flags = e.flags;
        genre = e.genre;
        extraBytes = e.extraBytes;
        startTime = e.startTime;
        titleBytes = e.titleBytes;
        actors = e.actors;
        directors = e.directors;
        productionInfo = e.productionInfo;
    }

    public Event(String id, String title, android.text.format.Time st, android.text.format.Time et) {
        super(id, null);
        this.setIndex(0);
        this.setLabel("0:0".intern());

        // Time.normalize returns milliseconds, which are cut to seconds here. A null time gives 0.
        startTime = (st == null) ? 0 : (int) (st.normalize(false) / 1000);
        endTime = (et == null) ? 0 : (int) (et.normalize(false) / 1000);
        titleBytes = toBytes(title);
        this.flags = 0;
        this.extraBytes = null;
        this.descriptionBytes = null;
    }

    public Event(String id, String title, android.text.format.Time st, android.text.format.Time et, String synopsis, int flag) {
        super(id, null);
        this.setIndex(0);
        this.setLabel("0:0".intern());

        startTime = (st == null) ? 0 : (int) (st.normalize(false) / 1000);
        endTime = (et == null) ? 0 : (int) (et.normalize(false) / 1000);
        titleBytes = toBytes(title);
        this.flags = flag;
        this.extraBytes = null;
        this.descriptionBytes = toBytes(synopsis);
    }

    public Event(byte[] id, byte[] ttl, int st, int et, String label, int index, int extraFlags, byte[] desc, byte[] ext) {
        super(id, null);

        this.setIndex(index);
        this.setLabel(label);

        this.startTime = st;
        this.endTime = et;
        this.titleBytes = ttl;
        this.flags = extraFlags;
        // Extra bytes of length 0 or 1 are dropped, which leaves hasExtraBytes false.
        if (ext != null && ext.length > 1) {
            extraBytes = ext;
        }

        this.shortDescriptionBytes = desc;
    }

    public final String getTitle() {
        String title = fromBytes(titleBytes);
        if (title == null)
            title = "";

        // A missing title becomes an empty string. The title is upper-cased when the session's
        // customer asks for uppercase titles.
        return UserSession.getInstance().getCustomer().isUppercaseTitles() ? title.toUpperCase() : title;
    }

    @Override
    public final String getAlias() {

        return null;
    }

    @Override
    public final void ensureLoaded() {
        // Events without an id skip loading entirely.
        if (getId() != null) {
            super.ensureLoaded();
        }
    }

    public final int getStartTime() {
        return startTime;
    }

    public final int getEndTime() {
        return endTime;
    }

    final public int getDuration() {
        // Measured in seconds; for example, start 1000 and end 4600 give 3600.
        return (endTime - startTime);
    }

    public final String getSynopsis() {
        ensureLoaded();
        return synopsis;
    }

    public final String getSubtitle2() {
        ensureLoaded();
        return subtitle2;
    }

    public final String getGenre() {
        ensureLoaded();
        return genre;
    }

    public final void update(String desc, String subtitle2, String extra, String genre) {
        this.setSubtitle(extra);
        this.synopsis = desc;
        this.subtitle2 = subtitle2;
        this.genre = genre;
        // The inherited lazyLoaded flag is set only after the fields are written.
        this.lazyLoaded = true;
    }

    /**
     * The description is kept as the synopsis.
     */
    public final void setDetails(String actors, String directors, String description, String productionInfo) {
        this.actors = actors;
        this.directors = directors;
        this.synopsis = description;
        this.productionInfo = productionInfo;
    }

    public final String getActors() {
        return actors;
    }

    public final String getDirectors() {
        return directors;
    }

    /**
     * Year and country, for example "2010, BE".
     */
    public final String getProductionInfo() {
        return productionInfo;
    }

    /**
     * Guide events carry the channel name in the extra bytes.
     */
    public final String getChannelName() {
        return fromBytes(extraBytes);
    }

    /**
     * The length in seconds that a backend states beside the start and end; 0 when it states
     * none. getDuration counts from the start and end.
     */
    public final void setDuration(int duration) {
        this.statedDuration = duration;
    }

    /**
     * The date a backend gives for the broadcast; null when it gives none.
     */
    public final void setBroadcastDate(android.text.format.Time date) {
        this.broadcastDate = date;
    }

    public final void setEndTime(int endtime) {
        this.endTime = endtime;
    }

    public final float getProgress() {
        final int current = (int) (System.currentTimeMillis() / 1000);
        final float duration = (endTime - startTime);

        // For example, start 1000, end 2000 and now 1250 give 0.25. Before the start the value
        // clamps to 0, and after the end it clamps to 1.
        float progress = (current - startTime) * 1.0f / duration;

        if (progress < 0) {
            progress = 0;
        }
        if (progress > 1) {
            progress = 1;
        }

        return progress;
    }

    /**
     * Short description bytes come only from the byte-array constructor. getDescription reads
     * bytes set only by the synopsis constructor; the copy constructor carries both over.
     */
    public final String getShortDescription() {
        return fromBytes(shortDescriptionBytes);
    }

    public final String getDescription() {
        return fromBytes(descriptionBytes);
    }

    public final boolean isRunning() {
        final int current = (int) (System.currentTimeMillis() / 1000);
        // Running means start < now <= end, so at the exact end second the event is still running
        // and not yet finished.
        return ((endTime >= current) && (startTime < current));
    }

    public final boolean isStarted() {
        final int current = (int) (System.currentTimeMillis() / 1000);
        return (startTime < current);
    }

    final public boolean isFinished() {
        final int current = (int) (System.currentTimeMillis() / 1000);
        return endTime < current;
    }

    final public android.text.format.Time getStartDate() {
        final android.text.format.Time date = new android.text.format.Time();
        // The long literal widens the value before multiplying, which avoids int overflow of
        // seconds times 1000.
        date.set(startTime * 1000L);
        return date;
    }

    final public android.text.format.Time getEndDate() {
        final android.text.format.Time date = new android.text.format.Time();
        date.set(endTime * 1000L);

        return date;
    }

    final public boolean isRerun() {
        // Each flag test checks one bit of flags, and a nonzero result means the bit is set.
        return (flags & 0x20) > 0;
    }

    @SuppressWarnings("nls")
    public final boolean isRestricted() {
        return (flags & 0x8) > 0;
    }

    public final boolean isHighlighted() {
        return (flags & 2) > 0;
    }

    public final boolean isAdultRated() {
        return (flags & 0x100) > 0;
    }

    public final boolean isLive() {
        return (flags & 0x400) > 0;
    }

    final public boolean isPremiere() {
        return (flags & 0x80000) > 0;
    }

    public final boolean isFavourite() {
        return (flags & 0x200000) > 0;
    }

    public final boolean isHdContent() {
        return (flags & 0x400000) > 0;
    }

    public final boolean isRecorded() {
        return (flags & 0x40000) > 0;
    }

    public final boolean isSeriesPass() {
        return (flags & 0x800000) > 0;
    }

    public final boolean isDelayed() {
        return (flags & 0x100000) > 0;
    }

    public final boolean hasExtraBytes() {
        return extraBytes != null;
    }

    private boolean isWithinEpgWindow() {
        // The offset is read once from epg.days.offset (default 0) and cached in a static shared
        // by all events. A non-numeric value throws NumberFormatException.
        if (cachedDaysOffset == Integer.MAX_VALUE) {
            String daysOffset = Settings2.getConfigValue("epg.days.offset", "0");
            cachedDaysOffset = Integer.parseInt(daysOffset);
        }

        // True when the start lies after now plus the offset in days. For example, with offset -7
        // the start must be later than seven days ago.
        return (System.currentTimeMillis() / 1000) + (24 * 3600L * cachedDaysOffset) < startTime;
    }

    /**
     * Integer.MAX_VALUE marks the offset as not yet read.
     */
    static int cachedDaysOffset = Integer.MAX_VALUE;

    @SuppressWarnings("nls")
    public String toString() {
        // Seconds are widened to milliseconds for Date.
        return this.getTitle() + "[" + new Date((long) startTime * 1000L) + "/" + new Date((long) endTime * 1000L) + "]";
    }

    @Override
    public final ViewType getMediaType(Object obj) {

        // Finished events map to CUTV; running and future ones map to SOTV.
        return isFinished() ? ViewType.CUTV : ViewType.SOTV;
    }

    public final boolean isAvailableOn(Channel channel) {
        // Either path makes the event available. The first needs a channel with catch-up, bit
        // 0x40, a finished event and the window check. The second needs a channel with restart,
        // bit 0x200, a running event and the window check.
        final boolean restartAvl = channel.isCatchupAvailable() && ((flags & 0x40) > 0) && isFinished() && isWithinEpgWindow();
        final boolean catchupAvl = channel.isRestartAvailable() && ((flags & 0x200) > 0) && isRunning() && isWithinEpgWindow();

        return restartAvl || catchupAvl;
    }

    @Override
    protected final boolean isCancelled() {
        return false;
    }

    @Override
    public int hashCode() {
        // Adds the content hash of the description bytes to the parent hash.
        return super.hashCode() * 31 + Arrays.hashCode(descriptionBytes);
    }

    /**
     * Two events are equal when the parent equals says so, or when both the description bytes and
     * the unique ids match; a null unique id matches none, as in Entity.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (super.equals(obj)) {
            return true;
        }

        if (!(obj instanceof Event))
            return false;

        Event other = (Event) obj;
        if (!Arrays.equals(descriptionBytes, other.descriptionBytes)) {
            return false;
        }

        if (getUniqueId() == null || !getUniqueId().equals(other.getUniqueId())) {
            return false;
        }

        return true;
    }
}
