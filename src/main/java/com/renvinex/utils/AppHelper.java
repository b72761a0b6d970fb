package com.renvinex.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renvinex.thbmmbod.LoginActivity;
import com.renvinex.thbmmbod.MainActivity;
import com.renvinex.thbmmbod.R;
import com.renvinex.thbmmbod.ViewDownloadedPDF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.ui.listeners.ActionListener;
import app.ui.models.Song;
import app.ui.models.User;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Helpers shared by the screens: network and theme checks, window colours, the API request
 * body, dialogs, login state, and the song actions of the list menus. Dialogs need an Activity
 * context; with another context they show nothing.
 */
public class AppHelper {

    private final Context context;
    private final ActionListener listener;

    public AppHelper(Context context) {
        this(context, null);
    }

    /**
     * listener receives the clicks passed through showInterAd.
     */
    public AppHelper(Context context, ActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when the resources in use are the night ones.
     */
    public boolean isDarkMode() {
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    public boolean isYoutubeEnabled() {
        return AppConfig.youtubeEnabled;
    }

    /**
     * Colours the status bar with the app's primary colour (API 21+).
     */
    public void applyWindowStyle(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.primary));
        }
    }

    /**
     * Colours the navigation bar with the app's primary colour (API 21+).
     */
    public void applyWindowTheme(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(context, R.color.primary));
        }
    }

    /**
     * Builds the multipart form of an API call. Fields by position: method, page, p3, song_id,
     * p5, type, cat_id, album_id, artist_name, playlist_id, p11, email, password, name, phone,
     * user_id, description, and image (a file part). Empty or null fields are left out.
     */
    public RequestBody getAPIRequest(String method, int page, String p3, String songId, String p5, String type,
                                     String catId, String albumId, String artistName, String playlistId, String p11,
                                     String email, String password, String name, String phone, String userId,
                                     String description, File image) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        addField(builder, "method", method);
        addField(builder, "page", String.valueOf(page));
        addField(builder, "p3", p3);
        addField(builder, "song_id", songId);
        addField(builder, "p5", p5);
        addField(builder, "type", type);
        addField(builder, "cat_id", catId);
        addField(builder, "album_id", albumId);
        addField(builder, "artist_name", artistName);
        addField(builder, "playlist_id", playlistId);
        addField(builder, "p11", p11);
        addField(builder, "email", email);
        addField(builder, "password", password);
        addField(builder, "name", name);
        addField(builder, "phone", phone);
        addField(builder, "user_id", userId);
        addField(builder, "description", description);
        if (image != null) {
            builder.addFormDataPart("image", image.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), image));
        }
        return builder.build();
    }

    private void addField(MultipartBody.Builder builder, String name, String value) {
        if (value != null && !value.isEmpty()) {
            builder.addFormDataPart(name, value);
        }
    }

    /**
     * The Activity of this helper, or null when it has none that can show a dialog.
     */
    private Activity activity() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return (Activity) context;
        }
        return null;
    }

    public void showErrorDialog(String title, String message) {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.ThemeDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();
    }

    /**
     * Shows the server's message (answers with status "-2").
     */
    public void showMessageDialog(String message) {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.ThemeDialog)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), null)
                .show();
    }

    /**
     * Tells about a newer version; Update opens the app's store page. Only a cancelable alert
     * has a Cancel button and closes on back.
     */
    public void showUpdateAlert(String description, boolean cancelable) {
        final Activity activity = activity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.ThemeDialog)
                .setTitle(activity.getString(R.string.update_available))
                .setMessage(description)
                .setCancelable(cancelable)
                .setPositiveButton(activity.getString(R.string.update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity);
                    }
                });
        if (cancelable) {
            builder.setNegativeButton(activity.getString(R.string.cancel), null);
        }
        builder.show();
    }

    /**
     * The store app's page of this app, or the web page when no store app is installed.
     */
    private void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException ignored) {
                // No app can open it.
            }
        }
    }

    /**
     * Asks a guest to sign in before a members-only action; Login opens LoginActivity.
     */
    public void showLoginDialog() {
        Activity activity = activity();
        if (activity == null) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.ThemeDialog)
                .setMessage(activity.getString(R.string.login_required))
                .setPositiveButton(activity.getString(R.string.login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLogin();
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show();
    }

    /**
     * The drawer's login entry: signs out a signed-in user, otherwise opens LoginActivity.
     */
    public void clickLogin() {
        if (AppConfig.isLoggedIn) {
            Activity activity = activity();
            if (activity != null) {
                logout(activity);
            }
        } else {
            openLogin();
        }
    }

    private void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", "");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Signs out: the session becomes a guest, here and in DeviceInfo. MainActivity is recreated
     * so its drawer shows Login again; any other screen (e.g. the profile) is closed.
     */
    public void logout(Activity activity) {
        AppConfig.session = new User();
        AppConfig.isLoggedIn = false;
        new DeviceInfo(activity).setSession(AppConfig.session);
        if (activity instanceof MainActivity) {
            activity.recreate();
        } else {
            activity.finish();
        }
    }

    /**
     * A click that may show an interstitial ad first. No ad network is reachable, so no ad is
     * shown: the listener gets position and extra straight away.
     */
    public void showInterAd(int position, String extra) {
        if (listener != null) {
            listener.onAction(position, extra);
        }
    }

    /**
     * Puts a banner ad of adSize into layout and loads it.
     */
    public void loadBanner(LinearLayout layout, AdSize adSize) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(AppConfig.bannerAdId);
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * A rounded rectangle of color, for buttons.
     */
    public GradientDrawable createButtonBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dpToPx(25));
        drawable.setColor(color);
        return drawable;
    }

    /**
     * A gradient from startColor at the bottom to endColor at the top.
     */
    public GradientDrawable getGradientDrawable(int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{startColor, endColor});
    }

    /**
     * Downloads and decodes a picture; null on any failure. Blocking: call it off the main
     * thread.
     */
    public Bitmap getBitmapFromURL(String src) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The width in pixels of one of columns equal cells across the screen, with spacingDp
     * between the cells and at both edges.
     */
    public int getColumnWidth(int columns, int spacingDp) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        float spacing = dpToPx(spacingDp);
        return (int) ((screenWidth - (columns + 1) * spacing) / columns);
    }

    private float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * A short count: 999, 1.2K, 3.4M, 1B (one decimal, dropped when it is 0).
     */
    public String formatNumber(double number) {
        if (number < 1000) {
            return String.valueOf((long) number);
        }
        String[] units = {"K", "M", "B", "T"};
        int unit = -1;
        double value = number;
        // 999.95 would round up to 1000.0, so it moves to the next unit.
        while (value >= 999.95 && unit < units.length - 1) {
            value = value / 1000;
            unit++;
        }
        String text = String.format(Locale.US, "%.1f", value);
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    /**
     * A file path for picked content (a content Uri of the picker): the content is copied into
     * the cache dir as "picked_image". "" when it cannot be read, so the screen asks again.
     */
    public String getFilePath(Uri uri) {
        File file = new File(context.getCacheDir(), "picked_image");
        try {
            InputStream input = context.getContentResolver().openInputStream(uri);
            if (input == null) {
                return "";
            }
            copy(input, new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Copies input into output, then closes both.
     */
    private static void copy(InputStream input, OutputStream output) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            output.close();
            input.close();
        }
    }

    /**
     * Only while downloads are enabled: fetches the song's file from its url in the background
     * into the app's files, folder "temp", named by Song.getFileName(), and records it in
     * ConfigStore (DownloadActivity lists it). A PDF (type "3") is stored AES/CTR-encrypted with
     * ViewDownloadedPDF's key and iv, as that viewer reads it. Toasts tell the start and the end;
     * a failed download leaves no file and no record.
     */
    public void downloadSong(final Song song) {
        if (!AppConfig.downloadEnabled) {
            return;
        }
        Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                File file = new File(context.getExternalFilesDir(""), "temp" + File.separator + song.getFileName());
                try {
                    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ViewDownloadedPDF.keyBytes, "AES"), new IvParameterSpec(ViewDownloadedPDF.ivBytes));
                    InputStream input = new URL(song.getUrl()).openStream();
                    file.getParentFile().mkdirs();
                    OutputStream output = new FileOutputStream(file);
                    copy(input, song.getType().equals("3") ? new CipherOutputStream(output, cipher) : output);
                    song.setFilePath(file.getAbsolutePath());
                    new ConfigStore(context).addDownload(song);
                    return true;
                } catch (IOException | GeneralSecurityException e) {
                    e.printStackTrace();
                    file.delete();
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                Toast.makeText(context, context.getString(done ? R.string.download_done : R.string.download_failed), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    /**
     * Adds the song to the user's playlist. isOnline: the song comes from a server list (every
     * caller passes true); online and device songs share the one playlist.
     */
    public void addSongToPlaylist(Song song, boolean isOnline) {
        new ConfigStore(context).addSongToPlaylist(song);
        Toast.makeText(context, context.getString(R.string.added_to_playlist), Toast.LENGTH_SHORT).show();
    }

    /**
     * Shares the song as text through the chooser: its title, and its url when it is an online
     * song (a device song's url is a local path).
     */
    public void shareSong(Song song, boolean isOnline) {
        String text = isOnline ? song.getTitle() + "\n" + song.getUrl() : song.getTitle();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, song.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Online mode: lists and the player use the server.
     */
    public void startOnline() {
        AppConfig.isOnline = true;
    }

    /**
     * Offline mode: the player's queue becomes the downloaded songs (under the key "offline"),
     * from the first.
     */
    public void startOffline() {
        AppConfig.isOnline = false;
        AppConfig.songQueue.clear();
        for (Song song : new ConfigStore(context).getDownloadedSongs()) {
            if ("1".equals(song.getType())) {
                AppConfig.songQueue.add(song);
            }
        }
        AppConfig.cacheKey = "offline";
        AppConfig.queueChanged = true;
        AppConfig.playingIndex = 0;
    }
}
