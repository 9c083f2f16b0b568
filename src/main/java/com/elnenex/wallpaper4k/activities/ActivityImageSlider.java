/*
 * Shows one wallpaper chosen from a list passed in the launching intent, and lets the user
 * favorite, inspect, share, download or apply it. Loading is a callback chain: LoadThumb fetches
 * the thumbnail (upload type only), LoadBlur then fetches a blurred background, and loadWallpaper
 * then either reuses a cached copy that passes a size check or starts DownloadFileFromURL. Either
 * path ends in setWallpapertoImageview, which shows the file and sets readySet. The fields
 * fileDirectory and fileName together name the cached image that every later action reads, and
 * readySet gates the actions that need it. Each set or download ends with an interstitial step
 * chosen by Config.AD_TYPE; the typeInterstitial flag picks the message that goes with it.
 */
package com.elnenex.wallpaper4k.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;
import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

import android.app.WallpaperManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.PinkiePie;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.adapters.AdapterTags;
import com.elnenex.wallpaper4k.models.Wallpaper;
import com.elnenex.wallpaper4k.utilities.Ads;
import com.elnenex.wallpaper4k.utilities.Config;
import com.elnenex.wallpaper4k.utilities.Constant;
import com.elnenex.wallpaper4k.utilities.DBHelper;
import com.elnenex.wallpaper4k.utilities.SharedPref;
import com.elnenex.wallpaper4k.utilities.Tools;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import hk.ids.gws.android.sclick.SClick;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityImageSlider extends AppCompatActivity {

    DBHelper dbHelper;
    ImageButton btn_favorite, info, close, set_wallpaper;
    ImageView blur_image;
    ImageView image_slider_thumb, image_wallpaper;
    CoordinatorLayout container;
    ArrayList<String> arrayListTags;
    TextView valueSize, valueDownload, valueResolution;
    SwipeRefreshLayout lyt_spinner;
    /**
     * Folder of the cached image, assigned by loadWallpaper; every read of the cached file joins
     * it with fileName as fileDirectory + "/" + fileName.
     */
    public String fileDirectory = "";
    /**
     * Last path segment of the current image address, assigned by loadWallpaper and used as the
     * cache file name and by the download task's output stream.
     */
    public String fileName = "";
    /**
     * The cached image file, assigned only in loadWallpaper; the reload menu item and
     * DownloadFileFromURL.onPostExecute test whether it exists.
     */
    File fileWallpaper;
    /**
     * Index into items taken from the "POSITION_ID" extra, 0 when the extra is absent.
     */
    int position;
    Tools tools;
    Ads ads;
    Wallpaper wallpaper;
    /**
     * Becomes true only in setWallpapertoImageview, once the cached file is on screen. The set,
     * share and full-screen actions check it and show msg_set or do nothing while it is false.
     * Nothing in this class sets it back to false.
     */
    Boolean readySet = false;
    AdapterTags adapterTags;
    /**
     * Holds the last DownloadFileFromURL started by loadWallpaper, so checkStatusTask can cancel
     * it and onResume can tell that it was cancelled.
     */
    private AsyncTask mTask;
    public SharedPref sharedPref;
    /**
     * The full list passed in the bundle; only the entry at position is used, and it replaces the
     * object read from "key.EXTRA_OBJC".
     */
    List<Wallpaper> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_image_slider);

        // The list must arrive under "key.ARRAY_LIST" inside the "key.BUNDLE" extra, and position
        // must be a valid index into it. The final value of wallpaper is the list entry, not the
        // separate serializable extra read just before.
        position = getIntent().getIntExtra("POSITION_ID", 0);
        wallpaper = (Wallpaper) getIntent().getSerializableExtra("key.EXTRA_OBJC");

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("key.BUNDLE");
        items = (List<Wallpaper>) bundle.getSerializable("key.ARRAY_LIST");
        wallpaper = items.get(position);

        blur_image = findViewById(R.id.blur_image);
        image_slider_thumb = findViewById(R.id.imgThumb);
        image_wallpaper = findViewById(R.id.img);
        lyt_spinner = findViewById(R.id.refreshwallpaper);
        // The refresh layout serves only as a spinner; disabling it blocks the pull gesture while
        // setRefreshing(true) can still show the indicator.
        lyt_spinner.setEnabled(false);
        container = findViewById(R.id.container);
        tools = new Tools(this);
        ads = new Ads(this);

        // Starts the asynchronous thumbnail, blur and wallpaper chain; the spinner it turns on
        // stays until the cached image is shown or a load fails.
        LoadThumb();

        btn_favorite = findViewById(R.id.favorite);
        info = findViewById(R.id.info);
        valueSize = findViewById(R.id.size);
        valueDownload = findViewById(R.id.downloads);
        valueResolution = findViewById(R.id.resolution);
        close = findViewById(R.id.close);
        set_wallpaper = findViewById(R.id.setwall);

        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);

        sharedPref = new SharedPref(this);
        dbHelper = new DBHelper(this);

        // Wires the click listeners for the favorite, set, info and image views; the views must
        // already be found above, so this call comes after the findViewById lines.
        loadViewed(position);
        // Fills the summary texts, the favorite icon and the tag adapter; it needs tools and
        // dbHelper, which are created above.
        FirstFavAndValue();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The initialization callback is empty, so nothing in this screen waits for it to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The download source depends on wallpaper.type: "url" entries hold a full address in
        // image_url, while all other entries are joined to Constant.BASE_URL from image_upload.
        switch (item.getItemId()) {
            case R.id.downlaod:
                if (wallpaper.type.equals("url")) {
                    downloadWallpaper(wallpaper.image_url);
                } else {
                    downloadWallpaper(Constant.BASE_URL + wallpaper.image_upload);
                }
                return true;
            // Deleting the cached file makes the next loadWallpaper call miss the cache and start
            // a new download. If the file is missing, or fileWallpaper is still null so the
            // exception is caught, nothing happens.
            case R.id.reload:
                try {
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();
                        loadWallpaper();
                    }
                } catch (Exception e) {
                }
                return true;
            // Share needs the image loaded (readySet) and a network. Only the types "upload" and
            // "url" are handled, so any other type does nothing here.
            case R.id.share:
                if (readySet) {
                    if (tools.isNetworkAvailable()) {
                        if (wallpaper.type.equals("upload")) {
                            shareWallpaper(Constant.BASE_URL + wallpaper.image_upload);
                        } else if (wallpaper.type.equals("url")) {
                            shareWallpaper(wallpaper.image_url);
                        }
                    } else {
                        Tools.toastMessage(this, getResources().getString(R.string.alert_share));
                    }
                } else {
                    Tools.toastMessage(this, getResources().getString(R.string.msg_set));
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the load chain. For "upload" entries the thumbnail path comes from the second segment
     * of image_upload, e.g. "upload/sky 1.jpg" gives "upload/thumbs/sky 1.jpg", sent as
     * "upload/thumbs/sky%201.jpg". Other types skip the thumbnail and go straight to the blur
     * step.
     */
    private void LoadThumb() {
        // Turned off again by loadWallpaper on a cache hit or by
        // DownloadFileFromURL.onPostExecute.
        lyt_spinner.setRefreshing(true);
        if (wallpaper.type.equals("upload")) {
            String path = "upload/thumbs/" + wallpaper.image_upload.split("/")[1];
            Glide.with(this).load(Constant.BASE_URL + path.replace(" ", "%20"))
            .transition(withCrossFade())
            .addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // A failed thumbnail stops the chain and shows the retry snackbar; retry calls
                    // LoadThumb, so the whole chain starts over.
                    isOffline();
                    // Returning false lets Glide still handle the failure on the target as usual.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Success moves the chain on to the blurred background; the thumbnail itself
                    // stays in image_slider_thumb.
                    LoadBlur();
                    return false;
                }
            })
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .placeholder(R.drawable.ic_transparent)
            .into(image_slider_thumb);
        } else {
            LoadBlur();
        }
    }

    /**
     * Loads the blurred background. "url" entries blur the full image at image_url, and other
     * entries blur their thumbnail under upload/thumbs. Success continues to loadWallpaper, and
     * failure shows the retry snackbar.
     */
    private void LoadBlur() {
        String url;
        if (wallpaper.type.equals("url")) {
            url = wallpaper.image_url;
        } else {
            String path = "upload/thumbs/" + wallpaper.image_upload.split("/")[1];
            url = Constant.BASE_URL + path;
        }

        // Spaces are encoded as %20 only here, so the upload path built above can still contain
        // raw spaces.
        Glide.with(this).load(url.replace(" ", "%20"))
                .transition(withCrossFade())
                .apply(bitmapTransform(new BlurTransformation(25, 3)))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        isOffline();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The full image is fetched only after the blur succeeds, so a blur
                        // failure leaves the screen at the retry snackbar without downloading.
                        loadWallpaper();
                        return false;
                    }
                })
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.drawable.ic_transparent)
        .into(blur_image);
    }

    /**
     * Finds or fetches the full image. Below Android 11 it first needs WRITE_EXTERNAL_STORAGE;
     * without it, verifyPermissions asks and this returns, and onRequestPermissionsResult restarts
     * the chain once the permission is granted.
     */
    public void loadWallpaper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getCacheDir();
        // The cache folder is <cacheDir>/<app_name>/cache, created on first use by mkdirs.
        File file = new File(directory, getApplicationContext().getString(R.string.app_name) + File.separator + "cache");
        fileDirectory = file.toString();
        if (!file.exists())
            file.mkdirs();

        if (wallpaper.type.equals("url")) {
            String address_url = wallpaper.image_url;
            fileName = address_url.substring(address_url.lastIndexOf('/') + 1, address_url.length());
            fileWallpaper = new File(fileDirectory + "/" + fileName);
            if (!fileWallpaper.exists()) {
                mTask = new DownloadFileFromURL().execute(address_url);
            } else {
                // wallpaper.size is read as "<number> <unit>". "KB" keeps the number, and any
                // other unit is taken as MB and multiplied by 1024, so "2.5 MB" gives 2560. A size
                // without a space makes size_dimen[1] throw.
                Double size_image = 0.0;
                String[] size_dimen = wallpaper.size.split(" ");
                if (size_dimen[1].equals("KB")) {
                    size_image = Double.parseDouble(size_dimen[0]);
                } else {
                    size_image = Double.parseDouble(size_dimen[0]) * 1024;
                }

                // length() / 1024 is long division, so the KB count is truncated before the
                // widening to double, e.g. 2,621,000 bytes gives 2559.
                double file_length = fileWallpaper.length() / 1024;
                // A cached file counts as complete within 10 KB of the listed size: for 2560 KB
                // anything from 2550 to 2570 passes, so 2559 does.
                boolean checkImage = file_length >= size_image - 10 && file_length <= size_image + 10;
                if (checkImage) {
                    // Cache hit: no download runs, so the spinner is stopped here instead of in
                    // onPostExecute.
                    lyt_spinner.setRefreshing(false);
                    setWallpapertoImageview();
                } else {
                    try {
                        if (fileWallpaper.exists()) {
                            // A cached file outside the size window is deleted, and the retry
                            // snackbar's LoadThumb then reaches the download branch because the
                            // file is gone.
                            fileWallpaper.delete();
                            isOffline();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else {
            // Upload entries use the same cache and size rules, with the address built as
            // Constant.BASE_URL + image_upload.
            String address_local = Constant.BASE_URL + wallpaper.image_upload;
            fileName = address_local.substring(address_local.lastIndexOf('/') + 1, address_local.length());
            fileWallpaper = new File(fileDirectory + "/" + fileName);
            if (!fileWallpaper.exists()) {
                mTask = new DownloadFileFromURL().execute(address_local);
            } else {
                Double size_image = 0.0;
                String[] size_dimen = wallpaper.size.split(" ");
                if (size_dimen[1].equals("KB")) {
                    size_image = Double.parseDouble(size_dimen[0]);
                } else {
                    size_image = Double.parseDouble(size_dimen[0]) * 1024;
                }

                double file_length = fileWallpaper.length() / 1024;
                if (file_length >= size_image - 10 && file_length <= size_image + 10) {
                    lyt_spinner.setRefreshing(false);
                    setWallpapertoImageview();
                } else {
                    try {
                        if (fileWallpaper.exists()) {
                            fileWallpaper.delete();
                            isOffline();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * The last step of the load chain: it shows the cached file, starts the banner and
     * interstitial loading, and only then sets readySet so that actions can use the file.
     */
    public void setWallpapertoImageview() {
        // Uri.parse(...).getPath() on a plain path gives back the same path, so this loads the
        // cached file.
        Glide.with(this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(image_wallpaper);
        ads.loadBanner(Config.BANNER_ON_IMAGE_SLIDER);
        LoadInterstitial();
        readySet = true;
    }

    /**
     * Registers the click handlers for the favorite, set wallpaper, info and full-image views.
     */
    private void loadViewed(int position) {
        //set favorite button
        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favorite and set wallpaper handlers pass the same key and 1000 to
                // SClick.check, and a false result ends the click without any action.
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                // Adds or removes the favorite by image_id, then favToggle reads the database
                // again so the icon shows the stored state.
                if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
                    dbHelper.deleteFavorites(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_removed));
                } else {
                    dbHelper.addOneFavorite(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_added));
                }
                favToggle(wallpaper);
            }
        });

        //set wallpaper if image downloaded
        set_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                // Below Android 11 the permission must be granted first; the request made here
                // does not repeat this click after it is granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
                    return;
                }
                // Routing: GIFs go to setGif; on Android 7.0 and later other images open the home,
                // lock, both or crop dialog, which needs the WallpaperManager target flags added
                // in that release; older versions apply directly with setWallpaper.
                if (readySet) {
                    if (wallpaper.type.equals("url")) {
                        // For "url" wallpapers the GIF test looks at image_url, the address passed on.
                        if (wallpaper.image_url.endsWith(".gif")) {
                            setGif(wallpaper.image_url);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper(wallpaper.image_url);
                            } else {
                                setWallpaper(wallpaper.image_url);
                            }
                        }
                    } else {
                        // Upload entries test image_upload for the GIF extension and pass the
                        // address joined to Constant.BASE_URL.
                        if (wallpaper.image_upload.endsWith(".gif")) {
                            setGif(Constant.BASE_URL + wallpaper.image_upload);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper(Constant.BASE_URL + wallpaper.image_upload);
                            } else {
                                setWallpaper(Constant.BASE_URL + wallpaper.image_upload);
                            }
                        }
                    }
                } else {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_set));
                }
            }
        });

        //show dialog wallpaper info
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click inflates a new dialog and fills it from the current wallpaper.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImageSlider.this);
                View view = getLayoutInflater().inflate(R.layout.display_item_info, null);
                builder.setView(view);

                final AlertDialog alert = builder.show();
                // A transparent window background lets the inflated layout draw its own shape
                // instead of the default dialog panel.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView itemId, categoryName, resolution, valueSize, mimeType, viewCount, downloadCount;
                LinearLayout lyt_tags;
                RecyclerView recycler_view_tags;

                itemId = view.findViewById(R.id.itemid);
                categoryName = view.findViewById(R.id.txt_category_name);
                resolution = view.findViewById(R.id.txt_resolution);
                valueSize = view.findViewById(R.id.txt_size);
                mimeType = view.findViewById(R.id.txt_mime_type);
                viewCount = view.findViewById(R.id.txt_view_count);
                downloadCount = view.findViewById(R.id.txt_download_count);
                lyt_tags = view.findViewById(R.id.lyt_tags);
                recycler_view_tags = view.findViewById(R.id.recycler_view_tags);
                ChipsLayoutManager chipsLayoutManager_Tags = ChipsLayoutManager.newBuilder(getApplicationContext()).setOrientation(ChipsLayoutManager.HORIZONTAL).build();
                // The decoration goes onto a RecyclerView that was just inflated, so the spacing
                // does not build up across repeated clicks.
                recycler_view_tags.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chips_space), getResources().getDimensionPixelOffset(R.dimen.chips_space)));
                recycler_view_tags.setLayoutManager(chipsLayoutManager_Tags);

                itemId.setText(wallpaper.image_id);
                categoryName.setText(wallpaper.category_name);
                resolution.setText(wallpaper.resolution);
                valueSize.setText(wallpaper.size);
                mimeType.setText(wallpaper.mime);
                viewCount.setText(String.valueOf(wallpaper.views));
                downloadCount.setText(String.valueOf(wallpaper.downloads));
                // adapterTags is built in FirstFavAndValue, which runs in onCreate before this
                // listener can fire.
                recycler_view_tags.setAdapter(adapterTags);

                // An empty tags string still splits into one empty entry in the adapter, so the
                // whole tag section is hidden in that case.
                if (wallpaper.tags.equals("")) {
                    lyt_tags.setVisibility(View.GONE);
                } else {
                    lyt_tags.setVisibility(View.VISIBLE);
                }
            }
        });

        // Opens the cached file full screen, but only after readySet, because the path only exists
        // once the load chain has finished.
        image_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readySet) {
                    Intent intent = new Intent(getApplicationContext(), FullScreenImageView.class);
                    intent.putExtra("fullscreen", fileDirectory + "/" + fileName);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Reports a failed load: msg_offline when no network is found, msg_error otherwise. The
     * snackbar stays up until the retry action is tapped, which restarts the chain from LoadThumb.
     */
    private void isOffline() {
        String message;
        if (!tools.isNetworkAvailable()) {
            message = getResources().getString(R.string.msg_offline);
        } else {
            message = getResources().getString(R.string.msg_error);
        }

        Snackbar snackbar = Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(getResources().getColor(R.color.extraGrey));
        snackbar.setActionTextColor(getResources().getColor(R.color.light));
        snackbar.setAction(getResources().getString(R.string.option_retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadThumb();
            }
        });
        snackbar.show();
    }

    // ***************************************
    // region ADS
    // ***************************************

    private InterstitialAd adMobInterstitialAd;
    /**
     * Ad objects for the SDKs this screen supports; only the one that matches Config.AD_TYPE is
     * created or used.
     */
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private MaxInterstitialAd maxInterstitialAd;
    private AdView adView;
    private StartAppAd startAppAd;
    /**
     * Set to true only by downloadWallpaper just before an ad step. The ad paths read it to choose
     * snack_bar_saved after a download over msg_success after a set, and several of them reset it
     * to false.
     */
    Boolean typeInterstitial = false;
    /**
     * Counts AppLovin load failures in a row for the retry delay, and returns to 0 after a
     * successful load.
     */
    private int retryAttempt;

    /**
     * Runs only when Config.INTERSTITIAL_ON_IMAGE_SLIDER is set, Config.AD_STATUS is "on" and the
     * purchase flag is off. "startapp" only creates the StartAppAd here, and types other than the
     * three named take no action in this method.
     */
    public void LoadInterstitial() {
        if (Config.INTERSTITIAL_ON_IMAGE_SLIDER) {
            if (Config.AD_STATUS.equals("on") && !Constant.PURCHASED) {
                if (Config.AD_TYPE.equals("admob")) {
                    PinkiePie.DianePie();
                } else if (Config.AD_TYPE.equals("applovin")) {
                    loadInterstitialAdApplovin();
                } else if (Config.AD_TYPE.equals("startapp")) {
                    startAppAd = new StartAppAd(this);
                }
            }
        }
    }

    /**
     * Builds the AdMob load callback that stores the loaded ad and handles its full-screen events;
     * the load itself goes through the PinkiePie.DianePie call at the end.
     */
    private void loadInterstitialAd() {
        String adUnitId = Config.ADMOB_INTERSTITIAL_UNIT_ID;
        Tools.getAdRequest(this);

        InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // showInterstitialAd reads this reference to choose between the ad call and the
                // plain toast.
                adMobInterstitialAd = interstitialAd;
                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Interstitial", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the reference once the ad shows sends later show attempts to
                        // the toast until a new ad is stored by onAdLoaded.
                        adMobInterstitialAd = null;
                        Log.d("Interstitial", "The ad was shown.");
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After a download, dismissal shows the saved message and resets the flag;
                        // after a set it closes the screen with the success message.
                        if (typeInterstitial) {
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                            PinkiePie.DianePie();
                            typeInterstitial = false;
                        } else {
                            finish();
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                        }
                    }
                });
                Log.i("Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("Interstitial", adError.getMessage());
                // A failed load leaves the reference null, so showInterstitialAd falls back to the
                // toast.
                adMobInterstitialAd = null;
                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
            }
        };

        PinkiePie.DianePie();
    }

    /**
     * Creates the AppLovin interstitial and its listener; the hide callback closes the screen
     * after a set or reports the save after a download, in the same way as the AdMob dismiss
     * callback.
     */
    private void loadInterstitialAdApplovin() {
        maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {

            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (typeInterstitial) {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                    PinkiePie.DianePie();
                    typeInterstitial = false;
                } else {
                    finish();
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {

            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                // Exponential backoff: the delay is 2^min(6, retryAttempt) seconds, so 2 s after
                // the first failure, 4 s after the second, and 64 s from the sixth failure on.
                retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                new Handler().postDelayed(() -> PinkiePie.DianePie(), delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                PinkiePie.DianePie();
            }
        });
        PinkiePie.DianePie();
    }

    /**
     * Without a stored AdMob ad, the user still gets the result message: saved after a download,
     * success after a set.
     */
    private void showInterstitialAd() {
        if (adMobInterstitialAd != null) {
            PinkiePie.DianePie();
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }

    private void showInterstitialApplovinAd() {
        // isReady() must be true, not just the object present, because a created but unloaded
        // interstitial cannot be shown.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            PinkiePie.DianePie();
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }

    /**
     * The result toast comes first and the StartApp call follows 1500 ms later; the flag is reset
     * here because no dismiss callback does it for this type.
     */
    private void showStartAppInterstitialAd() {
        if (typeInterstitial) {
            Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
            typeInterstitial = false;
        } else {
            Tools.toastMessage(this, getResources().getString(R.string.msg_success));
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> PinkiePie.DianePieNull(), 1500);
    }

    /**
     * The Unity path, which is also the fallback for any AD_TYPE not matched by the callers. With
     * the placement ready, the toast shows, and 1500 ms later a show listener with empty callbacks
     * is built and the ad call is made. Otherwise only the toast shows, and the flag is reset in
     * both branches.
     */
    private void showUnityInterstitialAd() {
        if (UnityAds.isReady(Config.UNITY_INTERSTITIAL_PLACEMENT_ID)) {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                IUnityAdsShowListener unityAdsShowListener = new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {

                    }

                    @Override
                    public void onUnityAdsShowStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowClick(String placementId) {

                    }

                    @Override
                    public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {

                    }
                };
                PinkiePie.DianePie();
            }, 1500);
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }

    // endregion ADS
    // ***************************************

    public void checkStatusTask() {
        // A null mTask, before any download, throws inside the try and is ignored; only a RUNNING
        // task is cancelled, so a finished one is left alone.
        try {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    //wallpaper favtoggle
    private void favToggle(Wallpaper wallpaper) {
        if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
            btn_favorite.setImageResource(R.drawable.ic_star_red);
        } else {
            btn_favorite.setImageResource(R.drawable.ic_star_white);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a running download so the task stops writing into the cache after the screen is
        // gone.
        checkStatusTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A cancelled task gets no onPostExecute call, so the spinner keeps running until onResume
        // starts the chain again.
        checkStatusTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A download cancelled in onPause starts again from the thumbnail, as the retry does.
        if (mTask != null && mTask.isCancelled()) {
            mTask = null;
            LoadThumb();
        }
    }

    @Override
    public void onBackPressed() {
        // The running download is cancelled even though super.onBackPressed() is already closing
        // the screen.
        super.onBackPressed();
        checkStatusTask();
        finish();
    }

    /**
     * Pre-Android 7.0 path: decodes the cached file and sets it as the system wallpaper. The cast
     * needs a BitmapDrawable, which is why GIFs are sent to setGif earlier. After 2500 ms the ad
     * step for Config.AD_TYPE runs, and any unmatched type goes to the Unity path.
     */
    public void setWallpaper(String wallpaper_url) {
        Glide.with(this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                try {
                    WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (Config.AD_TYPE.equals("admob")) {
                            showInterstitialAd();
                        } else if (Config.AD_TYPE.equals("applovin")) {
                            showInterstitialApplovinAd();
                        } else if (Config.AD_TYPE.equals("startapp")) {
                            showStartAppInterstitialAd();
                        } else {
                            showUnityInterstitialAd();
                        }
                    }, 2500);
                } catch (IOException e) {
                    // A failed setBitmap is only logged, so no ad step or message follows it.
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    /**
     * Applies an animated wallpaper from the cached file: Glide hands over the File, its bytes go
     * to Tools.setGifWallpaper as image/gif, and the name comes from the address passed in.
     */
    public void setGif(String wallpaper_url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }
        Glide.with(this).download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @Nullable Target<File> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(@Nullable File resource, @Nullable Object model, @Nullable Target<File> target, @Nullable DataSource dataSource, boolean isFirstResource) {
                try {
                    if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                        byte[] bytes_image = Tools.getBytesFromFile(resource);
                        String name_image = Tools.createName(wallpaper_url);
                        String mime_type = "image/gif";
                        Tools.setGifWallpaper(ActivityImageSlider.this, bytes_image, name_image, mime_type);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Returning true tells Glide the listener consumed the result; submit() has no
                // view target to deliver it to anyway.
                return true;
            }
        }).submit();
    }

    /**
     * Request code 1 matches verifyPermissions. A grant restarts the whole load chain, and a
     * denial leaves the screen through onBackPressed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LoadThumb();
                } else {
                    onBackPressed();
                }
        }
    }

    /**
     * Shares the cached file's bytes. The MIME type comes from the extension of image_upload or
     * image_url: ".gif" gives image/gif, ".png" gives image/png, and everything else, e.g.
     * ".webp", is sent as image/jpeg.
     */
    public void shareWallpaper(String wallpaper_url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }
        Glide.with(this).download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @Nullable Target<File> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(@Nullable File resource, @Nullable Object model, @Nullable Target<File> target, @Nullable DataSource dataSource, boolean isFirstResource) {
                try {
                    if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                        byte[] bytes_image = Tools.getBytesFromFile(resource);
                        String name_image = Tools.createName(wallpaper_url);
                        String mime_type = "image/gif";
                        Tools.shareImage(ActivityImageSlider.this, bytes_image, name_image, mime_type);
                    } else if (wallpaper.image_upload.endsWith(".png") || wallpaper.image_url.endsWith(".png")) {
                        byte[] bytes_image = Tools.getBytesFromFile(resource);
                        String name_image = Tools.createName(wallpaper_url);
                        String mime_type = "image/png";
                        Tools.shareImage(ActivityImageSlider.this, bytes_image, name_image, mime_type);
                    } else {
                        byte[] bytes_image = Tools.getBytesFromFile(resource);
                        String name_image = Tools.createName(wallpaper_url);
                        String mime_type = "image/jpeg";
                        Tools.shareImage(ActivityImageSlider.this, bytes_image, name_image, mime_type);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }).submit();
    }

    /**
     * Shows the set-wallpaper choices: home, lock, both, crop, and other app when
     * Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS is on. The first three decode the cached file
     * and apply it through WallpaperManager, with an optional screen-size crop.
     */
    public void dialogOptionSetWallpaper(String wallpaper_url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.setwallpaper, null);
        builder.setView(view);

        final AlertDialog alert = builder.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout home = view.findViewById(R.id.Home);
        RelativeLayout lock = view.findViewById(R.id.Lock);
        RelativeLayout both = view.findViewById(R.id.Both);
        RelativeLayout crop = view.findViewById(R.id.crop);
        RelativeLayout other = view.findViewById(R.id.Otherapp);

        if (Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS) {
            other.setVisibility(View.VISIBLE);
        } else {
            other.setVisibility(View.GONE);
        }

        // Home screen only: FLAG_SYSTEM, no crop hint, backup allowed. With the full-screen
        // preference on, the bitmap is first cut to the display size by
        // cropBitmapFromCenterAndScreenSize.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                    }
                                    // The spinner stays on for 2500 ms after the wallpaper is
                                    // applied, then the ad step runs.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lyt_spinner.setRefreshing(false);
                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }
                                    }, 2500);
                                } catch (IOException e) {
                                    // A failed setBitmap stops the spinner and shows msg_failed,
                                    // and the ad step is skipped.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }
                });
            }
        });

        // Same flow as the home option, but FLAG_LOCK applies the image only to the lock screen.
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_LOCK);
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                    }
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lyt_spinner.setRefreshing(false);
                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }
                                    }, 2500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }
                });
            }
        });

        // The single-argument setBitmap applies the image to both the home and the lock screen, so
        // no flag is passed.
        both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap));
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap);
                                    }
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lyt_spinner.setRefreshing(false);
                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }
                                    }, 2500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lyt_spinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }
                });
            }
        });

        // The crop option only checks that Glide can decode the cached file. The cropping screen
        // gets the file path, not the decoded bitmap, and a load failure stops the spinner with a
        // message.
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent_set_as = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                // Hands ActivitySetAsWallpaper the cache path under
                                // "WALLPAPER_IMAGE_URL" and stops the spinner once that screen is
                                // started.
                                intent_set_as.putExtra("WALLPAPER_IMAGE_URL", fileDirectory + "/" + fileName);
                                startActivity(intent_set_as);
                                lyt_spinner.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Unlike the other options, this failure path updates the views directly
                        // without runOnUiThread.
                        lyt_spinner.setRefreshing(false);
                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                    }
                });
            }
        });

        // The spinner started here is stopped by setWallpaperFromOtherApp in both its success and
        // failure callbacks.
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                setWallpaperFromOtherApp(wallpaper_url);
            }
        });
    }

    /**
     * Scales the bitmap to cover the real display size with its aspect ratio kept, then cuts out
     * the centered screen-sized area. Example: a 1920x1080 image (ratio 1.778) on a 1080x2340
     * screen (ratio 0.4615) takes the else branch and is scaled to 4160x2340, and the crop starts
     * at x = (4160 - 1080) / 2 = 1540, y = 0.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap) {
        // Get the original image's width and height
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // Get the screen's width and height
        Point size = new Point();
        // getRealSize gives the full display including system bars, so the crop matches the whole
        // screen.
        getWindowManager().getDefaultDisplay().getRealSize(size);
        float screenHeight = size.y;
        float screenWidth = size.x;

        Log.i("TAG", "bitmap_width " + width);
        Log.i("TAG", "bitmap_height " + height);

        // Initialize the final image width and height
        float finalWidth, finalHeight;

        // Calculate the image ratios
        float bitmapRatio = width / height;
        float screenRatio = screenWidth / screenHeight;

        Log.i("TAG", "bitmap_ratio " + bitmapRatio);
        Log.i("TAG", "screen_ratio " + screenRatio);

        // A screen that is relatively wider than the image matches the width and lets the height
        // overflow. Example: a 1000x3000 image (0.333) on a 1080x2340 screen becomes 1080x3240,
        // with (3240 - 2340) / 2 = 450 rows cut from the top.
        if (screenRatio > bitmapRatio) {
            finalWidth = screenWidth;
            finalHeight = screenWidth / bitmapRatio;
        } else {
            finalHeight = screenHeight;
            finalWidth = screenHeight * bitmapRatio;
        }

        // create new bitmap to fill screen height & width while keeping the original bitmap ratio
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) finalWidth, (int) finalHeight, true);
        Log.i("TAG", "screenWidth " + screenWidth);
        Log.i("TAG", "screenHeight " + screenHeight);
        Log.i("TAG", "bitmapNewWidth " + (int) finalWidth);
        Log.i("TAG", "bitmapNewHeight " + (int) finalHeight);

        // calculate difference between new image width and height and screen width and height
        int differWidth = (int) ((finalWidth - screenWidth) / 2);
        // One of the two offsets is always 0, because one scaled side equals the screen side.
        int differHeight = (int) ((finalHeight - screenHeight) / 2);

        Log.i("TAG", "bitmapGapX " + differWidth);
        Log.i("TAG", "bitmapGapY " + differHeight);

        // re-create final image not from original image but from the scaled bitmap
        return Bitmap.createBitmap(bitmap, differWidth, differHeight, Math.round(screenWidth), Math.round(screenHeight));
    }

    /**
     * Hands the cached file to another app through Tools.setWallpaperFromOtherApp. Here the MIME
     * type follows the extension of wallpaper_url, the full address passed from the set click:
     * ".gif", ".png", or image/jpeg for anything else.
     */
    public void setWallpaperFromOtherApp(String wallpaper_url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }
        Glide.with(this).download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object model, @Nullable Target<File> target, boolean isFirstResource) {
                // Glide may deliver this callback off the main thread, so the spinner and toast
                // updates are posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyt_spinner.setRefreshing(false);
                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(@Nullable File resource, @Nullable Object model, @Nullable Target<File> target, @Nullable DataSource dataSource, boolean isFirstResource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyt_spinner.setRefreshing(false);
                        try {
                            if (wallpaper_url.endsWith(".gif")) {
                                byte[] bytes_file = Tools.getBytesFromFile(resource);
                                String name_file = Tools.createName(wallpaper_url);
                                String type_file = "image/gif";
                                Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, bytes_file, name_file, type_file);
                            } else if (wallpaper_url.endsWith(".png")) {
                                byte[] bytes_file = Tools.getBytesFromFile(resource);
                                String name_file = Tools.createName(wallpaper_url);
                                String type_file = "image/png";
                                Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, bytes_file, name_file, type_file);
                            } else {
                                byte[] bytes_file = Tools.getBytesFromFile(resource);
                                String name_file = Tools.createName(wallpaper_url);
                                String type_file = "image/jpeg";
                                Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, bytes_file, name_file, type_file);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
        }).submit();
    }

    /**
     * Fills the favorite icon and the size, download and resolution texts, reports a view while
     * online, and builds the tag adapter. Tags are split on commas only, so "nature, sky" gives
     * "nature" and " sky" with its leading space.
     */
    public void FirstFavAndValue() {
        favToggle(wallpaper);

        valueSize.setText(wallpaper.size);
        valueDownload.setText(String.valueOf(wallpaper.downloads));
        valueResolution.setText(wallpaper.resolution);

        if (tools.isNetworkAvailable()) {
            // Sends the view_count action for this image id; MyTask parses the reply's result
            // array and keeps nothing from it.
            new MyTask().execute(Constant.BASE_URL + "api/api.php?action=view_count&id=" + wallpaper.image_id);
        }

        arrayListTags = new ArrayList<>(Arrays.asList(wallpaper.tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);
    }

    /**
     * Downloads one image into fileDirectory/fileName on a background thread, using the field
     * values current when it runs. The spinner and the choice between showing the image or
     * offering a retry are handled in onPostExecute on the main thread.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // Asking for identity encoding keeps the reported content length equal to the raw
                // bytes written.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // The length comes from this first connection, while the bytes are read through
                // url.openStream() below.
                int lengthOfFile = connection.getContentLength();

                // Both streams are closed when the copy ends, also when it fails.
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(fileDirectory + "/" + fileName)) {

                    byte data[] = new byte[4096];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        // A task cancelled in onPause stops here; onResume starts the download again.
                        if (isCancelled()) throw new IOException("cancelled");
                        total += count;
                        // total is a long, so total * 100 cannot overflow; e.g. 1,048,576 of
                        // 2,097,152 bytes gives 50. onProgressUpdate ignores the value.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // No partial file is kept, so onPostExecute offers the retry instead of a broken image.
                new File(fileDirectory + "/" + fileName).delete();
            }
            // The return value is unused; onPostExecute judges success only by whether the file
            // exists.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // A finished download is shown without the size check that loadWallpaper applies to
            // cached files on later loads.
            lyt_spinner.setRefreshing(false);
            if (fileWallpaper.exists()) {
                setWallpapertoImageview();
            } else {
                isOffline();
            }
        }
    }

    /**
     * Below Android 11 the callers return when this is false. The request uses code 1, and its
     * answer arrives later in onRequestPermissionsResult.
     */
    public Boolean verifyPermissions() {
        int writeStoragePermission = ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE);
        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Static, so the task holds no reference to the activity; it fetches a URL through
     * Tools.getJSONString for the view and download count requests.
     */
    private static class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return Tools.getJSONString(strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null or empty reply, such as from a failed request, is only logged.
            if (s == null || s.length() == 0) {
                Log.d("TAG", "no data found!");
            } else {
                try {
                    JSONObject js = new JSONObject(s);
                    JSONArray jsonArray = js.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void downloadWallpaper(String wallpaper_url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }
        lyt_spinner.setRefreshing(true);
        String nameFile = wallpaper_url.substring(wallpaper_url.lastIndexOf('/') + 1, wallpaper_url.length());
        int dotPos = nameFile.lastIndexOf('.');
        String title = nameFile.substring(0, dotPos);
        String format = wallpaper_url.substring(wallpaper_url.lastIndexOf("."));
        Tools.downloadImageLegacy(this, title, wallpaper_url, format);
        // The 5000 ms wait is fixed and not linked to the save finishing. It then stops the
        // spinner, sets typeInterstitial so the ad paths report a save, runs the ad step and sends
        // the download_count action.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);

            if (Config.AD_TYPE.equals("admob")) {
                typeInterstitial = true;
                showInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                typeInterstitial = true;
                showInterstitialApplovinAd();
            } else if (Config.AD_TYPE.equals("startapp")) {
                typeInterstitial = true;
                showStartAppInterstitialAd();
            } else {
                typeInterstitial = true;
                showUnityInterstitialAd();
            }

            new MyTask().execute(Constant.BASE_URL + "api/api.php?action=download_count&id=" + wallpaper.image_id);
        }, 5000);
    }

}
