package org.cybergarage.b;

import org.cybergarage.net.HostInterface;

/**
 * Host address check under the short name d uses, over cyberdomo's HostInterface.
 */
public final class a
{

    public static boolean a(String host)
    {
        return HostInterface.isIPv6Address(host);
    }
}
