package app.data.tasks;

import android.os.AsyncTask;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.RequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

import app.data.callbacks.ApiCallback;
import okhttp3.RequestBody;

/**
 * Posts one request body to AppConfig.serverUrl off the main thread and hands the parsed answer
 * to onPostExecute. The answer is null when the server did not answer or the text was not a JSON
 * object. Run with execute() and no arguments. With an ApiCallback, it gets onStart and then
 * onResult(status, verdict, message).
 */
public abstract class ApiTask extends AsyncTask<String, String, JSONObject> {

    /** Transport status: the server answered. */
    public static final String ANSWERED = "1";
    /** Transport status: no answer (no connection, or an unreadable one). */
    public static final String NOT_ANSWERED = "0";

    private final RequestBody body;
    private final ApiCallback callback;

    protected ApiTask(RequestBody body) {
        this(null, body);
    }

    protected ApiTask(ApiCallback callback, RequestBody body) {
        this.callback = callback;
        this.body = body;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        if (callback != null) {
            callback.onResult(statusOf(answer), verdictOf(answer), messageOf(answer));
        }
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            String answer = RequestSender.post(AppConfig.serverUrl, body);
            if (answer == null) {
                return null;
            }
            return new JSONObject(answer);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * "1" when there is an answer, "0" when there is none.
     */
    protected static String statusOf(JSONObject answer) {
        return answer == null ? NOT_ANSWERED : ANSWERED;
    }

    /**
     * The answer's "status" field ("1", "-1", "-2"), or "" without an answer.
     */
    protected static String verdictOf(JSONObject answer) {
        return text(answer, "status");
    }

    /**
     * The answer's "message" text, or "" without an answer.
     */
    protected static String messageOf(JSONObject answer) {
        return text(answer, "message");
    }

    /**
     * The answer's "data" when it is an object, or the first object of a "data" array; null when
     * there is neither.
     */
    protected static JSONObject dataObjectOf(JSONObject answer) {
        if (answer == null) {
            return null;
        }
        JSONObject data = answer.optJSONObject("data");
        if (data == null) {
            JSONArray list = answer.optJSONArray("data");
            if (list != null) {
                data = list.optJSONObject(0);
            }
        }
        return data;
    }

    /**
     * The value of key as text; "" when object is null or the key is missing or JSON null.
     */
    protected static String text(JSONObject object, String key) {
        if (object == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }
}
