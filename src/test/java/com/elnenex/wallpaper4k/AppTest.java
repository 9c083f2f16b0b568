package com.elnenex.wallpaper4k;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.elnenex.wallpaper4k.server.WallpaperServer;
import com.elnenex.wallpaper4k.utilities.Config;
import com.elnenex.wallpaper4k.utilities.Constant;

import hk.ids.gws.android.sclick.SClick;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the stand-in server on this machine (started before the app reads its
 * address), Config's start values restored before each test, and waiting for the app's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final Map<Field, Object> CONFIG = new HashMap<>();
    protected static final WallpaperServer server = start();

    private static WallpaperServer start() {
        try {
            WallpaperServer server = WallpaperServer.start();
            for (Field field : Config.class.getFields()) {
                if (!Modifier.isFinal(field.getModifiers())) CONFIG.put(field, field.get(null));
            }
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void restoreStatics() throws Exception {
        for (Map.Entry<Field, Object> entry : CONFIG.entrySet()) entry.getKey().set(null, entry.getValue());
        Constant.PURCHASED = false;
        // Kept across tests while each test has a new clock and new folders: SClick's last clicks
        // and FileProvider's roots.
        clear(SClick.class, "lastAccepted");
        clear(FileProvider.class, "sCache");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.reset();
        Glide.tearDown();
    }

    /** Runs the main looper until the condition holds, while the app's threads do their work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void goOffline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
