package org.cybergarage.a;

import java.io.InputStream;

import org.cybergarage.http.HTTPResponse;

/**
 * The HTTP response under the short names d uses, over cyberdomo's HTTPResponse.
 */
public class e extends HTTPResponse
{

    public final boolean a(InputStream in, boolean onlyHeaders)
    {
        return set(in, onlyHeaders);
    }

    public final void j()
    {
        setStatusCode(500);
    }
}
