package com.elnenex.wallpaper4k.models;

import java.io.Serializable;

/**
 * One wallpaper, as Gson reads it from the server's JSON and DBHelper stores it.
 */
public class Wallpaper implements Serializable {
    public String image_id;
    public String category_name;
    public String resolution;
    // like "850 KB" or "1.5 MB"
    public String size;
    public String mime;
    public int views;
    public int downloads;
    // comma-separated
    public String tags;
    // "upload" or "url"
    public String type;
    // like "upload/name.jpg"
    public String image_upload;
    public String image_url;
}
