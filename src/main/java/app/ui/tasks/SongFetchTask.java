/*
 * Runs the inherited API request, telling the listener before it starts and, afterwards, passing
 * on the answer's status, verdict and message with the songs parsed from its data array; the
 * background step fills the shared song list that the final step hands over.
 */
package app.ui.tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.data.tasks.ApiTask;
import app.ui.listeners.SongFetchListener;
import app.ui.models.Song;
import okhttp3.RequestBody;

/**
 * Fetches one page of songs. The items of the answer's "data" array are turned into Songs off
 * the main thread; an item that cannot be read is skipped.
 */
public class SongFetchTask extends ApiTask {

    private final SongFetchListener listener;
    /**
     * Filled in the background step and passed to the listener as is, not copied.
     */
    private final ArrayList<Song> songs = new ArrayList<>();

    public SongFetchTask(SongFetchListener listener, RequestBody body) {
        super(body);
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.onStart();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        JSONObject answer = super.doInBackground(params);
        // No answer, or an answer without a "data" array, leaves the list empty.
        JSONArray data = answer == null ? null : answer.optJSONArray("data");
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Entries that are not objects, such as null or numbers, are skipped.
                if (item == null) {
                    continue;
                }
                try {
                    songs.add(new Song(item));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return answer;
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        listener.onResult(statusOf(answer), verdictOf(answer), messageOf(answer), songs);
    }
}
