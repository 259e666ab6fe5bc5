/*
 * Tests HTTPClientRequest against loopback endpoints only. One test posts to an in-process
 * HttpServer that echoes the request back, then checks the status and the echoed text. The other
 * test posts to a port that nothing listens on and expects the request to report status 500
 * instead of throwing.
 */
package org.cybergarage.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class HTTPClientRequestTest {

    @Test
    public void postsBodyAndReadsResponse() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Host") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            HTTPClientRequest request = new HTTPClientRequest();
            request.setMethod("POST");
            request.setURI("/echo?x=1");
            request.setContent("hello");
            HTTPResponse response = request.post("127.0.0.1", server.getAddress().getPort());
            assertEquals(200, response.getStatusCode());
            assertEquals("POST /echo?x=1 127.0.0.1 hello", response.getContentString());
        } finally {
            // Stopping with no delay frees the port even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionGives500() throws Exception {
        int port;
        // The socket closes at once, so the port it picked was free a moment ago and now has no
        // listener, and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        HTTPClientRequest request = new HTTPClientRequest();
        request.setMethod("GET");
        request.setURI("/");
        assertEquals(500, request.post("127.0.0.1", port).getStatusCode());
    }
}
