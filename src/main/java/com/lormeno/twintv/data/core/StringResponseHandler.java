/*
 * Turns an Apache HttpClient response into its body text: a status of 300 or above throws
 * HttpResponseException with the status and reason phrase, and any other body is decoded as UTF-8.
 */
package com.lormeno.twintv.data.core;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

public final class StringResponseHandler implements ResponseHandler {

    public Object handleResponse(final HttpResponse response) throws IOException
    {
        final StatusLine statusLine = response.getStatusLine();

        if (statusLine.getStatusCode() >= 300) {
            throw new HttpResponseException(statusLine.getStatusCode(),
                    statusLine.getReasonPhrase());
        }

        final HttpEntity entity = response.getEntity();
        // A response with no entity yields null rather than an empty string.
        final byte[] data = entity == null ? null : EntityUtils.toByteArray(entity);

        return data != null ? new String(data, "UTF-8") : null;
    }	
}
