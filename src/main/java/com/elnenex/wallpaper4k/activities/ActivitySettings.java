/*
 * Shows the settings screen, where the user switches push notifications, full-screen mode and the
 * dark theme, and clears the cached files. Each switch is set from the saved value in SharedPref
 * before its listener is attached, and each change is written back to SharedPref. Clearing the
 * cache asks for confirmation, deletes the cache directories and two app-named temp folders, then
 * shows a progress dialog for three seconds before resetting the size label.
 */
package com.elnenex.wallpaper4k.activities;

import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.onesignal.OneSignal;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.utilities.SharedPref;
import com.elnenex.wallpaper4k.utilities.Tools;

import java.io.File;
import java.text.DecimalFormat;

import org.apache.commons.io.FileUtils;

public class ActivitySettings extends AppCompatActivity {
    SharedPref sharedPref;
    SwitchMaterial switch_notification;
    /**
     * Both defaults are replaced by the saved values in onCreate before any switch reads them.
     */
    Boolean notificationEnabled = true;
    Boolean fullScreenEnabled = false;
    TextView txt_cache_size;
    RelativeLayout btn_clear_cache;
    SwitchMaterial switch_theme;
    SwitchMaterial switch_full_screen;

    /**
     * Builds and shows the confirmation dialog. Nothing is deleted unless the positive button is
     * pressed.
     */
    private void clearCache() {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        materialAlertDialogBuilder.setMessage(R.string.msg_clear_cache);
        materialAlertDialogBuilder.setPositiveButton(R.string.dialog_option_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteQuietly removes each directory with all its contents and reports no error,
                // so a missing external cache (null) or a file that cannot be deleted does not
                // stop the other steps.
                FileUtils.deleteQuietly(getCacheDir());
                FileUtils.deleteQuietly(getExternalCacheDir());
                deleteTemps();
                final ProgressDialog progressDialog = new ProgressDialog(ActivitySettings.this);
                progressDialog.setTitle(R.string.msg_clearing_cache);
                progressDialog.setMessage(getString(R.string.msg_please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // show the progress for a moment, then report the cleared cache
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The label is set directly, not measured again with initializeCache, so
                        // it reads "0 Bytes" even if some file could not be deleted.
                        txt_cache_size.setText("0 Bytes");
                        Tools.toastMessage(getApplicationContext(), getResources().getString(R.string.msg_cache_cleared));
                        progressDialog.dismiss();
                    }
                }, 3000);
            }
        });
        // A null listener means Cancel only closes the dialog.
        materialAlertDialogBuilder.setNegativeButton(R.string.dialog_option_cancel, null);
        materialAlertDialogBuilder.show();
    }

    /**
     * Adds the recursive sizes of the internal and external cache directories and shows the total
     * in readable units.
     */
    private void initializeCache() {
        long cacheSize = 0;
        cacheSize += getDirSize(getCacheDir());
        cacheSize += getDirSize(getExternalCacheDir());
        txt_cache_size.setText(readableFileSize(cacheSize));
    }

    public static String readableFileSize(long size) {
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "KB", "MB", "GB", "TB"};
        // The digit group is the floor of log base 1024. For 1536 bytes, log10(1536)/log10(1024)
        // is about 1.06, so the index is 1, and 1536/1024 = 1.5 gives "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
        return decimalFormat.format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Deletes only the direct children of path. A path that is missing or is not a directory is
     * left as it is.
     */
    public void deleteFiles(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                // File.delete removes a child directory only if it is empty, so nested content
                // inside a subfolder survives.
                new File(file, children[i]).delete();
            }
        }
    }

    /**
     * Clears two app-named folders: "<app_name>/cache" under the internal cache directory, and
     * "<app_name>" under the external Pictures files directory.
     */
    public void deleteTemps() {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File internalDir = contextWrapper.getCacheDir();
        String internalPath = (new File(internalDir, getApplicationContext().getString(R.string.app_name) + File.separator + "cache")).toString();
        deleteFiles(internalPath);
        File externalDir = contextWrapper.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        String externalPath = (new File(externalDir, getApplicationContext().getString(R.string.app_name))).toString();
        deleteFiles(externalPath);
    }

    /**
     * Walks the tree recursively, adding file lengths and descending into subdirectories. A null
     * directory, or one that cannot be listed, counts as 0.
     */
    public long getDirSize(File dir) {
        long size = 0;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return size;
        }
        for (File file : files) {
            if (file != null && file.isDirectory()) {
                size += getDirSize(file);
            } else if (file != null && file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_settings);
        // get Toolbar from Layout
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(toolbar);
        // This will display an Up icon (<-)
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        sharedPref = new SharedPref(ActivitySettings.this);
        notificationEnabled = sharedPref.getIsNotification();
        fullScreenEnabled = sharedPref.getIsFullScreen();

        switch_notification = findViewById(R.id.switch_notif);
        switch_theme = findViewById(R.id.switch_theme);
        switch_full_screen = findViewById(R.id.switch_full_screen);

        txt_cache_size = findViewById(R.id.txt_cache_size);
        // The size is measured once, when the screen opens. It is not measured again later.
        initializeCache();
        btn_clear_cache = findViewById(R.id.btn_clear_cache);
        // The switches are set before their listeners are attached below, so restoring the saved
        // state neither writes it back nor changes the OneSignal subscription.
        if (notificationEnabled) {
            switch_notification.setChecked(true);
        } else
            switch_notification.setChecked(false);

        if (fullScreenEnabled) {
            switch_full_screen.setChecked(true);
        } else
            switch_full_screen.setChecked(false);

        // Each toggle updates the OneSignal push subscription and the saved preference together.
        switch_notification.setOnCheckedChangeListener((view, checked) -> {
            OneSignal.setSubscription(checked);
            sharedPref.setIsNotification(checked);
        });

        switch_full_screen.setOnCheckedChangeListener((view, checked) -> {
            sharedPref.setIsIsFullScreen(checked);
        });

        btn_clear_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearCache();
            }
        });

        // This is set before the listener is attached, so opening the screen does not restart
        // MainActivity.
        switch_theme.setChecked(sharedPref.getIsDarkTheme());
        switch_theme.setOnCheckedChangeListener((view, checked) -> {
            sharedPref.setIsDarkTheme(checked);
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity, this screen
            // included, so the main screen is rebuilt with the new theme.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow goes through onBackPressed, so it gets the same fade transition
            // as the system Back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
