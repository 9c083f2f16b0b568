/*
 * Robolectric tests of the two wallpaper tabs in MainActivity's pager: paging, ordering, taps that
 * open the viewer or player, and the DBHelper cache used when a request fails. tab(0) builds a new
 * MainActivity and later calls reuse it, so every test asks for tab 0 first. The fragments' items
 * lists are read directly as the rows their adapters show. The server here holds 20 wallpapers and
 * a page has 16, which sets the counts below.
 */
package com.elnenex.wallpaper4k.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnenex.wallpaper4k.AppTest;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.activities.ActivityImageSlider;
import com.elnenex.wallpaper4k.activities.ActivityVideo;
import com.elnenex.wallpaper4k.activities.MainActivity;
import com.elnenex.wallpaper4k.models.Wallpaper;
import com.elnenex.wallpaper4k.rests.RestAdapter;
import com.elnenex.wallpaper4k.utilities.Config;
import com.elnenex.wallpaper4k.utilities.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class WallpaperListTest extends AppTest {
    private MainActivity main;

    private Fragment tab(int position) {
        // Only position 0 builds a new activity, and other positions select a tab on the current
        // one. Calling tab(1) before tab(0) in a test fails on the unset field.
        if (position == 0) main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(position);
        return main.getSupportFragmentManager().getFragments().get(position);
    }

    private static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    private static List<String> ids(List<Wallpaper> items) {
        List<String> ids = new ArrayList<>();
        for (Wallpaper item : items) ids.add(item.image_id);
        return ids;
    }

    @Test
    public void theRandomTabListsPageOneAndLoadsMoreUpToTheTotal() {
        // without and with the native-ad row after each page
        for (int ads = 0; ads <= 1; ads++) {
            // The static flag is set before tab(0) builds the activity. On the second pass each
            // loaded page adds one native-ad row to items.
            Config.NATIVE_ON_WALLPAPER_DETAIL = ads == 1;
            FragmentRandom random = (FragmentRandom) tab(0);
            int rows = ads;
            // rows copies ads into an effectively final local for the lambda. Page one is 16
            // wallpapers plus one ad row when ads are on, for example 17.
            waitFor(() -> random.items.size() == 16 + rows);
            assertEquals(16 + ads, list(random).getAdapter().getItemCount());

            // Scrolling far past the end loads the next page: the remaining 4 of 20 wallpapers
            // plus another ad row when ads are on, giving 20 or 22.
            list(random).scrollBy(0, 100000);
            waitFor(() -> random.items.size() == 20 + 2 * rows);
            // at the total, a scroll to the end asks for nothing: no progress row
            list(random).scrollBy(0, 100000);
            assertFalse(random.items.contains(null));
            // The unchanged count after the second scroll shows that no third page was added.
            assertEquals(20 + 2 * ads, random.items.size());
        }
    }

    @Test
    public void theTrendingTabListsTheMostViewedFirstOnItsFirstShow() {
        // Trending stays empty until its tab is selected, so its first request waits for that
        // selection rather than for the pager creating the fragment.
        tab(0);
        FragmentTrending trending = (FragmentTrending) main.getSupportFragmentManager().getFragments().get(1);
        assertTrue(trending.items.isEmpty());
        tab(1);
        waitFor(() -> trending.items.size() == 16);
        // Views strictly decrease across all 16 items, so the list is most viewed first and the
        // served data has no ties.
        for (int i = 1; i < 16; i++) {
            assertTrue(trending.items.get(i - 1).views > trending.items.get(i).views);
        }
    }

    @Test
    public void aTapOpensImagesInTheViewerAndVideosInThePlayerWithTheListAndPosition() {
        tab(0);
        FragmentTrending trending = (FragmentTrending) tab(1);
        waitFor(() -> trending.items.size() == 16);
        for (String mime : new String[]{"image/png", "video/mp4"}) {
            int position = 0;
            while (!trending.items.get(position).mime.equals(mime)) position++;
            // A row has no view holder until it is laid out, hence the scroll and the idle before
            // findViewHolderForAdapterPosition.
            list(trending).scrollToPosition(position);
            idle(Duration.ZERO);
            list(trending).findViewHolderForAdapterPosition(position).itemView.performClick();

            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals((mime.startsWith("video") ? ActivityVideo.class : ActivityImageSlider.class).getName(),
                    intent.getComponent().getClassName());
            // The intent carries the tapped position and the whole list in a bundle. The lists are
            // compared by image_id because the list travels serialised.
            assertEquals(position, intent.getIntExtra("POSITION_ID", -1));
            List<Wallpaper> sent = (List<Wallpaper>) intent.getBundleExtra("key.BUNDLE").getSerializable("key.ARRAY_LIST");
            assertEquals(ids(trending.items), ids(sent));
            if (mime.startsWith("video")) {
                // the player plays that item's video
                ActivityVideo video = Robolectric.buildActivity(ActivityVideo.class, intent).setup().get();
                // For a video, image_url holds the address that the VideoView is given.
                assertEquals(trending.items.get(position).image_url,
                        shadowOf((VideoView) video.findViewById(R.id.video_view)).getVideoURIString());
            }
        }
    }

    @Test
    public void aFailedRequestShowsTheCachedListOrTheFailedViewWithRetry() throws Exception {
        // Fetches a random page of 16 straight from the API and caches it in tbl_random, giving
        // the failing launch below a list to fall back to.
        List<Wallpaper> page = RestAdapter.createAPI().getWallpapers(1, 16, "g.image_extension != 'all'", "ORDER BY RAND()").execute().body().posts;
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.addListWallpaper(page, "tbl_random");
        server.setFailing(true);
        FragmentRandom random = (FragmentRandom) tab(0);
        waitFor(() -> random.items.size() == 16);
        // The same ids in the same order show that a failed request displays the cached rows
        // exactly as stored.
        assertEquals(ids(page), ids(random.items));

        // with nothing cached, the failed view shows, and its retry loads the list
        db.deleteAll("tbl_random");
        FragmentRandom empty = (FragmentRandom) tab(0);
        View failed = empty.getView().findViewById(R.id.error_connexion);
        // error_connexion is the failed view. Retry is pressed only after the server recovers, and
        // on success the view returns to GONE.
        waitFor(() -> failed.getVisibility() == View.VISIBLE);
        server.setFailing(false);
        empty.getView().findViewById(R.id.error_button_retry).performClick();
        waitFor(() -> empty.items.size() == 16);
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void aFailedLaterPageAddsNoCachedRowsAndShowsTheFailedView() {
        FragmentRandom random = (FragmentRandom) tab(0);
        waitFor(() -> random.items.size() == 16);
        FragmentTrending trending = (FragmentTrending) tab(1);
        waitFor(() -> trending.items.size() == 16);
        server.setFailing(true);
        // In each tab the scroll asks for page two, which fails. The cached rows must not be
        // appended to the 16 already shown, and the failed view appears.
        for (Fragment fragment : new Fragment[]{trending, random}) {
            list(fragment).scrollBy(0, 100000);
            View failed = fragment.getView().findViewById(R.id.error_connexion);
            waitFor(() -> failed.getVisibility() == View.VISIBLE);
            assertEquals(16, list(fragment).getAdapter().getItemCount());
        }
    }
}
