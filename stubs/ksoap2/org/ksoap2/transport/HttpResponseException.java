// Stand-in for the ksoap2 classes the app calls (org.ksoap2.transport.HttpResponseException): a non-200 HTTP reply.
package org.ksoap2.transport;

import java.io.IOException;

/** Thrown when the server answers with an HTTP status other than 200 and no SOAP Fault. */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
