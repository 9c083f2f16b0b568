/*
 * Plays one wallpaper as a video. The item is picked by position from a serialized list in the
 * intent's bundle, its address is either its own URL or a path under BASE_URL, and a VideoView
 * streams it with a MediaController for the play controls.
 */
package com.elnenex.wallpaper4k.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.models.Wallpaper;
import com.elnenex.wallpaper4k.utilities.Constant;

import java.util.List;

/**
 * Plays a video item of a list, passed as the list and its position.
 */
public class ActivityVideo extends AppCompatActivity {
    Wallpaper wallpaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        int position = getIntent().getIntExtra("POSITION_ID", 0);
        List<Wallpaper> items = (List<Wallpaper>) getIntent().getBundleExtra("key.BUNDLE").getSerializable("key.ARRAY_LIST");
        wallpaper = items.get(position);

        // Items of type url keep their full address; any other type appends its path to BASE_URL,
        // e.g. upload/my clip.mp4, whose space becomes %20 before parsing.
        String url = wallpaper.type.equals("url") ? wallpaper.image_url : Constant.BASE_URL + wallpaper.image_upload;
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(url.replace(" ", "%20")));
        videoView.start();
    }
}
