package org.cybergarage.a;

import java.net.Socket;

import org.cybergarage.http.HTTPSocket;

/**
 * The HTTP socket under the short name d uses, over cyberdomo's HTTPSocket.
 */
public class h extends HTTPSocket
{

    public h(Socket socket)
    {
        super(socket);
    }
}
