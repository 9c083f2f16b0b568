/*
 * Displays a local wallpaper file with the status bar hidden by FLAG_FULLSCREEN. Glide decodes the
 * file at the given path from disk into the single ImageView of the layout.
 */
package com.elnenex.wallpaper4k.activities;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.utilities.Tools;

import java.io.File;

/**
 * Shows the cached wallpaper file (extra "fullscreen", a file path) over the whole screen.
 */
public class FullScreenImageView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image_view);

        ImageView image = findViewById(R.id.full_screen_image);
        String path = getIntent().getStringExtra("fullscreen");
        // Without the extra, nothing is loaded and the view stays empty.
        if (path != null) {
            Glide.with(this).load(new File(path)).into(image);
        }
    }
}
