/*
 * A stand-in for the player SDK's HTTP channel to its vendor's hosts (activation and session
 * analytics, service status, codec lookup, fragmentation report): it reaches no outside address:
 * fetches give null, posts send nothing, and its clients fail every request with an IOException
 * before any name lookup or connection.
 */
package com.drataza.lvmediaplayer;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

final class HttpClientHelper {

    static DefaultHttpClient createClient() {
        return new DefaultHttpClient() {
            @Override
            protected HttpRoutePlanner createHttpRoutePlanner() {
                return new HttpRoutePlanner() {
                    public HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
                        throw new HttpException("no outside host: " + target);
                    }
                };
            }
        };
    }

    static HttpClient createHttpClient() {
        return createClient();
    }

    static String fetchString(HttpUriRequest request) {
        return null;
    }

    static void post(HttpUriRequest request) {
    }
}
