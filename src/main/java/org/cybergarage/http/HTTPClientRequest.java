package org.cybergarage.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import org.cybergarage.net.HostInterface;
import org.cybergarage.util.Debug;

/**
 * Builds a request from a method, a URI and a version, sends it over a socket, and returns the
 * parsed response.
 */
public final class HTTPClientRequest extends HTTPPacket
{

    private String method;
    private String uri;
    private String requestHost;
    private int requestPort;
    private HTTPSocket httpSocket;
    private Socket postSocket;

    public HTTPClientRequest()
    {
        method = null;
        uri = null;
        requestHost = "";
        requestPort = -1;
        httpSocket = null;
        postSocket = null;
        setVersion("1.0");
    }

    public final void setMethod(String value)
    {
        method = value;
    }

    /**
     * A method set through setMethod wins over the first line's first token.
     */
    private String getMethod()
    {
        if(method != null)
            return method;
        else
            return getFirstLineToken(0);
    }

    public final void setURI(String value)
    {
        uri = value;
    }

    public final void setSocket(HTTPSocket handler)
    {
        httpSocket = handler;
    }

    /**
     * With a first line, its third token is used as is. Otherwise the result is "HTTP/" followed
     * by the packet's version.
     */
    private String getHTTPVersion()
    {
        if(hasFirstLine())
            return getFirstLineToken(2);
        else
            return (new StringBuilder()).append("HTTP/").append(super.getVersion()).toString();
    }

    /**
     * The first line is the method, URI and version separated by spaces and ended by CRLF,
     * followed by the header lines. A URI set through setURI wins over the first line's second
     * token.
     */
    private String getHeader()
    {
        String method = getMethod();
        String uri;
        if(this.uri != null)
            uri = this.uri;
        else
            uri = getFirstLineToken(1);
        return (new StringBuffer()).append((new StringBuilder()).append(method).append(" ").append(uri).append(" ").append(getHTTPVersion()).append("\r\n").toString()).append(getHeaderString()).toString();
    }

    /**
     * "Connection: close" forces false and "Connection: keep-alive" forces true. Otherwise the
     * result is true unless "1.0" appears past index 0, so "HTTP/1.0" (index 5) gives false.
     */
    public final boolean isKeepAlive()
    {
        if(isCloseConnection())
            return false;
        if(isKeepAliveConnection())
            return true;
        return getHTTPVersion().indexOf("1.0") <= 0;
    }

    public final boolean read()
    {
        return super.read(httpSocket);
    }

    public final HTTPResponse post(String host, int port)
    {
        HTTPResponse response = new HTTPResponse();
        setHeader("HOST", HostInterface.isIPv6Address(host) ? (new StringBuilder()).append("[").append(host).append("]").toString() : host);
        setConnection("close");
        String method = getMethod();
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
            if(postSocket == null)
            {
                postSocket = new Socket();
                postSocket.connect(new InetSocketAddress(host, port), 5000);
            }
            output = postSocket.getOutputStream();
            printstream = new PrintStream(output);
            printstream.print(getHeader());
            // An extra CRLF follows the header's output, before any body.
            printstream.print("\r\n");
            chunked = isChunked();
            length = 0;
            // The length counts bytes in the default charset. A null or empty body sends no body bytes.
            body = getContentString();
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
            input = postSocket.getInputStream();
            response.set(input, isHead);
        }
        catch(SocketException socketexception)
        {
            // On a socket or I/O failure, the response's status becomes 500 and the exception is
            // logged as a warning. The response is still returned.
            response.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
            Debug.warning(socketexception);
        }
        catch(IOException ioexception)
        {
            response.setStatusCode(HTTPStatus.INTERNAL_SERVER_ERROR);
            Debug.warning(ioexception);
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
            if(postSocket != null)
                try
                {
                    postSocket.close();
                }
                catch(Exception exception2) { }
            postSocket = null;
        }
        return response;
    }

    @Override
    public final String toString()
    {
        // Gives the request head, a CRLF and the body, without sending anything.
        return (new StringBuffer()).append(getHeader()).append("\r\n").append(getContentString()).toString();
    }
}
