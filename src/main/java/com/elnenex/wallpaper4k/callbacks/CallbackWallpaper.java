package com.elnenex.wallpaper4k.callbacks;

import com.elnenex.wallpaper4k.models.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the wallpaper list as the server returns it.
 */
public class CallbackWallpaper {
    public String status;
    public int count_total;
    public List<Wallpaper> posts = new ArrayList<>();
}
