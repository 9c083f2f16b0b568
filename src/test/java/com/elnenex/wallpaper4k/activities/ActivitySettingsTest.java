/*
 * Robolectric tests of ActivitySettings: one drives its three switches and the clear-cache button
 * against SharedPref, OneSignal and both cache folders, and the other checks the static size
 * formatter and the recursive folder sizer. open() builds a fresh activity. Anything written to
 * SharedPref or the caches before that call is what the activity shows when it starts.
 */
package com.elnenex.wallpaper4k.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elnenex.wallpaper4k.AppTest;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.utilities.SharedPref;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.onesignal.OneSignal;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

public class ActivitySettingsTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the whole create, start and resume sequence, so the switches and the cache-size
     * text are already filled when the test reads them.
     */
    private ActivitySettings open() {
        return Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    @Test
    public void theSwitchesShowAndStoreTheSettingsAndClearCacheEmptiesTheCache() throws IOException {
        SharedPref pref = new SharedPref(app);
        pref.setIsIsFullScreen(true);
        // The file sits one folder down so the clear has to reach subfolders. Its 2048 bytes plus
        // the 1024 in the external cache give the 3 KB expected below.
        File cached = new File(app.getCacheDir(), "a/b.bin");
        FileUtils.writeByteArrayToFile(cached, new byte[2048]);
        FileUtils.writeByteArrayToFile(new File(app.getExternalCacheDir(), "c.bin"), new byte[1024]);
        ActivitySettings settings = open();
        SwitchMaterial notification = settings.findViewById(R.id.switch_notif);
        SwitchMaterial fullScreen = settings.findViewById(R.id.switch_full_screen);
        SwitchMaterial theme = settings.findViewById(R.id.switch_theme);
        TextView size = settings.findViewById(R.id.txt_cache_size);
        // Full screen is on only because of the setter call above. Notification on and theme off
        // are what the activity shows when those settings were never written.
        assertTrue(notification.isChecked());
        assertTrue(fullScreen.isChecked());
        assertFalse(theme.isChecked());
        assertEquals("3 KB", size.getText().toString());

        notification.performClick();
        fullScreen.performClick();
        assertFalse(pref.getIsNotification());
        // Turning notifications off is expected to clear the static OneSignal.subscribed flag as
        // well as the stored one.
        assertFalse(OneSignal.subscribed);
        assertFalse(pref.getIsFullScreen());

        theme.performClick();
        assertTrue(pref.getIsDarkTheme());
        Intent main = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The flag is tested by bit mask because the restart intent may carry other flags besides
        // FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        settings.findViewById(R.id.btn_clear_cache).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The files are expected gone once queued work runs, but the size text and the toast only
        // after three more seconds. The screen update therefore follows the deletion after a
        // delay.
        idle(Duration.ZERO);
        assertFalse(cached.exists());
        idle(Duration.ofSeconds(3));
        assertEquals("0 Bytes", size.getText().toString());
        assertEquals(app.getString(R.string.msg_cache_cleared), ShadowToast.getTextOfLatestToast());
        // A zero sum over both folders shows that the external cache is cleared too.
        assertEquals(0, settings.getDirSize(app.getCacheDir()) + settings.getDirSize(app.getExternalCacheDir()));
    }

    @Test
    public void sizesAreReadableAndFolderSizesAddUpNestedFiles() throws IOException {
        // Worked cases: 1536 / 1024 = 1.5 KB, and 2400000 / 1048576 ≈ 2.29, shown to one decimal
        // as 2.3 MB. Below 1024 the count stays in Bytes.
        assertEquals("0 Bytes", ActivitySettings.readableFileSize(0));
        assertEquals("500 Bytes", ActivitySettings.readableFileSize(500));
        assertEquals("1.5 KB", ActivitySettings.readableFileSize(1536));
        assertEquals("2.3 MB", ActivitySettings.readableFileSize(2400000));

        File dir = new File(app.getFilesDir(), "sized");
        FileUtils.writeByteArrayToFile(new File(dir, "one.bin"), new byte[100]);
        FileUtils.writeByteArrayToFile(new File(dir, "in/two.bin"), new byte[200]);
        FileUtils.writeByteArrayToFile(new File(dir, "in/deeper/three.bin"), new byte[300]);
        ActivitySettings settings = open();
        // 100 + 200 + 300 = 600, so files two levels down are counted. A missing folder and a null
        // argument both give 0 rather than throwing.
        assertEquals(600, settings.getDirSize(dir));
        assertEquals(0, settings.getDirSize(new File(dir, "missing")));
        assertEquals(0, settings.getDirSize(null));
    }
}
