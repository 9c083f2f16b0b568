/*
 * Robolectric tests that launch ActivityImageSlider against the local wallpaper server and check
 * caching, viewing, favourites, info, setting, sharing, downloading and failure paths. The helpers
 * fetch the wallpaper list through RestAdapter and build the same launch intent the lists send:
 * position, a bundle with the whole list, and the current item. Each test then polls either the
 * viewer's readySet flag or a snackbar, and checks view and download counts by re-reading them
 * from the server. Server stalls, failures and offline state are undone through AppTest's per-test
 * reset.
 */
package com.elnenex.wallpaper4k.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnenex.wallpaper4k.AppTest;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.models.Wallpaper;
import com.elnenex.wallpaper4k.rests.RestAdapter;
import com.elnenex.wallpaper4k.services.GifWallpaperService;
import com.elnenex.wallpaper4k.utilities.DBHelper;
import com.elnenex.wallpaper4k.utilities.SharedPref;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Inherits the shared server, waitFor, idle and goOffline from AppTest, so each test starts from
 * restored statics.
 */
public class ActivityImageSliderTest extends AppTest {
    /**
     * Taken per test instance, so it refers to that test's fresh Robolectric application.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Blocking Retrofit call made on the test thread, reading page 1 with up to 20 items and
     * passing the filter and ordering fragments through unchanged.
     */
    private static List<Wallpaper> posts() throws IOException {
        return RestAdapter.createAPI().getWallpapers(1, 20, "g.image_extension != 'all'", "ORDER BY g.image_id").execute().body().posts;
    }

    /** Opens the viewer as the lists do, on the wallpaper with the given id. */
    private ActivityImageSlider open(String id) throws IOException {
        // Re-fetches the list on every call, so the viewer gets current counts from the server.
        return open(posts(), id);
    }

    /**
     * Returns the launched activity. Tests that need pause or resume use screen() to keep the
     * controller.
     */
    private ActivityImageSlider open(List<Wallpaper> items, String id) {
        return screen(items, id).get();
    }

    /**
     * Linear scan for the item's index. For example, an id matching the third item gives position
     * 2. An id not in the list runs past the end and throws IndexOutOfBoundsException.
     */
    private ActivityController<ActivityImageSlider> screen(List<Wallpaper> items, String id) {
        int position = 0;
        while (!items.get(position).image_id.equals(id)) position++;
        Bundle bundle = new Bundle();
        // The cast compiles for any List, but putSerializable needs the runtime list class to be
        // Serializable.
        bundle.putSerializable("key.ARRAY_LIST", (Serializable) items);
        Intent intent = new Intent(app, ActivityImageSlider.class).putExtra("POSITION_ID", position)
                .putExtra("key.BUNDLE", bundle).putExtra("key.EXTRA_OBJC", items.get(position));
        // setup() drives the activity through create, start and resume, so its loading has begun
        // when the controller returns.
        return Robolectric.buildActivity(ActivityImageSlider.class, intent).setup();
    }

    /**
     * Fetches the full list again on each call. It returns null when the id is absent, and
     * views/downloads would then throw NullPointerException.
     */
    private static Wallpaper post(String id) {
        try {
            for (Wallpaper w : posts()) if (w.image_id.equals(id)) return w;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static int views(String id) {
        return post(id).views;
    }

    private static int downloads(String id) {
        return post(id).downloads;
    }

    @Test
    public void theViewerCachesAndShowsTheFileAndCountsTheView() throws IOException {
        // Read before opening, so the single increment checked at the end comes from this viewer.
        int before = views("1");
        ActivityImageSlider slider = open("1");
        waitFor(() -> slider.readySet);
        // The viewer's cache lives under cacheDir/<app_name>/cache and is named after the file,
        // here forest.jpg for wallpaper 1.
        File cached = new File(app.getCacheDir(), app.getString(R.string.app_name) + "/cache/forest.jpg");
        assertTrue(cached.length() > 0);
        waitFor(() -> ((ImageView) slider.findViewById(R.id.img)).getDrawable() != null);
        // The count update happens in the background, so the test polls the server until it shows
        // exactly one more view.
        waitFor(() -> views("1") == before + 1);
    }

    private ActivityImageSlider ready(String id) throws IOException {
        ActivityImageSlider slider = open(id);
        // Returns only once readySet is true, so set, share and full-screen actions have a cached
        // file to work with.
        waitFor(() -> slider.readySet);
        return slider;
    }

    private static Intent started(ActivityImageSlider slider) {
        // Peeks until something is started, then pops it with getNext, so a later call sees only
        // newer intents.
        waitFor(() -> shadowOf(slider).peekNextStartedActivity() != null);
        return shadowOf(slider).getNextStartedActivity();
    }

    private static View dialogView(int id) {
        // Always the most recent dialog, so after opening a second viewer the lookups hit its
        // dialog, not the first.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void theFavouriteToggleIsStoredAndTheStarFollows() throws IOException {
        ActivityImageSlider slider = open("2");
        ImageButton star = slider.findViewById(R.id.favorite);
        DBHelper db = new DBHelper(app);
        // Two passes: the first click adds wallpaper 2 to the favourites table and turns the star
        // red, and the second removes it and turns the star white.
        for (boolean favourite : new boolean[]{true, false}) {
            star.performClick();
            assertEquals(favourite, db.isFavoritesExist("2"));
            assertEquals(favourite ? R.drawable.ic_star_red : R.drawable.ic_star_white,
                    shadowOf(star.getDrawable()).getCreatedFromResId());
            // Spaces the two clicks two seconds apart on the main looper's clock.
            idle(Duration.ofSeconds(2));
        }
    }

    @Test
    public void theInfoDialogShowsTheFieldsAndOneChipPerTagAndHidesAnEmptyTagRow() throws IOException {
        ActivityImageSlider slider = open("1");
        slider.findViewById(R.id.info).performClick();
        // Runs the tasks already posted to the main looper, so the dialog exists before its views
        // are read.
        idle(Duration.ZERO);
        assertEquals("1", ((TextView) dialogView(R.id.itemid)).getText().toString());
        assertEquals("Nature", ((TextView) dialogView(R.id.txt_category_name)).getText().toString());
        assertEquals("720x1280", ((TextView) dialogView(R.id.txt_resolution)).getText().toString());
        // Size and views are checked against the viewer's own object rather than fixed values,
        // because views change as the viewer counts its view.
        assertEquals(slider.wallpaper.size, ((TextView) dialogView(R.id.txt_size)).getText().toString());
        assertEquals("image/jpeg", ((TextView) dialogView(R.id.txt_mime_type)).getText().toString());
        assertEquals(String.valueOf(slider.wallpaper.views), ((TextView) dialogView(R.id.txt_view_count)).getText().toString());
        assertEquals("14", ((TextView) dialogView(R.id.txt_download_count)).getText().toString());
        RecyclerView tags = (RecyclerView) dialogView(R.id.recycler_view_tags);
        // Wallpaper 1 has three tags, so three chips appear, with "green" at adapter position 1.
        assertEquals(3, tags.getAdapter().getItemCount());
        assertEquals("green", ((TextView) tags.findViewHolderForAdapterPosition(1).itemView).getText().toString());
        assertEquals(View.VISIBLE, dialogView(R.id.lyt_tags).getVisibility());

        // Wallpaper 8 has no tags, so its dialog hides the whole tag row.
        open("8").findViewById(R.id.info).performClick();
        idle(Duration.ZERO);
        assertEquals(View.GONE, dialogView(R.id.lyt_tags).getVisibility());
    }

    @Test
    public void homeLockAndBothReachTheWallpaperManagerWithTheirFlags() throws IOException {
        WallpaperManager manager = WallpaperManager.getInstance(app);
        // Each row pairs a dialog button with the flag whose wallpaper id should change. Both is
        // checked through FLAG_SYSTEM.
        int[][] options = {{R.id.Home, WallpaperManager.FLAG_SYSTEM}, {R.id.Lock, WallpaperManager.FLAG_LOCK},
                {R.id.Both, WallpaperManager.FLAG_SYSTEM}};
        ActivityImageSlider slider = ready("1");
        for (int[] option : options) {
            int before = manager.getWallpaperId(option[1]);
            slider.findViewById(R.id.setwall).performClick();
            dialogView(option[0]).performClick();
            // Setting runs off the main thread, so the test polls for a new wallpaper id rather
            // than asserting right away.
            waitFor(() -> manager.getWallpaperId(option[1]) != before);
            // With full screen off, the bitmap keeps the file's 720-pixel width, matching the
            // 720x1280 resolution shown for wallpaper 1.
            assertEquals(720, shadowOf(manager).getBitmap(option[1]).getWidth());
            // Advances three seconds so the success toast has been posted before it is read.
            idle(Duration.ofSeconds(3));
            assertEquals(app.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
        }
        // "both" leaves no separate lock-screen wallpaper
        assertEquals(-1, manager.getWallpaperId(WallpaperManager.FLAG_LOCK));

        // fitted to the screen: centre-cropped to the display's size
        new SharedPref(app).setIsIsFullScreen(true);
        // After Both the lock id is -1, so the wait below ends when this Lock set stores a new
        // lock wallpaper.
        slider.findViewById(R.id.setwall).performClick();
        dialogView(R.id.Lock).performClick();
        Point screen = new Point();
        slider.getWindowManager().getDefaultDisplay().getRealSize(screen);
        waitFor(() -> manager.getWallpaperId(WallpaperManager.FLAG_LOCK) != -1);
        assertEquals(screen.x, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
        // With FULL_SCREEN on, both sides of the lock bitmap match the display's real size.
        assertEquals(screen.y, shadowOf(manager).getBitmap(WallpaperManager.FLAG_LOCK).getHeight());
    }

    @Test
    public void theCropScreenOtherAppsAndAGifLiveWallpaperGetTheFile() throws IOException {
        ActivityImageSlider slider = ready("2");
        slider.findViewById(R.id.setwall).performClick();
        dialogView(R.id.crop).performClick();
        Intent crop = started(slider);
        // The crop screen gets a plain file path into the viewer's cache, not a content URI.
        assertEquals(slider.fileDirectory + "/ocean.png", crop.getStringExtra("WALLPAPER_IMAGE_URL"));
        ActivitySetAsWallpaper cropScreen = Robolectric.buildActivity(ActivitySetAsWallpaper.class, crop).setup().get();
        // Building the crop screen from that same intent shows the path is enough for it to set
        // the system wallpaper and finish.
        cropScreen.findViewById(R.id.btn_set_wallpaper).performClick();
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(cropScreen.isFinishing());

        idle(Duration.ofSeconds(2));
        slider.findViewById(R.id.setwall).performClick();
        dialogView(R.id.Otherapp).performClick();
        // createChooser wraps the real intent, which is read back from EXTRA_INTENT.
        Intent setAs = started(slider).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/png", setAs.getType());

        // an uploaded and a linked GIF
        for (String id : new String[]{"4", "12"}) {
            ActivityImageSlider gif = ready(id);
            idle(Duration.ofSeconds(2));
            gif.findViewById(R.id.setwall).performClick();
            Intent live = started(gif);
            assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, live.getAction());
            assertEquals(GifWallpaperService.class.getName(), ((ComponentName) live.getParcelableExtra(
                    WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        }
    }

    @Test
    public void aDownloadLandsInPicturesAndCountsTheDownload() throws IOException {
        ActivityImageSlider slider = ready("3");
        int before = slider.wallpaper.downloads;
        shadowOf(slider).clickMenuItem(R.id.downlaod);
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name) + "/sunset.jpg");
        // Polls until the copy in Pictures is the same size as the cached file, because the copy
        // is written on a background thread.
        waitFor(() -> saved.length() == new File(slider.fileDirectory, "sunset.jpg").length());
        // Advances five seconds so the saved toast has been shown before it is read.
        idle(Duration.ofSeconds(5));
        assertEquals(app.getString(R.string.snack_bar_saved), ShadowToast.getTextOfLatestToast());
        // The download count is also updated asynchronously on the server, hence the poll.
        waitFor(() -> downloads("3") == before + 1);
    }

    @Test
    public void shareSendsTheFileWithItsMimeTypeAndReloadFetchesItAgain() throws IOException {
        ActivityImageSlider slider = ready("2");
        File cached = new File(slider.fileDirectory, "ocean.png");
        byte[] original = FileUtils.readFileToByteArray(cached);
        shadowOf(slider).clickMenuItem(R.id.share);
        Intent send = started(slider).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the shared URI through the content resolver, proving the FileProvider serves the
        // very bytes that were cached.
        assertArrayEquals(original, IOUtils.toByteArray(app.getContentResolver().openInputStream(stream)));

        // Overwrites the cache with zeros of the same length, so only the contents differ. The
        // wait below can pass only after reload fetches and rewrites the file.
        FileUtils.writeByteArrayToFile(cached, new byte[original.length]);
        shadowOf(slider).clickMenuItem(R.id.reload);
        waitFor(() -> {
            try {
                return Arrays.equals(original, FileUtils.readFileToByteArray(cached));
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void aTapOpensTheFullScreenViewOfTheCachedFile() throws IOException {
        ActivityImageSlider slider = ready("1");
        slider.findViewById(R.id.img).performClick();
        Intent intent = started(slider);
        assertEquals(slider.fileDirectory + "/forest.jpg", intent.getStringExtra("fullscreen"));
        FullScreenImageView full = Robolectric.buildActivity(FullScreenImageView.class, intent).setup().get();
        waitFor(() -> ((ImageView) full.findViewById(R.id.full_screen_image)).getDrawable() != null);
    }

    private static String snackbar(ActivityImageSlider slider) {
        TextView text = slider.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void aCachedFileOutsideTheToleranceIsDeletedAndRetryFetchesItAgain() throws IOException {
        File cached = new File(app.getCacheDir(), app.getString(R.string.app_name) + "/cache/forest.jpg");
        // 200 * 1024 = 204800 bytes, well above the real forest.jpg, which the last assertion
        // bounds under 100 KiB. The viewer must reject and delete this file.
        FileUtils.writeByteArrayToFile(cached, new byte[200 * 1024]);
        ActivityImageSlider slider = open("1");
        waitFor(() -> snackbar(slider) != null);
        assertEquals(app.getString(R.string.msg_error), snackbar(slider));
        assertFalse(cached.exists());
        // The snackbar's retry action restarts the fetch, and this time the real file is cached.
        slider.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> slider.readySet);
        assertTrue(cached.length() < 100 * 1024);
    }

    @Test
    public void offlineTheOfflineMessageShowsAndSetAndShareWaitForTheFile() throws IOException {
        // Fetched before going offline, because building the launch intent needs the list from the
        // server.
        List<Wallpaper> items = posts();
        goOffline();
        server.setFailing(true);
        ActivityImageSlider slider = open(items, "5");
        waitFor(() -> snackbar(slider) != null);
        assertEquals(app.getString(R.string.msg_offline), snackbar(slider));

        slider.findViewById(R.id.setwall).performClick();
        // With no cached file, both set and share only toast msg_set. The toast reset between them
        // makes sure the second check sees a new toast.
        assertEquals(app.getString(R.string.msg_set), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        shadowOf(slider).clickMenuItem(R.id.share);
        assertEquals(app.getString(R.string.msg_set), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(slider).getNextStartedActivity());

        // The server is re-enabled only to read the count, which must equal the viewer's copy.
        server.setFailing(false);
        assertEquals(slider.wallpaper.views, views("5"));
    }

    @Test
    public void aDownloadCancelledByLeavingTheScreenStartsAgainOnReturn() throws IOException {
        CountDownLatch rest = new CountDownLatch(1);
        // Holds the upload/leaf.jpg response on the latch, so the download sits part way through
        // until it is released.
        server.stall("upload/leaf.jpg", rest, false);
        ActivityController<ActivityImageSlider> screen = screen(posts(), "11");
        File cached = new File(app.getCacheDir(), app.getString(R.string.app_name) + "/cache/leaf.jpg");
        // Waits for a partial file, so the pause below cancels a download already in progress.
        waitFor(() -> cached.length() > 0);
        screen.pause();
        // Released only after the pause, so the transfer ends under an already-cancelled task.
        rest.countDown();
        // the cancelled task stops and leaves no partial file
        waitFor(() -> !cached.exists());
        // Clears the stall so the resumed screen can fetch the whole file.
        server.reset();
        screen.resume();
        waitFor(() -> screen.get().readySet);
    }

    @Test
    public void aDownloadCutOffMidwayLeavesNoFileAndOffersTheRetry() throws IOException {
        // A zero-count latch never blocks. This test expects the transfer to end part way.
        server.stall("upload/bridge.jpg", new CountDownLatch(0), true);
        ActivityImageSlider slider = open("13");
        waitFor(() -> snackbar(slider) != null);
        assertEquals(app.getString(R.string.msg_error), snackbar(slider));
        // A download cut short leaves neither a file nor readySet, so set and share stay
        // unavailable until a retry.
        assertFalse(new File(slider.fileDirectory, "bridge.jpg").exists());
        assertFalse(slider.readySet);
    }
}
