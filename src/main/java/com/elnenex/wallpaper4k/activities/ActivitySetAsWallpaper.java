package com.elnenex.wallpaper4k.activities;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.utilities.Tools;

import java.io.File;
import java.io.IOException;

/**
 * Crop screen: shows the file at extra "WALLPAPER_IMAGE_URL" centre-cropped over the whole
 * screen, and sets exactly the part shown as the home and lock wallpaper.
 */
public class ActivitySetAsWallpaper extends AppCompatActivity {

    ImageView image;
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        // The window reaches under the system bars, so the view has the screen's shape.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_set_as_wallpaper);

        image = findViewById(R.id.wallpaper_image);
        path = getIntent().getStringExtra("WALLPAPER_IMAGE_URL");
        // Glide shows a view-sized copy; the full file is decoded only when setting.
        if (path != null) {
            Glide.with(this).load(new File(path)).into(image);
        }
        findViewById(R.id.btn_set_wallpaper).setOnClickListener(v -> setWallpaper());
    }

    private void setWallpaper() {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Tools.toastMessage(this, getString(R.string.msg_failed));
            return;
        }
        try {
            WallpaperManager.getInstance(this).setBitmap(bitmap, visibleRect(bitmap), true);
            Tools.toastMessage(this, getString(R.string.msg_success));
            finish();
        } catch (IOException e) {
            Tools.toastMessage(this, getString(R.string.msg_failed));
        }
    }

    /**
     * The part of the bitmap that centerCrop shows in the view, in bitmap pixels: e.g. a
     * 2000x1000 bitmap in a 500x1000 view shows x 750..1250. Before layout it is the whole bitmap.
     */
    private Rect visibleRect(Bitmap bitmap) {
        int w = image.getWidth(), h = image.getHeight(), bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (w == 0 || h == 0) return new Rect(0, 0, bw, bh);
        float scale = Math.max((float) w / bw, (float) h / bh);
        int cw = Math.min(bw, Math.round(w / scale)), ch = Math.min(bh, Math.round(h / scale));
        int left = (bw - cw) / 2, top = (bh - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }
}
