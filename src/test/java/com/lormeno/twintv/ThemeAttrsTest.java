package com.lormeno.twintv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeAttrsTest {

    @Test
    public void attrIdsThatTheCodeHoldsAsNumbersAreTheOnesInTheResources() {
        assertArrayEquals(new int[]{R.attr.allcapitals}, ThemeAttrs.firstAttrStyleable);
        assertArrayEquals(new int[]{R.attr.snap}, ThemeAttrs.secondAttrStyleable);
        assertArrayEquals(new int[]{R.attr.state_catchup}, ThemeAttrs.thirdAttrStyleable);
        assertEquals("snap", RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(ThemeAttrs.secondAttrStyleable[0]));
    }
}
