package com.renvinex.thbmmbod;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.renvinex.utils.AppConfig;
import com.renvinex.utils.AppHelper;
import com.renvinex.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.stub.ApiServer;
import app.ui.models.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ViewersAndFormsTest extends AppTest {

    /** Song ids of the "single_song" view reports received. */
    private final List<String> views = new CopyOnWriteArrayList<>();

    @Before
    public void recordViews() {
        server.stop();
        server = new ApiServer(0, null) {
            @Override
            protected JSONObject dispatch(Request request) throws JSONException {
                if (request.get("method").equals("single_song")) {
                    views.add(request.get("song_id"));
                }
                return super.dispatch(request);
            }
        };
        server.start();
        AppConfig.serverUrl = server.getUrl();
        AppConfig.isUpdateViews = true;
    }

    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> type, String... extras) {
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pdfShowsItsPagesMovesBetweenThemOrFails() throws Exception {
        String pdf = "%PDF-1.4\n1 0 obj << /Type /Pages /Count 4 >> endobj\n";
        for (int i = 2; i < 6; i++) {
            pdf += i + " 0 obj << /Type /Page /Parent 1 0 R >> endobj\n";
        }
        server.putFile("book.pdf", (pdf + "%%EOF\n").getBytes());
        ViewPDFActivity activity = start(ViewPDFActivity.class, "name", "Metta Sutta", "id", "31", "url", server.getFileUrl("book.pdf")).get();
        idleUntil(() -> text(activity, R.id.pageNumber).equals("1/4"));
        assertEquals("Metta Sutta", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("[31]", views.toString());

        int[] taps = {R.id.nextPage, R.id.last, R.id.nextPage, R.id.backPage, R.id.firstPage, R.id.backPage};
        String[] shown = {"2/4", "4/4", "4/4", "3/4", "1/4", "1/4"};
        for (int i = 0; i < taps.length; i++) {
            activity.findViewById(taps[i]).performClick();
            assertEquals(shown[i], text(activity, R.id.pageNumber));
        }
        activity.findViewById(R.id.pageNumber).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView pages = dialog.findViewById(R.id.pageNumberList);
        pages.layout(0, 0, 500, 2000);
        pages.getChildAt(2).performClick();
        assertEquals("3/4", text(activity, R.id.pageNumber));
        assertFalse(dialog.isShowing());

        ViewPDFActivity lost = start(ViewPDFActivity.class, "name", "Lost", "id", "32", "url", server.getFileUrl("missing.pdf")).get();
        assertEquals(View.GONE, lost.findViewById(R.id.pageController).getVisibility());
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Document Can't Open", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lost.findViewById(R.id.pageController).getVisibility());
    }

    @Test
    public void videoLoadsOnceThePlayerIsReady() throws Exception {
        ActivityController<PlayYoutubeActivity> controller = start(PlayYoutubeActivity.class, "name", "Dhamma talk", "url", "dQw4w9WgXcQ");
        PlayYoutubeActivity activity = controller.get();
        assertEquals("Dhamma talk", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        ViewGroup player = activity.findViewById(R.id.youtube_player_view);
        ShadowWebView web = shadowOf((WebView) ((ViewGroup) player.getChildAt(0)).getChildAt(0));
        // The system reports a network, then the web player signals through the library's bridge.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(manager.getActiveNetwork());
        }
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) web.getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:loadVideo('dQw4w9WgXcQ',0.0)", web.getLastLoadedUrl());

        controller.pause().stop().destroy();
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void noteShowsItsDescriptionAsText() throws Exception {
        NotesDetails activity = start(NotesDetails.class, "title", "Precepts", "id", "44", "description", "<p>Sila &amp; <b>samadhi</b></p>").get();
        assertEquals("Precepts", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        String data = shadowOf((WebView) activity.findViewById(R.id.web_songlist_descritpiton)).getLastLoadDataWithBaseURL().data;
        assertTrue(data, data.contains("<body>Sila &amp; samadhi"));
        idleUntil(() -> views.size() == 1);
        assertEquals("[44]", views.toString());
    }

    private static final byte[] IMAGE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private static SuggestionActivity startSuggestion(String userId) {
        AppConfig.session = new User(userId, "Ananda", "a@example.org", "", "user");
        AppConfig.isLoggedIn = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return start(SuggestionActivity.class).get();
    }

    private static void pickImage(SuggestionActivity activity) {
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(IMAGE));
        activity.findViewById(R.id.ll_sugg).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        Intent asked = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", asked.getAction() + " " + asked.getType());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static void submit(SuggestionActivity activity, String title, String description) {
        ((TextView) activity.findViewById(R.id.et_sugg_title)).setText(title);
        ((TextView) activity.findViewById(R.id.et_sugg_desc)).setText(description);
        activity.findViewById(R.id.button_sugg_submit).performClick();
    }

    /** The text of view id in the dialog that follows the upload's progress dialog. */
    private static String answer(int id) throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void suggestionIsUploadedFromTheLibraryMenu() throws Exception {
        OfflineMusicActivity library = start(OfflineMusicActivity.class).get();
        shadowOf(library).clickMenuItem(R.id.menu_suggest);
        assertEquals(SuggestionActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());

        SuggestionActivity activity = startSuggestion("u7");
        pickImage(activity);
        submit(activity, "Anapanasati", "On breathing");
        assertEquals("Thank you for your suggestion.", answer(android.R.id.message));
        JSONObject stored = server.data().getJSONArray("suggestions").getJSONObject(0);
        assertEquals("u7 Anapanasati On breathing", stored.getString("user_id") + " " + stored.getString("title") + " " + stored.getString("description"));
        assertArrayEquals(IMAGE, server.getFile(stored.getString("image")));
        assertEquals("", text(activity, R.id.et_sugg_title) + activity.imagePath);
    }

    @Test
    public void incompleteOrRefusedSuggestionsAreNotStored() throws Exception {
        SuggestionActivity activity = startSuggestion("revoked-device");
        submit(activity, "", "text");
        assertEquals("Please enter the song title", ShadowToast.getTextOfLatestToast());
        submit(activity, "Title", "");
        assertEquals("Please enter a description", ShadowToast.getTextOfLatestToast());
        submit(activity, "Title", "text");
        assertEquals("Please select a song image", ShadowToast.getTextOfLatestToast());

        pickImage(activity);
        AppConfig.isLoggedIn = false;
        submit(activity, "Title", "text");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        ShadowDialog.reset();
        AppConfig.isLoggedIn = true;
        submit(activity, "Title", "text");
        assertEquals("Unauthorised access", answer(R.id.alertTitle));
        assertNull(server.data().optJSONArray("suggestions"));
    }

    @Test
    public void settingsKeepThemeAndNotifications() throws Exception {
        SettingActivity activity = start(SettingActivity.class).get();
        activity.findViewById(R.id.rb_theme_on).performClick();
        activity.findViewById(R.id.switch_notification).performClick();
        DeviceInfo settings = new DeviceInfo(activity);
        assertEquals("on", settings.getThemeMode());
        assertFalse(settings.isNotificationOn());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        activity = start(SettingActivity.class).get();
        assertTrue(((RadioButton) activity.findViewById(R.id.rb_theme_on)).isChecked());
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_notification)).isChecked());
        assertTrue(new AppHelper(activity).isDarkMode());
        TypedValue background = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(Color.luminance(background.data) < 0.2f);
    }
}
