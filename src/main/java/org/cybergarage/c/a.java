package org.cybergarage.c;

import org.cybergarage.util.Debug;

/**
 * Warning log under the short name d uses, over cyberdomo's Debug.
 */
public final class a
{

    public static void a(Exception e)
    {
        Debug.warning(e);
    }
}
