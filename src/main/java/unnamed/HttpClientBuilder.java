package unnamed;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;

/** Settings for an {@link HttpClient}; timeouts are in milliseconds. Defaults follow OkHttp's. */
public final class HttpClientBuilder {

    public long connectTimeout = 10000L;
    public long readTimeout = 10000L;
    public long writeTimeout = 10000L;
    public boolean retryOnConnectionFailure = true;
    public boolean followRedirects = true;
    public boolean followSslRedirects = true;
    public final List<Interceptor> interceptors = new ArrayList<>();
}
