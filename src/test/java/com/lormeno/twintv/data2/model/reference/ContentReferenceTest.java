/*
 * Checks how ContentReference parses "zw:" text. The type, id and child segments become the
 * target, the query becomes parameters, and toString prints the original text back. It also checks
 * which references resolve and how two references match: the same type with no id, or the same id.
 */
package com.lormeno.twintv.data2.model.reference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContentReferenceTest {

    @Test
    public void childSegmentsAreParsedAndTheTextPrintedBack() {
        // Four segments fill type, id, child type and child id, and a reference with a child is
        // not a single item.
        ContentReference reference = new ContentReference("zw:channels/5/events/7");
        assertEquals("channels", reference.getTarget().getType());
        assertEquals("5", reference.getTarget().getId());
        assertEquals("events", reference.getTarget().getChildType());
        assertEquals("7", reference.getTarget().getChildId());
        assertFalse(reference.isSingleItem());
        assertEquals("zw:channels/5/events/7", reference.toString());
    }

    @Test
    public void queryValuesEndBeforeTheFragment() {
        // The type value stops at "#", so the fragment is kept out of the parameters and still
        // printed back.
        ContentReference reference = new ContentReference("zw:events?i=2024010112&type=TV#k1");
        assertEquals("events", reference.getTarget().getType());
        assertNull(reference.getTarget().getId());
        assertEquals("2024010112", reference.getParameters().get("i"));
        assertEquals("TV", reference.getParameters().get("type"));
        assertEquals("zw:events?i=2024010112&type=TV#k1", reference.toString());
    }

    @Test
    public void anEmptyQueryBeforeAFragmentLeavesOneItem() {
        // A "?" with nothing before "#" gives no parameters, and an id with no child makes a
        // single item.
        ContentReference reference = new ContentReference("zw:assets/7?#p1");
        assertEquals("7", reference.getTarget().getId());
        assertTrue(reference.getParameters().isEmpty());
        assertTrue(reference.isSingleItem());
    }

    @Test
    public void onlyZwReferencesWithATypeResolve() {
        assertFalse(new ContentReference(null).isResolvable());
        // A different scheme does not resolve, even though it has a path.
        assertFalse(new ContentReference("gc://vod?node=3").isResolvable());
        assertTrue(new ContentReference("zw:channels").isResolvable());
    }

    @Test
    public void aReferenceMatchesTheSameTypeAndAnyOrTheSameId() {
        ContentReference channel = new ContentReference("zw:channels/5");
        // A reference without an id matches any channel.
        assertTrue(channel.matches(new ContentReference("zw:channels")));
        assertFalse(channel.matches(new ContentReference("zw:channels/6")));
        assertFalse(channel.matches(new ContentReference("zw:recordings")));
    }
}
