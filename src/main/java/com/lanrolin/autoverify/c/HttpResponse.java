/*
 * Carries one request's outcome from HttpRequest to its callback: the status code (-1 after an
 * exception), the body (empty when there was no stream), the reported URL and an error flag.
 */
package com.lanrolin.autoverify.c;

public class HttpResponse {

    /**
     * HTTP_STATUS_CODE code
     */
    private int statusCode;

    /**
     * Response content
     */
    private String body;

    /**
     * Location
     */
    private String location;

    /**
     * Is error occurred
     */
    private boolean error = false;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * True only when fetch or send caught an exception; callers check it before the status code,
     * which is then -1.
     */
    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
