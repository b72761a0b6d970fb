package com.renvinex.utils;

import java.util.ArrayList;

import app.ui.models.Song;
import app.ui.models.User;

/**
 * App-wide state shared by the screens, the adapters and the player. The server's app_settings
 * answer (UpdateChecker) fills the feature and ad fields; ConfigStore.loadSettings may replace
 * serverUrl.
 */
public class AppConfig {

    /** Backend API address; every request body is posted here. */
    public static String serverUrl = "http://127.0.0.1:8585/api";

    /** True while a user is signed in; session then holds that user. */
    public static boolean isLoggedIn = false;
    /** The signed-in user, or a guest whose id is "". Never null. */
    public static User session = new User();
    /** Set by ProfileEditActivity after a save so ProfileActivity redraws once. */
    public static boolean profileChanged = false;

    /** The player queue. */
    public static ArrayList<Song> songQueue = new ArrayList<>();
    /** Key of the list that filled songQueue ("" when none). */
    public static String cacheKey = "";
    /** True when songQueue was replaced and the player must reload it. */
    public static boolean queueChanged = false;
    /** Index in songQueue of the song being played. */
    public static int playingIndex = 0;
    /** True once the user picked a song to play. */
    public static boolean songSelected = false;
    /** False in offline mode (no network, or the downloads screen). */
    public static boolean isOnline = true;
    /** True while MainActivity exists. */
    public static boolean isAppOpen = false;

    /** Server switches. */
    public static boolean downloadEnabled = true;
    public static boolean queueEnabled = true;
    public static boolean youtubeEnabled = true;
    /** When true, opening a note or a book reports a view ("single_song") to the server. */
    public static boolean isUpdateViews = false;

    /** Update notice from the server: shown when isAppUpdate and the version differs. */
    public static boolean isAppUpdate = false;
    public static String appUpdateVersion = "";
    public static String appUpdateDesc = "";

    /** Ads: "admob" or another value for Facebook. */
    public static String adNetwork = "admob";
    public static boolean nativeAdsEnabled = false;
    public static String nativeAdId = "";
    public static String bannerAdId = "";
    public static String interAdId = "";
    /** A native ad after every adInterval rows; never 0. */
    public static int adInterval = 5;
}
