/*
 * A single Robolectric run walks the app from splash to list and prints the results instead of
 * asserting them. It polls the splash until it has started something and builds that target as a
 * MainActivity from the same intent. It then selects the first two pager tabs in turn and waits
 * for each fragment's items list to fill before printing each wallpaper.
 */
package com.elnenex.wallpaper4k.fragments;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.elnenex.wallpaper4k.AppTest;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.activities.ActivitySplash;
import com.elnenex.wallpaper4k.activities.MainActivity;
import com.elnenex.wallpaper4k.models.Wallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/**
 * The start command (README), left out of the test run: launches the app from ActivitySplash under
 * Robolectric, its host here, against the stand-in server, lets the splash open MainActivity, shows
 * each tab and prints what it lists.
 */
public class AppLauncher extends AppTest {

    @Test
    public void launch() {
        Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // The splash starts its next screen only after its delays, so the loop keeps idling in 200
        // ms steps. peekNextStartedActivity does not consume the intent, so it is still there for
        // getNextStartedActivity below.
        while (shadowOf(splash).peekNextStartedActivity() == null) {
            waitFor(() -> true);
            idle(Duration.ofMillis(200));
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash opened " + next.getComponent().getShortClassName());
        // Robolectric does not launch started activities by itself, so MainActivity is built here
        // from the captured intent, keeping any extras the splash put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int tab = 0; tab < 2; tab++) {
            pager.setCurrentItem(tab);
            // Fragment order in the manager is taken as tab order: index 0 is cast to
            // FragmentRandom and index 1 to FragmentTrending, so these casts fail if the tabs are
            // reordered.
            Object fragment = main.getSupportFragmentManager().getFragments().get(tab);
            List<Wallpaper> items = tab == 0 ? ((FragmentRandom) fragment).items : ((FragmentTrending) fragment).items;
            waitFor(() -> !items.isEmpty());
            System.out.println("Tab " + pager.getAdapter().getPageTitle(tab) + ": " + items.size() + " wallpapers");
            for (Wallpaper w : items) {
                // Null entries are skipped because the items lists may hold null rows.
                if (w != null) System.out.println("  #" + w.image_id + " " + w.category_name + " " + w.mime + " " + w.resolution + ", " + w.views + " views");
            }
        }
    }
}
