package unnamed;

import okhttp3.Call;
import okhttp3.Callback;

/** One request on one client; the answer reaches the callback on OkHttp's thread. */
public final class HttpCall {

    public final Call call;

    public HttpCall(HttpClient client, HttpRequest request) {
        call = client.okHttpClient.newCall(request.request);
    }

    public final void enqueue(Callback callback) {
        call.enqueue(callback);
    }

    public final void cancel() {
        call.cancel();
    }
}
