package unnamed;

import okhttp3.Request;

/** Builds an {@link HttpRequest}; a GET unless {@link #method} says otherwise. */
public final class HttpRequestBuilder {

    public final Request.Builder builder = new Request.Builder();

    /** Every caller passes 6; the value selects nothing. */
    public HttpRequestBuilder(int unused) {
    }

    public final HttpRequestBuilder url(String url) {
        builder.url(url);
        return this;
    }

    /** A method without a body, such as GET or HEAD. */
    public final HttpRequestBuilder method(String method) {
        builder.method(method, null);
        return this;
    }

    public final HttpRequestBuilder header(String name, String value) {
        builder.header(name, value);
        return this;
    }
}
