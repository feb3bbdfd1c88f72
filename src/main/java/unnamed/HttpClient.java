package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/** An OkHttp client made from an {@link HttpClientBuilder}. */
public final class HttpClient {

    public final OkHttpClient okHttpClient;

    public HttpClient(HttpClientBuilder builder) {
        OkHttpClient.Builder okHttp = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(builder.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(builder.writeTimeout, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(builder.retryOnConnectionFailure)
                .followRedirects(builder.followRedirects)
                .followSslRedirects(builder.followSslRedirects);
        for (Interceptor interceptor : builder.interceptors) {
            okHttp.addInterceptor(interceptor);
        }
        okHttpClient = okHttp.build();
    }
}
