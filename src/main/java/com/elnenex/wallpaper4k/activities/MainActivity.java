/*
 * Builds the home screen: a toolbar, a two-page ViewPager whose pages are new fragments (position
 * 0 random, otherwise trending), a TabLayout bound to that pager for titles and switching, and an
 * options menu that opens ActivitySettings. showInterstitialAd is public so the list screens can
 * call it; it acts only when the main-page interstitial flag is on and an ad object is held.
 */
package com.elnenex.wallpaper4k.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.PinkiePie;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.fragments.FragmentRandom;
import com.elnenex.wallpaper4k.fragments.FragmentTrending;
import com.elnenex.wallpaper4k.utilities.Config;
import com.elnenex.wallpaper4k.utilities.Tools;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Main screen: the random and trending wallpapers as two tabs, and a menu item for the settings.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * While this is null, showInterstitialAd does nothing.
     */
    private InterstitialAd adMobInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.view_pager);
        // The adapter calls setMenuVisibility on the tab shown, which the fragments use to load a
        // tab on its first show.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment
                // for that position yet, so each call builds a new one; any position other than 0
                // gives the trending tab.
                return position == 0 ? new FragmentRandom() : new FragmentTrending();
            }

            @Override
            public int getCount() {
                // Must match the two cases handled by getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // setupWithViewPager reads these titles to label the tabs.
                return getString(position == 0 ? R.string.tab_random : R.string.tab_trending);
            }
        });
        ((com.google.android.material.tabs.TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    /**
     * Called after each list tap: shows the main page's interstitial when one is loaded.
     */
    public void showInterstitialAd() {
        // Both must hold: the Config flag, which is false by default, and a held ad object.
        if (Config.INTERSTITIAL_ON_MAIN_PAGE && adMobInterstitialAd != null) {
            PinkiePie.DianePie();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; any other item falls through to the default
        // handling.
        if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(getApplicationContext(), ActivitySettings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
