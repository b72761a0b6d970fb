package app.latest.asynctasks;

import android.content.Context;

import com.renvinex.thbmmbod.R;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.DeviceInfo;

import org.json.JSONObject;

import app.data.tasks.ApiTask;
import app.latest.interfaces.UpdateCallback;

/**
 * Asks the server for the app settings ("app_settings") and copies them into AppConfig before
 * the callback runs: update notice, ads and the feature switches. Run with execute().
 */
public class UpdateChecker extends ApiTask {

    private final Context context;
    private final UpdateCallback callback;

    public UpdateChecker(Context context, UpdateCallback callback) {
        super(new AppHelper(context).getAPIRequest("app_settings", 0, "", "", "", "", "", "", "", "", "",
                "", "", "", "", new DeviceInfo(context).getUserId(), "", null));
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    /**
     * Copies the settings of the answer's data; a missing key leaves its field as it is.
     */
    private void readSettings(JSONObject data) {
        AppConfig.isAppUpdate = flag(data, "app_update", AppConfig.isAppUpdate);
        AppConfig.appUpdateVersion = data.optString("version_code", AppConfig.appUpdateVersion);
        AppConfig.appUpdateDesc = data.optString("update_desc", AppConfig.appUpdateDesc);
        AppConfig.adNetwork = data.optString("ad_network", AppConfig.adNetwork);
        AppConfig.nativeAdsEnabled = flag(data, "native_ads", AppConfig.nativeAdsEnabled);
        AppConfig.nativeAdId = data.optString("native_ad_id", AppConfig.nativeAdId);
        AppConfig.bannerAdId = data.optString("banner_ad_id", AppConfig.bannerAdId);
        AppConfig.interAdId = data.optString("inter_ad_id", AppConfig.interAdId);
        // The rows divide by adInterval, so 0 or a non-number keeps the current value.
        try {
            int interval = Integer.parseInt(data.optString("ad_interval", ""));
            if (interval > 0) {
                AppConfig.adInterval = interval;
            }
        } catch (NumberFormatException ignored) {
        }
        AppConfig.downloadEnabled = flag(data, "download_enabled", AppConfig.downloadEnabled);
        AppConfig.queueEnabled = flag(data, "queue_enabled", AppConfig.queueEnabled);
        AppConfig.youtubeEnabled = flag(data, "youtube_enabled", AppConfig.youtubeEnabled);
        AppConfig.isUpdateViews = flag(data, "update_views", AppConfig.isUpdateViews);
    }

    /**
     * "true"/"false" (text or JSON boolean) of key; fallback when the key is missing.
     */
    private boolean flag(JSONObject data, String key, boolean fallback) {
        if (!data.has(key) || data.isNull(key)) {
            return fallback;
        }
        return data.optString(key).equalsIgnoreCase("true");
    }

    /**
     * Without an answer the callback gets verdict "-2" and the server error text.
     */
    @Override
    protected void onPostExecute(JSONObject answer) {
        if (answer == null) {
            callback.onUpdateResult(NOT_ANSWERED, "-2", context.getString(R.string.err_server));
            return;
        }
        String status = answer.optString("status", "-2");
        JSONObject data = answer.optJSONObject("data");
        if (status.equals("1") && data != null) {
            readSettings(data);
        }
        callback.onUpdateResult(ANSWERED, status, messageOf(answer));
    }
}
