/*
 * Holds a binary guide table read in one pass from a stream: a row count, a field count per row,
 * count+1 big-endian row offsets, an optional header row, then all row bytes. Each row is either
 * big-endian 16-bit values, read by getShorts, or newline-terminated text fields. Field positions
 * come from scanning a row for newline bytes on each call or, when cached is set, from an index
 * built once. getStrings and getString decode fields as UTF-8, and getEvent parses fixed field
 * positions into an Event.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Event;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class StringTable implements GuideTable
{
    /**
     * Selects the precomputed stringOffsets index over per-call newline scans; load builds the
     * index only when this is already true.
     */
    boolean cached;

    /**
     * Row boundaries in stream byte positions: row r occupies data from offsets[r]-offsets[0] up
     * to offsets[r+1]-offsets[0], so offsets[0] maps to data index 0.
     */
    private int[] offsets;
    private byte[] data;
    private int dataLength;
    private int count;
    /**
     * Number of newline-terminated fields per row, and the most header strings kept.
     */
    private int stringCount;
    /**
     * Flat field index: row r's fields start at stringCount*r, with one extra entry after the last
     * row holding its end.
     */
    private int[] stringOffsets;
    private byte[] stringData;
    private TableKind kind;
    private String[] strings;
    private HeaderMode headerMode;
    static char[] CHARS;

    static {
        final byte[] array = new byte[256];
        for (int i = 0; i < 128; ++i) {
            array[i] = (byte)(i + 128);
        }
        for (int j = 128; j < 256; ++j) {
            array[j] = (byte)(j - 128);
        }
        try {
            final String s = new String(array, "ISO-8859-15");
            StringTable.CHARS = s.replace('\u00a7', '\n').toCharArray();
        }
        catch (UnsupportedEncodingException ex) {
            final String s2 = new String(array);
            StringTable.CHARS = s2.replace('\u00a7', '\n').toCharArray();
        }
    }

    public StringTable(final InputStream inputStream, final TableKind kind, final HeaderMode headerMode) throws IOException {
        super();
        this.cached = false;
        this.kind = kind;
        this.headerMode = headerMode;
        this.load(inputStream);
    }

    private void load(final InputStream inputStream) throws IOException {
        final DataInputStream dataInputStream = new DataInputStream(inputStream);
        this.count = dataInputStream.readInt();
        this.stringCount = dataInputStream.readInt();
        // Rejects negative counts and counts for which (count+1)*4 would overflow an int, before
        // anything is allocated.
        if (this.count < 0 || this.count >= Integer.MAX_VALUE / 4 || this.stringCount < 0) {
            throw new IOException("Invalid table header: count=" + this.count + ", stringCount=" + this.stringCount);
        }
        // A header table needs at least the header row itself.
        if (this.headerMode == HeaderMode.header && this.count < 1) {
            throw new IOException("Invalid table header: missing header row");
        }
        final byte[] offsetBytes = new byte[(this.count + 1) * 4];
        dataInputStream.readFully(offsetBytes);
        final DataInputStream dataInputStream2 = new DataInputStream(new ByteArrayInputStream(offsetBytes));
        this.offsets = new int[this.count + 1];
        for (int i = 0; i < this.count + 1; ++i) {
            this.offsets[i] = dataInputStream2.readInt();
            // Offsets must never decrease and must span at most Integer.MAX_VALUE bytes from the
            // first, so every row length and dataLength fits an int and stays non-negative.
            if (i > 0 && (this.offsets[i] < this.offsets[i - 1] || (long)this.offsets[i] - this.offsets[0] > Integer.MAX_VALUE)) {
                dataInputStream2.close();
                throw new IOException("Invalid table offset at index " + i);
            }
        }
        dataInputStream2.close();
        // Example: count=2 and offsets [0,10,25] with a header give a 10-byte header, then offsets
        // [10,25] and count 1, so one 15-byte data row follows.
        if (this.headerMode == HeaderMode.header) {
            this.stringData = new byte[this.offsets[1] - this.offsets[0]];
            dataInputStream.readFully(this.stringData);
            this.strings = this.splitLines(this.stringData);
            final int[] offsets = new int[this.offsets.length - 1];
            for (int j = 0; j < offsets.length; ++j) {
                offsets[j] = this.offsets[j + 1];
            }
            this.offsets = offsets;
            --this.count;
        }
        // Row bytes are read right after the header, so data index 0 is the stream byte at
        // offsets[0].
        this.dataLength = this.offsets[this.count] - this.offsets[0];
        this.data = new byte[this.dataLength];
        dataInputStream.readFully(this.data, 0, this.dataLength);
        // Both the wrapper and the caller's stream are closed here, so the stream belongs to the
        // table once passed in.
        dataInputStream.close();
        inputStream.close();
        if (this.cached) {
            this.buildIndex();
        }
    }

    private void buildIndex() {
        // Only text tables get an index; shorts tables have no newline fields.
        if (this.kind == TableKind.strings) {
            this.stringOffsets = new int[this.count * this.stringCount + 1];
            for (int i = 0; i < this.count; ++i) {
                // Each row writes stringCount+1 entries; its last one, the row end, is overwritten
                // by the next row's start, which is the same value because rows are contiguous.
                this.fillOffsets(i, this.stringOffsets, this.stringCount * i);
            }
        }
    }

    // Stores the start offset of each newline-terminated field of a row, followed by the row's end offset.
    private void fillOffsets(final int row, final int[] array, final int start) {
        final int rowStart = this.offsets[row] - this.offsets[0];
        final int rowEnd = this.offsets[row + 1] - this.offsets[0];
        int next = start + 1;
        array[start] = rowStart;
        for (int i = rowStart; i < rowEnd; ++i) {
            if (this.data[i] == 10) {
                array[next] = i + 1;
                ++next;
                // Stops at the stringCount-th start, relying on start being a multiple of
                // stringCount as both callers pass; e.g. stringCount 3 and row "a\nb\nc\n" at 0
                // give [0,2,4,6], the 6 being rowEnd.
                if (next % this.stringCount == 0) {
                    break;
                }
            }
        }
        array[next] = rowEnd;
    }

    @Override
    public final String[] getStrings(final short row) {
        int i = 0;
        final String[] array = new String[this.stringCount];
        // The cached path reads each field through the shared index.
        if (this.cached) {
            while (i < this.stringCount) {
                array[i] = this.getString(row, i);
                ++i;
            }
        }
        else {
            final int[] array2 = new int[this.stringCount + 1];
            this.fillOffsets(row, array2, 0);
            while (i < this.stringCount) {
                final int from = array2[i];
                final int to = array2[i + 1];
                // to - 1 drops each field's terminating newline byte.
                array[i] = decode(this.data, from, to - 1 - from, "UTF-8");
                ++i;
            }
        }
        return array;
    }

    @Override
    public final String getString(final short row, final int column) {
        // -1 for row or column yields null instead of a lookup.
        if (row != -1 && column != -1) {
            final int offset = this.getOffset(row, column);
            // The next field's start minus one is this field's newline, so it is left out;
            // uncached, this scans the row twice.
            final int end = this.getOffset(row, column + 1) - 1;
            return decode(this.data, offset, end - offset, "UTF-8");
        }
        return null;
    }

    private int getOffset(final int row, final int column) {
        if (this.cached) {
            return this.stringOffsets[this.stringCount * row + column];
        }
        final int[] array = new int[this.stringCount + 1];
        this.fillOffsets(row, array, 0);
        return array[column];
    }

    @Override
    public final short getCount() {
        // Excludes the header row when there is one.
        return (short)this.count;
    }

    @Override
    public final short[] getShorts(final short row) {
        try {
            final int start = this.offsets[row] - this.offsets[0];
            // Pairs are read big-endian and an odd trailing byte is ignored; e.g. bytes 0x01 0x2C
            // give 300.
            final short[] array = new short[(this.offsets[row + 1] - this.offsets[0] - start) / 2];
            for (int i = 0; i < array.length; ++i) {
                array[i] = (short)(((short)this.data[i * 2 + start] & 0xFF) << 8 | ((short)this.data[i * 2 + start + 1] & 0xFF));
            }
            return array;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            // A row outside the table gives an empty array.
            return new short[0];
        }
    }

    /**
     * Splits header bytes at newlines into at most stringCount strings; bytes after the last
     * newline are dropped and unfilled slots stay null.
     */
    private String[] splitLines(final byte[] array) {
        int start = 0;
        final String[] array2 = new String[this.stringCount];
        int index = 0;
        for (int i = 0; i < array.length && index < array2.length; ++i) {
            if (array[i] == 10) {
                array2[index] = decode(array, start, i - start, "UTF-8");
                ++index;
                start = i + 1;
            }
        }
        return array2;
    }

    /**
     * Newline bytes delimit fields, so text carries line breaks as § and they are restored here;
     * an unsupported charset falls back to the platform default.
     */
    private static String decode(final byte[] bytes, final int offset, final int length, final String charset) {
        String string = null;
        try {
            if ("ISO-8859-15".equals(charset)) {
                string = new String(bytes, offset, length, "ISO-8859-15");
            }
            else {
                string = new String(bytes, offset, length, charset);
            }
        }
        catch (UnsupportedEncodingException ex) {
            string = new String(bytes, offset, length);
        }
        return string.replace('\u00a7', '\n');
    }

    @Override
    public final Event getEvent(final short row, final int baseTime, final byte[] keyData) {
        // Field layout: 0, 6, 8, 9 and 10 are copied as raw bytes, 1 and 2 are ASCII integers
        // scaled by 60, 3 is UTF-8 text, 4 gets 3 added, 7 is a plain integer, and 5 and fields
        // past 10 are skipped.
        int startTime = 0;
        int endTime = 0;
        String text = null;
        int column4 = 0;
        int column7 = 0;
        byte[] column8 = null;
        byte[] column9 = null;
        byte[] column10 = null;
        int[] array2;
        int base;
        if (this.cached) {
            array2 = this.stringOffsets;
            base = this.stringCount * row;
        }
        else {
            array2 = new int[this.stringCount + 1];
            this.fillOffsets(row, array2, 0);
            base = 0;
        }
        byte[] column6 = null;
        byte[] column0 = null;
        for (int i = 0; i < this.stringCount; ++i) {
            final int from = array2[base + i];
            final int to = array2[base + i + 1] - 1;
            if (i == 0) {
                column0 = copyBytes(this.data, from, to);
            }
            else if (i == 1) {
                // Example: baseTime 1000, field 1 "5" and field 2 "30" give startTime 1300 and
                // endTime 3100, since field 2 is added to the start rather than to baseTime.
                startTime = parseInt(this.data, from, to - from) * 60 + baseTime;
            }
            else if (i == 2) {
                endTime = parseInt(this.data, from, to - from) * 60 + startTime;
            }
            else if (i == 3) {
                // Unlike decode, § is not turned into newlines here; the text is interned.
                text = decodeString(this.data, from, to - from, "UTF-8").intern();
            }
            else if (i == 4) {
                column4 = parseInt(this.data, from, to - from) + 3;
            }
            else if (i == 6) {
                column6 = copyBytes(this.data, from, to);
            }
            else if (i == 7) {
                column7 = parseInt(this.data, from, to - from);
            }
            else if (i == 8) {
                column8 = copyBytes(this.data, from, to);
            }
            else if (i == 9) {
                column9 = copyBytes(this.data, from, to);
            }
            else if (i == 10) {
                column10 = copyBytes(this.data, from, to);
            }
        }
        // With fewer than 11 fields, column10 is still null when passed in.
        final byte[] eventKey = GuideCompilerHandler.buildEventKey(keyData, row, column10);
        final Event event = new Event(column6, column0, startTime, endTime, text, column4, column7, column9, column8);
        event.setIdBytes(eventKey);
        return event;
    }

    /**
     * to is exclusive; callers pass a field's newline position so the newline is left out.
     */
    private static byte[] copyBytes(final byte[] array, final int from, final int to) {
        final byte[] array2 = new byte[to - from];
        for (int i = 0; i < array2.length; ++i) {
            array2[i] = array[from + i];
        }
        return array2;
    }

    /**
     * Every byte other than '-' is taken as a decimal digit and a '-' anywhere makes the result
     * negative; "-12" gives -12 and an empty field gives 0.
     */
    private static int parseInt(final byte[] array, final int offset, final int length) {
        boolean negative = false;
        int value = 0;
        for (int i = 0; i < length; ++i) {
            if (array[offset + i] == 45) {
                negative = true;
            }
            else {
                value = value * 10 + array[offset + i] - 48;
            }
        }
        int result;
        if (negative) {
            result = -value;
        }
        else {
            result = value;
        }
        return result;
    }

    /**
     * Plain charset decode without § replacement, falling back to the platform default charset.
     */
    private static String decodeString(final byte[] bytes, final int offset, final int length, final String charset) {
        String result = null;
        try {
            result = new String(bytes, offset, length, charset);
        }
        catch (UnsupportedEncodingException ex) {
            result = new String(bytes, offset, length);
        }
        return result;
    }

    /**
     * Nothing to release: load already closed the stream and the arrays stay in memory.
     */
    @Override
    public final void close() {
    }
}
