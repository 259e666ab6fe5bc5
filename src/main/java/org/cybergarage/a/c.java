package org.cybergarage.a;

import org.cybergarage.http.HTTPPacket;

/**
 * The HTTP packet under the short names d uses, over cyberdomo's HTTPPacket.
 */
public class c extends HTTPPacket
{

    public final void a(String version)
    {
        setVersion(version);
    }

    public final String a()
    {
        return getVersion();
    }

    public final String a(int index)
    {
        return getFirstLineToken(index);
    }

    public final boolean c()
    {
        return hasFirstLine();
    }

    public final String d()
    {
        return getHeaderString();
    }

    public final void d(String value)
    {
        setConnection(value);
    }

    public final String f()
    {
        return getContentString();
    }

    public final boolean g()
    {
        return isCloseConnection();
    }

    public final boolean h()
    {
        return isKeepAliveConnection();
    }

    public final boolean i()
    {
        return isChunked();
    }

    public final void a(String name, String value)
    {
        setHeader(name, value);
    }

    public final boolean a(h socket)
    {
        return read(socket);
    }
}
