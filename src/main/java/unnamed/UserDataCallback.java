package unnamed;

import android.content.SharedPreferences;
import android.webkit.ValueCallback;

import org.json.JSONTokener;

/**
 * saveLoginSession's JavaScript result: the page's user data, a JSON string, is stored with the
 * session ("" when there is none) and the session is written.
 */
public final class UserDataCallback implements ValueCallback<String> {

    public final SharedPreferences.Editor editor;

    public UserDataCallback(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onReceiveValue(String value) {
        String userData = "";
        try {
            if (value != null && value.startsWith("\"")) {
                userData = (String) new JSONTokener(value).nextValue();
            }
        } catch (Exception ignored) {
        }
        editor.putString("user_data", userData);
        editor.apply();
    }
}
