package unnamed;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** warmUpConnection's HEAD request: only opens the connection, so its answer is just closed. */
public final class HeadCheckCallback implements Callback {

    @Override
    public void onFailure(Call call, IOException e) {
        Log.w("MainActivity", "Connection warmup failed: " + e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
    }
}
