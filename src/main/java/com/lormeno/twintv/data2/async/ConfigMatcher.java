/*
 * Builds a table from configuration-key prefixes to comma-separated setting lists, then picks the
 * list for a text by longest matching prefix. Only the keys of the given map are used; each list
 * comes from Settings2.getConfigValue for that key.
 */
package com.lormeno.twintv.data2.async;

import android.util.Log;

import com.lormeno.twintv.data.core.Settings2;

import java.util.HashMap;
import java.util.Set;

public final class ConfigMatcher
{
    private HashMap rules;

    public ConfigMatcher(HashMap configs)
    {
        this.rules = new HashMap();
        Set keys = configs.keySet();

        String text ;

        for(Object str :keys)
        {
            text = "MATCH: "+str.toString();

            try
            {
                // A key such as "x[abc]y" yields prefix "abc", the text between the first '[' and
                // the last ']'. A key without both brackets gets the empty prefix, which matches
                // any text.
                int start = ((String)str).indexOf("[");
                int end = ((String)str).lastIndexOf("]");
                if(start<0 || end<0)
                {
                    String config = Settings2.getConfigValue(((String)str),null);
                    putRule("", config.split(","));
                }
                else
                {
                    String toMatch = ((String)str).substring(start + 1,end);
                    String config = Settings2.getConfigValue(((String)str),null);
                    putRule(toMatch, config.split(","));
                }
            }
            catch(Exception e)
            {
                Log.e("TWINTV", "The following configuration could not be resolved in ContentManager: " + (String)str);
                e.printStackTrace();
            }
        }
    }

    private void putRule(String prefix, String[] configs)
    {
        rules.put(prefix, configs);
    }

    public final String[] findRules(String text)
    {
        if(text == null) text = "";
        int length = -1;
        String[] result = new String[0];

        // The longest matching prefix wins
        Set keys = rules.keySet();
        for(Object key : keys)
        {
            // With prefixes "" and "sport", the text "sports1" gets the "sport" list. A null text
            // acts as empty and matches only "", and when nothing matches an empty array is
            // returned.
            if(text.startsWith((String)key) && ((String)key).length() > length)
            {
                result = (String[]) rules.get(key);
                length = ((String)key).length();
            }
        }
        return result;
    }
}
