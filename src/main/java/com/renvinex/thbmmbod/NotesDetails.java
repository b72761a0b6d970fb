/*
 * Shows a note passed in the intent: its title in the toolbar and its description as styled text
 * in a WebView. When AppConfig.isUpdateViews is on, a background task then reports the note's id
 * to the server and logs whether the post went through.
 */
package com.renvinex.thbmmbod;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.DeviceInfo;
import com.renvinex.utils.RequestSender;

import okhttp3.RequestBody;

public class NotesDetails extends AppCompatActivity {

    Toolbar toolbar;
    AppHelper api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        api = new AppHelper(getApplicationContext());
        String noteId = getIntent().getStringExtra("id");
        toolbar.setTitle(getIntent().getStringExtra("title"));
        String description = getIntent().getStringExtra("description");
        WebView descriptionWebview = (WebView) findViewById(R.id.web_songlist_descritpiton);
        descriptionWebview.getSettings().setJavaScriptEnabled(true);
        String data ="";

        if(api.isDarkMode()){
            // The description is parsed as HTML into plain text and then escaped, so any markup
            // shows as text rather than being rendered. For example, "<b>Hi</b> & bye" becomes "Hi
            // &amp; bye", which displays as "Hi & bye". The dark and light branches differ only in
            // text and background colours.
            data="<html><head><style> body{" + "color: #fff !important; background-color: #000 !important;" +
                    "text-align:left}</style></head><body>" +
                    TextUtils.htmlEncode(Html.fromHtml(description).toString()) +
                    "</body></html>";
        }else{
            data="<html><head><style> body {" + "color: #000 !important; background-color: #fff !important; !important;" +
                    "text-align:left}</style></head><body>" +
                    TextUtils.htmlEncode(Html.fromHtml(description).toString()) +
                    "</body></html>";

        }
        // The WebView's own background is made transparent; the page's body style supplies the
        // colour.
        descriptionWebview.setBackgroundColor(Color.TRANSPARENT);
        descriptionWebview.loadDataWithBaseURL("blarg://ignored", data, "text/html", "utf-8", "");

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The id is the only argument; doInBackground reads it as ids[0].
        new UpdateSongTask().execute(noteId);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The toolbar's up arrow acts as back, and the call still falls through to the superclass.
        if(itemId == android.R.id.home ){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * A non-static inner task, so it can use the activity's api helper.
     */
    class UpdateSongTask extends AsyncTask<String, Void, String> {

        UpdateSongTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... ids) {
            // The result is "Success" only when view updates are enabled and the post threw no
            // exception; the server's response is not inspected.
            String status = "Fail";
            if (AppConfig.isUpdateViews) {
                try {
                    String userId = new DeviceInfo(getApplicationContext()).getUserId();
                    // Uses action "single_song" with page 0, the note id as the fourth argument
                    // and the stored user id.
                    RequestBody body = api.getAPIRequest("single_song", 0, "", ids[0], "", "", "", "", "", "", "", "", "", "", "", userId, "", null);
                    RequestSender.post(AppConfig.serverUrl, body);
                    status = "Success";
                } catch (Exception e) {
                    status = "Fail";
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("NoteDetails", result.equals("Success") ? "Updated" : "Fail");
        }
    }


}
