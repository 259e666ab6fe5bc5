/*
 * Checks that ConfigMatcher picks handlers by the longest key prefix. The bare MediaInterface key
 * is the default, and MediaInterface[prefix] keys override it for references that start with that
 * prefix, with the longest matching prefix winning. Settings2's private static properties field is
 * replaced by reflection for the test and reset to null in finally, so other tests do not see this
 * configuration.
 */
package com.lormeno.twintv.data2.async;

import static org.junit.Assert.assertArrayEquals;

import com.lormeno.twintv.data.core.Settings2;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;

import org.junit.Test;

public class ConfigMatcherTest {

    @Test
    public void theLongestMatchingPrefixPicksTheHandlers() throws Exception {
        Properties config = new Properties();
        config.setProperty("MediaInterface", "IViewHandler");
        config.setProperty("MediaInterface[zw:channels]", "DeviceHandler,IViewHandler");
        config.setProperty("MediaInterface[zw:channels/7]", "GuideCompilerHandler");
        Field properties = Settings2.class.getDeclaredField("properties");
        properties.setAccessible(true);
        properties.set(null, config);
        try {
            // The matcher gets its own HashMap holding the same entries.
            ConfigMatcher matcher = new ConfigMatcher(new HashMap(config));

            assertArrayEquals(new String[] {"GuideCompilerHandler"}, matcher.findRules("zw:channels/7/events"));
            // zw:channels/8 matches only zw:channels, whose comma-separated value is split in
            // order.
            assertArrayEquals(new String[] {"DeviceHandler", "IViewHandler"}, matcher.findRules("zw:channels/8"));
            // No bracketed prefix matches, so the bare key's value is used.
            assertArrayEquals(new String[] {"IViewHandler"}, matcher.findRules("zw:assets/1"));
        } finally {
            properties.set(null, null);
        }
    }
}
