/*
 * Robolectric tests drive the account screens (sign-in from the drawer, logout, registration,
 * profile view, profile edit, and a guest's suggestion) against users held in the test server's
 * data. The signIn helper stores a user both in AppConfig and through DeviceInfo. The submit
 * helper fills a form, clicks, and reads back the first field error. Each case table pairs the
 * field texts with the error text expected, and "null" marks a submit that raises no field error.
 * The assertions assume the stored users "1" (Ananda, with a phone) and "2" (Khema, with no phone
 * shown), and no user "99".
 */
package com.renvinex.thbmmbod;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvinex.utils.AppConfig;
import com.renvinex.utils.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ui.models.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTest {

    /**
     * Sets the in-memory session and the stored one to the same user, so a screen that reads
     * either finds it; pass type "" when the test does not care.
     */
    private static void signIn(String id, String type) {
        AppConfig.session = new User(id, "", "", "", type);
        AppConfig.isLoggedIn = true;
        new DeviceInfo(RuntimeEnvironment.getApplication()).setSession(AppConfig.session);
    }

    private static TextView view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Fills the fields ids with texts and clicks button; then the first error shown, once the screen settled. */
    private static String submit(Activity activity, int[] ids, String[] texts, int button) throws Exception {
        // Clears any error left from the previous case, so the loop below cannot read a stale one.
        for (int i = 0; i < ids.length; i++) {
            view(activity, ids[i]).setText(texts[i]);
            view(activity, ids[i]).setError(null);
        }
        view(activity, button).performClick();
        CharSequence[] error = new CharSequence[1];
        idleUntil(() -> {
            // Walks from the last field to the first, each non-null error overwriting, so error[0]
            // ends as the topmost field's error.
            for (int i = ids.length - 1; i >= 0; i--) {
                error[0] = view(activity, ids[i]).getError() != null ? view(activity, ids[i]).getError() : error[0];
            }
            // Stops waiting once a field shows an error, the screen is finishing, or an
            // AlertDialog has appeared.
            return error[0] != null || activity.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        // When no field error appeared, String.valueOf(null) gives "null", the expected value of a
        // successful row.
        return String.valueOf(error[0]);
    }

    /**
     * Field ids in the same order as the texts of each case row.
     */
    private static final int[] LOGIN = {R.id.et_login_email, R.id.et_login_password};
    private static final int[] REGISTER = {R.id.et_regis_name, R.id.et_regis_email, R.id.et_regis_password, R.id.et_regis_cpassword, R.id.et_regis_phone};
    private static final int[] EDIT = {R.id.editText_profedit_name, R.id.editText_profedit_email, R.id.editText_profedit_password, R.id.editText_profedit_cpassword};

    /**
     * Waits for an AlertDialog, then returns the text of its message view.
     */
    private static String dialogMessage() throws Exception {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Returns the short class name of the last started intent, such as ".RegisterActivity".
     */
    private static String nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void loginFromTheDrawerKeepsTheUserAcrossARestart() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onNavigationItemSelected(main.get().navigationView.getMenu().findItem(R.id.nav_login));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        submit(login, LOGIN, new String[]{"ananda@example.org", "wrong"}, R.id.button_login);
        assertEquals("Wrong email or password", dialogMessage());
        // Without this reset, the old dialog would end submit's wait on the next login at once.
        ShadowDialog.reset();
        view(login, R.id.tv_login_register).performClick();
        assertEquals(".RegisterActivity", nextActivity(login));

        submit(login, LOGIN, new String[]{"Ananda@example.org", "metta123"}, R.id.button_login);
        // Pausing and resuming makes MainActivity redraw its drawer for the new session.
        main.pause().resume();
        assertEquals("Logout", main.get().navigationView.getMenu().findItem(R.id.nav_login).getTitle());
        assertTrue(main.get().navigationView.getMenu().findItem(R.id.nav_profile).isVisible());

        // Emptying the in-memory session before onCreate shows that the restored name can only
        // come from stored data.
        AppConfig.session = new User();
        RuntimeEnvironment.getApplication().onCreate();
        assertTrue(AppConfig.isLoggedIn);
        assertEquals("Ananda", AppConfig.session.getName());
    }

    /**
     * Choosing the login item while signed in logs out; idling lets the activity's recreation run.
     */
    @Test
    public void logoutFromTheDrawerShowsLoginAgain() throws Exception {
        signIn("1", "Normal");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().onNavigationItemSelected(main.get().navigationView.getMenu().findItem(R.id.nav_login));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppConfig.isLoggedIn);
        assertEquals("", new DeviceInfo(main.get()).getSession().getUserId());
        // the drawer of the recreated MainActivity
        assertEquals("Login", main.get().navigationView.getMenu().findItem(R.id.nav_login).getTitle());
    }

    @Test
    public void registerChecksEachFieldAndTheServersEmailRefusalsThenReturnsToLogin() throws Exception {
        String[][] cases = {
                {"", "a@b.org", "pw", "pw", "1", "Please enter your name"},
                {"N", " ", "pw", "pw", "1", "Please enter your email"},
                {"N", "a b@c.org", "pw", "pw", "1", "Invalid email address"},
                {"N", "a@b.org", "", "pw", "1", "Please enter a password"},
                {"N", "a@b.org", "pw ", "pw ", "1", "Password cannot begin or end with a space"},
                {"N", "a@b.org", "pw", "", "1", "Please confirm the password"},
                {"N", "a@b.org", "pw", "pW", "1", "Passwords do not match"},
                {"N", "a@b.org", "pw", "pw", " ", "Please enter your phone number"},
                {"N", "KHEMA@example.org", "pw", "pw", "1", "Email address already used"},
                {"N", "a@b", "pw", "pw", "1", "Invalid email format"},
                {"Sati", "sati@example.org", "pw", "pw", "099", "null"}};
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        for (String[] c : cases) {
            assertEquals(c[5], submit(activity, REGISTER, c, R.id.button_register));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The return to LoginActivity must carry FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Expects the new user at index 2 of the stored users, with type "Normal".
        JSONObject stored = server.data().getJSONArray("users").getJSONObject(2);
        assertEquals("sati@example.org Normal", stored.getString("email") + " " + stored.getString("type"));
    }

    @Test
    public void profileShowsTheNoticeOrTheUserAndLogsOutAnUnknownOne() throws Exception {
        // With no session, the notice is shown and the edit menu item is hidden.
        ProfileActivity guest = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(View.VISIBLE, guest.notLoggedView.getVisibility());
        assertFalse(guest.toolbar.getMenu().findItem(R.id.item_profile_edit).isVisible());

        signIn("1", "");
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idleUntil(() -> activity.nameView.getText().toString().equals("Ananda"));
        assertEquals("ananda@example.org 0991234567", activity.emailView.getText() + " " + activity.phoneView.getText());
        assertEquals(View.VISIBLE, activity.phoneLayout.getVisibility());
        assertTrue(activity.toolbar.getMenu().findItem(R.id.item_profile_edit).isVisible());

        // User "2" has no phone shown, so its phone row is GONE.
        signIn("2", "");
        ProfileActivity noPhone = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idleUntil(() -> noPhone.nameView.getText().toString().equals("Khema"));
        assertEquals(View.GONE, noPhone.phoneLayout.getVisibility());

        // An id the server does not know ends the screen and clears both the in-memory and the
        // stored session.
        signIn("99", "");
        ProfileActivity unknown = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        idleUntil(unknown::isFinishing);
        assertFalse(AppConfig.isLoggedIn);
        assertEquals("", new DeviceInfo(unknown).getSession().getUserId());
    }

    @Test
    public void profileEditChecksTheFieldsThenSavesAndTheProfileRedraws() throws Exception {
        signIn("1", "Normal");
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        idleUntil(() -> profile.get().nameView.getText().toString().equals("Ananda"));
        // The profile is paused while the edit screen runs and resumed afterwards, to check that
        // it redraws.
        profile.pause();
        // Empty password fields leave the password unchanged. In the last row the confirmation
        // "new " with a trailing space is accepted, and "new" is what gets stored.
        String[][] cases = {
                {" ", "a@b.org", "", "", "This field cannot be empty"},
                {"N", " ", "", "", "Email cannot be empty"},
                {"N", "a@b.org", "pw ", "pw ", "Password cannot begin or end with a space"},
                {"N", "a@b.org", "pw", "px", "Passwords do not match"},
                {"N", "khema@example.org", "", "", "Email address already used"},
                {"Ananda Thera", "thera@example.org", "new", "new ", "null"}};
        ProfileEditActivity activity = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        for (String[] c : cases) {
            assertEquals(c[4], submit(activity, EDIT, c, R.id.button_prof_update));
        }
        profile.resume();
        assertEquals("Ananda Thera", profile.get().nameView.getText().toString());
        assertEquals("thera@example.org", new DeviceInfo(activity).getSession().getEmail());
        JSONObject stored = server.data().getJSONArray("users").getJSONObject(0);
        assertEquals("thera@example.org new", stored.getString("email") + " " + stored.getString("password"));

        // For a "Google" user, the password fields are hidden and the email field is disabled.
        signIn("2", "Google");
        ProfileEditActivity other = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        assertEquals(View.GONE, other.passwordLayout.getVisibility());
        assertFalse(view(other, R.id.editText_profedit_email).isEnabled());
    }

    @Test
    public void guestSuggestionOffersTheLoginScreen() throws Exception {
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        view(activity, R.id.et_sugg_title).setText("Metta");
        view(activity, R.id.et_sugg_desc).setText("A talk");
        // imagePath is set directly, so the submit passes its image requirement without a picker.
        activity.imagePath = "metta.png";
        view(activity, R.id.button_sugg_submit).performClick();
        assertEquals("Please log in to continue", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(".LoginActivity", nextActivity(activity));
    }
}
