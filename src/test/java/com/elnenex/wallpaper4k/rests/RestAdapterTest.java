/*
 * Checks the Retrofit API from RestAdapter.createAPI() end to end. An asynchronous getWallpapers
 * call for page 2 of 5, ordered by view count, must deliver its callback on the main looper's
 * thread with the parsed body. Both callbacks record the thread, so waitFor also ends on a failure
 * and the body assertions then fail.
 */
package com.elnenex.wallpaper4k.rests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.elnenex.wallpaper4k.AppTest;
import com.elnenex.wallpaper4k.callbacks.CallbackWallpaper;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestAdapterTest extends AppTest {

    @Test
    public void theServersListReachesTheCallbackOnTheMainThread() {
        // AtomicReference carries values out of the anonymous callback, which can capture only
        // effectively final locals.
        AtomicReference<CallbackWallpaper> body = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        RestAdapter.createAPI().getWallpapers(2, 5, "g.image_extension != 'all'", "ORDER BY g.view_count DESC")
                .enqueue(new Callback<CallbackWallpaper>() {
                    @Override
                    public void onResponse(Call<CallbackWallpaper> call, Response<CallbackWallpaper> response) {
                        thread.set(Thread.currentThread());
                        body.set(response.body());
                    }

                    @Override
                    public void onFailure(Call<CallbackWallpaper> call, Throwable t) {
                        thread.set(Thread.currentThread());
                    }
                });
        waitFor(() -> thread.get() != null);
        // Retrofit on Android posts enqueue callbacks to the main thread, and this assertion pins
        // that down.
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals("ok", body.get().status);
        assertEquals(20, body.get().count_total);
        assertEquals(5, body.get().posts.size());
        // page 2 of five, most viewed first
        String[] ids = {"18", "4", "10", "2", "17"};
        // Page 2 at 5 per page is items 6 to 10 of the view-count order.
        for (int i = 0; i < 5; i++) assertEquals(ids[i], body.get().posts.get(i).image_id);
        assertEquals(true, body.get().posts.get(0).views > body.get().posts.get(4).views);
    }
}
