package org.cybergarage.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Builds a request from a method, a URI and a version, sends it over a socket, and returns the
 * parsed response.
 */
public final class d extends c
{

    private String a_4;
    private String b;
    private String c;
    private int d;
    private h e;
    private Socket f;

    public d()
    {
        a_4 = null;
        b = null;
        c = "";
        d = -1;
        e = null;
        f = null;
        a("1.0");
    }

    public final void f(String value)
    {
        a_4 = value;
    }

    /**
     * A method set through f wins over a(0).
     */
    private String l()
    {
        if(a_4 != null)
            return a_4;
        else
            return a(0);
    }

    public final void g(String value)
    {
        b = value;
    }

    public final void b(h handler)
    {
        e = handler;
    }

    /**
     * When c() holds, a(2) is used as is. Otherwise the result is "HTTP/" followed by super.a().
     */
    private String m()
    {
        if(c())
            return a(2);
        else
            return (new StringBuilder()).append("HTTP/").append(super.a()).toString();
    }

    /**
     * The first line is the method, URI and version separated by spaces and ended by CRLF,
     * followed by d(). A URI set through g wins over a(1).
     */
    private String n()
    {
        String method = l();
        String uri;
        if(b != null)
            uri = b;
        else
            uri = a(1);
        return (new StringBuffer()).append((new StringBuilder()).append(method).append(" ").append(uri).append(" ").append(m()).append("\r\n").toString()).append(d()).toString();
    }

    /**
     * g() forces false and h() forces true. Otherwise the result is true unless "1.0" appears past
     * index 0, so "HTTP/1.0" (index 5) gives false.
     */
    public final boolean j()
    {
        if(g())
            return false;
        if(h())
            return true;
        return m().indexOf("1.0") <= 0;
    }

    public final boolean k()
    {
        return super.a(e);
    }

    public final e a(String host, int port)
    {
        e response = new e();
        a("HOST", org.cybergarage.b.a.a(host) ? (new StringBuilder()).append("[").append(host).append("]").toString() : host);
        d("close");
        String method = l();
        boolean isHead;
        // A null method counts as not HEAD. The flag is passed to the response reader.
        if(method == null)
            isHead = false;
        else
            isHead = method.equalsIgnoreCase("HEAD");
        OutputStream output = null;
        InputStream input = null;
        try
        {
            int length;
            boolean chunked;
            String body;
            PrintStream printstream;
            // A socket is opened only if none is held, and connecting times out after 5000 ms.
            if(f == null)
            {
                f = new Socket();
                f.connect(new InetSocketAddress(host, port), 5000);
            }
            output = f.getOutputStream();
            printstream = new PrintStream(output);
            printstream.print(n());
            // An extra CRLF follows n()'s output, before any body.
            printstream.print("\r\n");
            chunked = i();
            length = 0;
            // The length counts bytes in the default charset. A null or empty body sends no body bytes.
            body = f();
            if(body != null)
                length = body.getBytes().length;
            if(length > 0)
            {
                // Chunked bodies are sent as a single chunk
                if(chunked)
                {
                    // The chunk size is written in hex; for example, a 26-byte body is sent as
                    // "1a".
                    printstream.print(Long.toHexString(length));
                    printstream.print("\r\n");
                }
                printstream.print(body);
                if(chunked)
                    printstream.print("\r\n");
            }
            if(chunked)
            {
                // A zero-size chunk ends the chunked body.
                printstream.print("0");
                printstream.print("\r\n");
                printstream.print("\r\n");
            }
            printstream.flush();
            input = f.getInputStream();
            response.a(input, isHead);
        }
        catch(SocketException socketexception)
        {
            // On a socket or I/O failure, response.j() is called and the exception is passed to
            // org.cybergarage.c.a.a. The response is still returned.
            response.j();
            org.cybergarage.c.a.a(socketexception);
        }
        catch(IOException ioexception)
        {
            response.j();
            org.cybergarage.c.a.a(ioexception);
        }
        finally
        {
            if(input != null)
                try
                {
                    input.close();
                }
                catch(Exception exception) { }
            if(output != null)
                try
                {
                    output.close();
                }
                catch(Exception exception1) { }
            // The socket is always closed and cleared, so every call opens a new connection.
            if(f != null)
                try
                {
                    f.close();
                }
                catch(Exception exception2) { }
            f = null;
        }
        return response;
    }

    @Override
    public final String toString()
    {
        // Gives the request head, a CRLF and the body from f(), without sending anything.
        return (new StringBuffer()).append(n()).append("\r\n").append(f()).toString();
    }
}
