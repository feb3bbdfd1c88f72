package unnamed;

import okhttp3.Request;

/** A request built by an {@link HttpRequestBuilder}. */
public final class HttpRequest {

    public final Request request;

    public HttpRequest(HttpRequestBuilder builder) {
        request = builder.builder.build();
    }
}
