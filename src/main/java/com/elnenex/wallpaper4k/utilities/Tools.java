package com.elnenex.wallpaper4k.utilities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.services.GifWallpaperService;
import com.google.android.gms.ads.AdRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Helpers shared by the screens: network state, theme, toasts, a plain GET, and handing a
 * wallpaper file to other apps (share, "set as", the GIF live wallpaper) or to Pictures.
 */
public class Tools {

    private static final String AUTHORITY = "com.elnenex.wallpaper4k.fileprovider";
    private final Context context;

    public Tools(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        return isConnect(context);
    }

    public static boolean isConnect(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Call before setContentView.
    public static void getTheme(Activity activity) {
        activity.setTheme(new SharedPref(activity).getIsDarkTheme() ? R.style.AppThemeDark : R.style.AppTheme);
    }

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // The body of a GET, or null on any failure (HTTP errors included). Not on the main thread.
    public static String getJSONString(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return IOUtils.toString(in, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    // ".../upload/abc.jpg" gives "abc.jpg"
    public static String createName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static byte[] getBytesFromFile(File file) throws IOException {
        return FileUtils.readFileToByteArray(file);
    }

    public static void shareImage(Activity activity, byte[] bytes, String name, String mime) throws IOException {
        Uri uri = save(activity, activity.getString(R.string.app_name) + File.separator + name, bytes);
        Intent intent = new Intent(Intent.ACTION_SEND).setType(mime).putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.title_share)));
    }

    public static void setWallpaperFromOtherApp(Activity activity, byte[] bytes, String name, String mime) throws IOException {
        Uri uri = save(activity, activity.getString(R.string.app_name) + File.separator + name, bytes);
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(uri, mime).putExtra("mimeType", mime)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(activity, Intent.createChooser(intent, activity.getString(R.string.title_set_as)));
    }

    /**
     * Saves the GIF as the one GifWallpaperService plays (outside the temp folder, so clearing the
     * cache keeps it) and opens the live-wallpaper preview. name and mime are not needed here.
     */
    public static void setGifWallpaper(Activity activity, byte[] bytes, String name, String mime) throws IOException {
        save(activity, GifWallpaperService.FILE_NAME, bytes);
        start(activity, new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(activity, GifWallpaperService.class)));
    }

    // Saves url as Pictures/<app_name>/<title><format> on a background thread.
    public static void downloadImageLegacy(Context context, String title, String url, String format) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name) + File.separator + title + format);
        new Thread(() -> {
            try {
                FileUtils.copyURLToFile(new URL(url), file, 15000, 30000);
            } catch (IOException e) {
                FileUtils.deleteQuietly(file);
            }
        }).start();
    }

    /**
     * Writes the bytes to getExternalFilesDir(Pictures)/path (the folder the FileProvider serves)
     * and returns the file's content URI.
     */
    private static Uri save(Activity activity, String path, byte[] bytes) throws IOException {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), path);
        FileUtils.writeByteArrayToFile(file, bytes);
        return FileProvider.getUriForFile(activity, AUTHORITY, file);
    }

    // Callers can be on a Glide worker thread.
    private static void start(Activity activity, Intent intent) {
        activity.runOnUiThread(() -> activity.startActivity(intent));
    }
}
