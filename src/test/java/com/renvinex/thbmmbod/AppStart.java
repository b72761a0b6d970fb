/*
 * Starts MainActivity under Robolectric against the test server and waits for its startup check to
 * finish. It then prints the action bar title, each visible drawer entry marked as checked or not,
 * and the visible non-empty texts under the content frame.
 */
package com.renvinex.thbmmbod;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvinex.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): the API stand-in, then MyApplication and MainActivity under Robolectric;
 * prints the toolbar title, the drawer's entries and the rows the screen shows.
 * Run with: mvn test -Dtest=AppStart
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appUpdateVersion is filled only once the version check answers, and without a network it
        // never is, so both cases end the wait; otherwise idleUntil fails after 10 s.
        idleUntil(() -> !AppConfig.appUpdateVersion.isEmpty() || !activity.appHelper.isNetworkAvailable());
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        Menu menu = activity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                System.out.println((menu.getItem(i).isChecked() ? " * " : " - ") + menu.getItem(i).getTitle());
            }
        }
        printRows(activity.findViewById(R.id.content_frame), "   ");
    }

    private static void printRows(View view, String indent) {
        // A hidden or gone view cuts off its whole subtree, so rows of inactive fragments are left
        // out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses print too, and an empty TextView prints nothing;
        // the indent stays the same at every depth.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRows(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
