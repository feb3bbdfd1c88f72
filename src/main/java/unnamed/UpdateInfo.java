package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed update manifest, e.g.
 * {"versionCode": 2, "versionName": "1.1", "apkUrl": "https://...", "changelog": "...", "mandatory": false}.
 * Missing strings read as "", so apkUrl and changelog are never null.
 */
public final class UpdateInfo {

    public final long    versionCode;
    public final String  versionName;
    public final String  apkUrl;
    public final String  changelog;
    public final boolean mandatory;

    public UpdateInfo(JSONObject json) throws JSONException {
        versionCode = json.getLong("versionCode");
        versionName = json.optString("versionName");
        apkUrl      = json.optString("apkUrl");
        changelog   = json.optString("changelog");
        mandatory   = json.optBoolean("mandatory");
    }
}
