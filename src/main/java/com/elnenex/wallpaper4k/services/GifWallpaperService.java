/*
 * Runs a live wallpaper that decodes a GIF from the app's external Pictures folder with
 * android.graphics.Movie and redraws it on the main thread through a Handler. Each time the
 * wallpaper becomes visible, the file is reloaded and the clock restarted, so a newly saved GIF is
 * picked up; hiding, surface loss and engine destruction remove any queued redraw. The frame comes
 * from the elapsed time modulo the GIF's duration and is scaled to cover the surface, centred. A
 * still or missing image is drawn once and not rescheduled.
 */
package com.elnenex.wallpaper4k.services;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

/**
 * Live wallpaper that plays the GIF Tools.setGifWallpaper saved, scaled to cover the screen.
 */
public class GifWallpaperService extends WallpaperService {

    // Under getExternalFilesDir(Pictures), beside the temp folder rather than in it.
    public static final String FILE_NAME = "gif_wallpaper.gif";

    @Override
    public Engine onCreateEngine() {
        return new GifEngine();
    }

    class GifEngine extends Engine {
        /**
         * Every redraw is posted, and every pending one removed, through this main-looper handler.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * One shared Runnable, so removeCallbacks cancels exactly the redraw that was posted.
         */
        private final Runnable drawer = this::draw;
        private Movie movie;
        private long start;
        private boolean visible;

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Clearing first means a show after a hide never leaves two redraw chains running.
            handler.removeCallbacks(drawer);
            if (visible) {
                // Reloading on each show picks up a replaced file and restarts playback from the
                // first frame.
                load();
                draw();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The size changed, so the frame is redrawn at once with the new scale rather than at
            // the next tick.
            handler.removeCallbacks(drawer);
            if (visible) draw();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // With visible false, draw() posts no further frames until the next show.
            visible = false;
            handler.removeCallbacks(drawer);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawer);
        }

        private void load() {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), FILE_NAME);
            // A missing file or a failed decode leaves movie null, and draw() then fills the
            // surface with black only.
            movie = file.exists() ? Movie.decodeFile(file.getPath()) : null;
            start = SystemClock.uptimeMillis();
        }

        // Draws the current frame centre-cropped, then the next one ~25 times a second.
        private void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas == null) return;
                canvas.drawColor(Color.BLACK);
                if (movie != null && movie.width() > 0 && movie.height() > 0) {
                    int duration = movie.duration();
                    // Elapsed time wraps at the GIF's length: for a 1000 ms GIF, 2350 ms after
                    // load shows the frame at 350 ms. A zero duration pins the time at 0.
                    movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
                    // The larger ratio fills both sides and crops the other: a 500x250 GIF on a
                    // 1080x1920 surface gives max(2.16, 7.68) = 7.68, so it is 3840 wide.
                    float scale = Math.max((float) canvas.getWidth() / movie.width(), (float) canvas.getHeight() / movie.height());
                    canvas.save();
                    // Shifting by half the overflow centres the frame; in that example x moves by
                    // (1080 - 3840) / 2 = -1380.
                    canvas.translate((canvas.getWidth() - movie.width() * scale) / 2, (canvas.getHeight() - movie.height() * scale) / 2);
                    canvas.scale(scale, scale);
                    movie.draw(canvas, 0, 0);
                    canvas.restore();
                }
            } finally {
                // In finally, so the canvas is posted back even when drawing throws and the
                // surface is not left locked.
                if (canvas != null) holder.unlockCanvasAndPost(canvas);
            }
            // The next frame is queued only while visible and only for a GIF with a positive
            // duration.
            if (visible && movie != null && movie.duration() > 0) handler.postDelayed(drawer, 40);
        }
    }
}
