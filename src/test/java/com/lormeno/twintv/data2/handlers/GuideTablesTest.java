/*
 * Tests the readers of the guide's table formats. OffsetTable reads the binary layout built by
 * table(), both as string rows and as short rows, and TextTableParser reads the text VOD table.
 * table() writes each count and offset as a big-endian int through DataOutputStream and then
 * appends the rows, so a row's bytes lie between two consecutive offsets. setUp gives
 * AndroidUtilities the application context first.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Event;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTablesTest {

    @Before
    public void setUp() {
        AndroidUtilities.setContext(RuntimeEnvironment.getApplication());
    }

    /** The EPG binary layout: row count, column count, row count + 1 offsets (from any base), the rows. */
    private static InputStream table(int columns, byte[]... rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(rows.length);
        out.writeInt(columns);
        // Offsets begin at 100 and each one adds its row's length, so rows of 2 and 4 bytes give
        // 100, 102 and 106.
        int offset = 100;
        out.writeInt(offset);
        for (byte[] row : rows) {
            out.writeInt(offset += row.length);
        }
        for (byte[] row : rows) {
            out.write(row);
        }
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    @Test
    public void anEventRowBecomesAnEventOfItsDay() throws IOException {
        // Each row holds newline-separated fields, 11 in all, matching the 11 columns declared
        // below.
        byte[] other = "EV0\n0\n30\nEarly\n0\n\n\n0\nOne\nres\nK0\n".getBytes(StandardCharsets.UTF_8);
        byte[] row = "EV1\n30\n45\nNews\n2\n\nToday§live\n12\nOne\nres\nK7\n".getBytes(StandardCharsets.UTF_8);
        OffsetTable events = new OffsetTable(table(11, other, row), TableKind.strings, HeaderMode.no_header, "eventinfo_test.txt");
        // Row 1 is read with base 1000 and day 20240101. Its start field 30 gives 1000+1800 =
        // 2800, and its duration field 45 gives an end of 1000+4500 = 5500. The id is built from
        // the day, the row index 1 and the last field, and § in a field reads back as a newline.
        Event event = events.getEvent((short) 1, 1000, "20240101".getBytes());
        assertEquals(1000 + 30 * 60, event.getStartTime());
        assertEquals(1000 + 75 * 60, event.getEndTime());
        assertEquals("zw:events?i=202401011#K7", event.getId());
        assertEquals("Today\nlive", events.getStrings((short) 1)[6]);
    }

    @Test
    public void anIndexRowIsReadAsBigEndianShorts() throws IOException {
        // Two columns, with rows {0,1} and {0,5,1,2}.
        OffsetTable index = new OffsetTable(table(2, new byte[] {0, 1}, new byte[] {0, 5, 1, 2}), TableKind.shorts,
                HeaderMode.no_header, "index_test.txt");
        // Row 1's bytes pair up as big-endian shorts: 0x0005 is 5 and 0x0102 is 1*256+2 = 258.
        assertArrayEquals(new short[] {5, 258}, index.getShorts((short) 1));
    }

    @Test
    public void aVodTableBecomesCatalogsAndAssets() {
        String vod = "3\n6\n|title\n\nnode\nid\nkind\nextra\n|Films§new\n\nN1\nC1\n1\ntrue\n|Night Train\n\nP9\nA1\n0\nDrama;Crime\n|\n";
        // The first row after the counts is the header, and the two data rows become two entities.
        List items = new TextTableParser(vod).toEntities();
        assertEquals(2, items.size());
        Catalog node = (Catalog) items.get(0);
        assertEquals("zw:assetcatalogs/C1?#N1", node.getId());
        assertEquals("Films\nnew", node.getTitle());
        // The row with kind 1 becomes a Catalog, and its extra value true marks it selected.
        assertTrue(node.isSelected());
        Asset asset = (Asset) items.get(1);
        // The row with kind 0 becomes an Asset, and its id repeats the node value P9.
        assertEquals("zw:assets/A1?#P9;P9;P9", asset.getId());
        assertEquals("Night Train", asset.getTitle());
    }
}
