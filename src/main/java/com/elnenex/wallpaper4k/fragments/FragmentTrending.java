/*
 * Lists wallpapers most-viewed first in a paged staggered grid, fetched by descending view count
 * and copied into the local table "tbl_popular", so the first page can still be shown when the
 * network call fails. Every page goes through requestAction, which clears the error views, starts
 * a progress indicator and posts requestListPostApi. That method's callback appends results with
 * insertData or falls back to loadDataFromDatabase and onFailRequest. The adapter's load-more
 * listener asks setLoadMore or setLoadMoreNativeAd whether a next page exists. Pull-to-refresh
 * cancels any pending call and starts again at page 1, and Config.FIRST_LOAD_TRENDING decides
 * whether page 1 loads in onCreateView or on the first setMenuVisibility(true).
 */
package com.elnenex.wallpaper4k.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.activities.ActivityImageSlider;
import com.elnenex.wallpaper4k.activities.ActivityVideo;
import com.elnenex.wallpaper4k.activities.MainActivity;
import com.elnenex.wallpaper4k.adapters.AdapterWallpaper;
import com.elnenex.wallpaper4k.callbacks.CallbackWallpaper;
import com.elnenex.wallpaper4k.models.Wallpaper;
import com.elnenex.wallpaper4k.rests.ApiInterface;
import com.elnenex.wallpaper4k.rests.RestAdapter;
import com.elnenex.wallpaper4k.utilities.Config;
import com.elnenex.wallpaper4k.utilities.DBHelper;
import com.elnenex.wallpaper4k.utilities.SharedPref;
import com.elnenex.wallpaper4k.utilities.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

public class FragmentTrending extends Fragment {

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Only the latest request is kept here, because each requestListPostApi call replaces it;
     * refresh and onDestroy cancel through this reference.
     */
    private Call<CallbackWallpaper> callbackCall = null;
    private AdapterWallpaper adapterWallpaper;
    List<Wallpaper> items = new ArrayList<>();
    /**
     * Server-reported total from the last good response, compared against the adapter size by the
     * load-more checks.
     */
    private int post_total = 0;
    /**
     * Set by onFailRequest and read by the retry button when it is clicked.
     */
    private int failed_page = 0;
    View root_view;

    private RecyclerView recyclerView;
    RelativeLayout parent_view;
    DBHelper dbHelper;
    public SharedPref sharedPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_wallpaper, container, false);
        setHasOptionsMenu(true);
        dbHelper = new DBHelper(getActivity());
        sharedPref = new SharedPref(getActivity());
        sharedPref.setDefaultSortWallpaper();
        parent_view = root_view.findViewById(R.id.parent_view);

        swipeRefreshLayout = root_view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        recyclerView = root_view.findViewById(R.id.recyclerView);

        // The column count here also selects the page size requested in requestListPostApi.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(Config.NUM_OF_COLUMNS_Category_Detail, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        //set data and list adapter
        adapterWallpaper = new AdapterWallpaper(getActivity(), recyclerView, items);
        // The adapter receives the items field, and the click handler below looks up the clicked
        // position in that same list.
        recyclerView.setAdapter(adapterWallpaper);

        // A "video/mp4" item opens ActivityVideo and anything else opens ActivityImageSlider. Each
        // gets the position, the full list serialized in a bundle under "key.BUNDLE", and the
        // clicked object. The cast to MainActivity for the interstitial throws a
        // ClassCastException if another activity hosts this fragment.
        adapterWallpaper.setOnItemClickListener((view, obj, position) -> {
            if (items.get(position).mime.equals("video/mp4")) {
                Intent intent = new Intent(getActivity(), ActivityVideo.class);
                intent.putExtra("POSITION_ID", position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key.ARRAY_LIST", (Serializable) items);
                intent.putExtra("key.BUNDLE", bundle);
                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), ActivityImageSlider.class);
                intent.putExtra("POSITION_ID", position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key.ARRAY_LIST", (Serializable) items);
                intent.putExtra("key.BUNDLE", bundle);

                intent.putExtra("key.EXTRA_OBJC", obj);
                startActivity(intent);
            }
            ((MainActivity) getActivity()).showInterstitialAd();

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The condition matches insertData's, so the paging count formula agrees with how rows
        // were inserted; keep the two in step.
        adapterWallpaper.setOnLoadMoreListener(page -> {
                    if (Config.NATIVE_ON_WALLPAPER_DETAIL){
                        if (Config.AD_TYPE.equals("unity")){
                            setLoadMore(page);
                        }else setLoadMoreNativeAd(page);

                    }else setLoadMore(page);
                }
        );
        // The pending call is cancelled before the adapter resets, so it cannot deliver into the
        // reset list. The "tbl_popular" rows are deleted only while connected, leaving the cached
        // first page for loadDataFromDatabase when offline.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if (callbackCall != null && callbackCall.isExecuted()) {
                callbackCall.cancel();
            }
            adapterWallpaper.resetListData();
            if (Tools.isConnect(getActivity())) {
                dbHelper.deleteAll("tbl_popular");
            }
            requestAction(1);
        });
        // load first time data
        if (Config.FIRST_LOAD_TRENDING) {
            // If the flag is false, page 1 is fetched by setMenuVisibility instead.
            requestAction(1);
        }
        return root_view;
    }

    /**
     * The parameter shadows the items field; any empty page, including a later one, shows the
     * no-item view.
     */
    private void displayApiResult(final List<Wallpaper> items) {
        insertData(items);
        swipeProgress(false);
        if (items.size() == 0) {
            showNoItemView(true);
        }
    }

    /**
     * Rows go through the native-ad insertion only when native ads are enabled and the ad type is
     * not "unity".
     */
    private void insertData(List<Wallpaper> items) {
        if (Config.NATIVE_ON_WALLPAPER_DETAIL){
            if (Config.AD_TYPE.equals("unity")){
                adapterWallpaper.insertData(items);
            }else adapterWallpaper.insertDataWithNativeAd(items);

        }else adapterWallpaper.insertData(items);
    }

    private void loadDataFromDatabase(Call<CallbackWallpaper> call, final int page_no) {
        // Only page 1 falls back to the cache; for a later page its rows are already in the list.
        List<Wallpaper> dbLists = page_no == 1 ? dbHelper.getAllWallpaper("tbl_popular") : new ArrayList<>();
        insertData(dbLists);
        // onFailure also runs for calls cancelled by refresh or onDestroy, and isCanceled keeps
        // those quiet; cached rows on page 1 also prevent the failure view.
        if (dbLists.size() == 0 && !call.isCanceled()) {
            onFailRequest(page_no);
        }
    }

    /**
     * Saving the page lets retry request exactly it again, and setLoaded ends the loading state
     * started by requestAction so load-more can fire again.
     */
    private void onFailRequest(int page_no) {
        failed_page = page_no;
        adapterWallpaper.setLoaded();
        swipeProgress(false);
        if (Tools.isConnect(getActivity())) {
            showFailedView(true);
        } else {
            showFailedView(true);
        }
    }

    private void requestListPostApi(final int page_no) {
        ApiInterface apiInterface = RestAdapter.createAPI();
        // Three columns fetch 21 posts per page and any other count fetches 16. "ORDER BY
        // g.view_count DESC" is sent unchanged, so the server returns the most-viewed wallpapers
        // first.
        if (Config.NUM_OF_COLUMNS_Category_Detail == 3) {
            callbackCall = apiInterface.getWallpapers(page_no, 21, "g.image_extension != 'all'", "ORDER BY g.view_count DESC");
        }else
            callbackCall = apiInterface.getWallpapers(page_no, 16, "g.image_extension != 'all'", "ORDER BY g.view_count DESC");

        callbackCall.enqueue(new Callback<CallbackWallpaper>() {
            @Override
            public void onResponse(Call<CallbackWallpaper> call, retrofit2.Response<CallbackWallpaper> response) {
                CallbackWallpaper resp = response.body();
                // A missing body or a non-"ok" status goes to onFailRequest without writing to the
                // cache.
                if (resp != null && resp.status.equals("ok")) {
                    post_total = resp.count_total;
                    displayApiResult(resp.posts);
                    // Page 1 clears the table first, so the cache becomes the newest first page
                    // plus each later page appended as it loads; the grid is filled before this
                    // database write.
                    if (page_no == 1) {
                        dbHelper.truncateTableWallpaper("tbl_popular");
                    }
                    dbHelper.addListWallpaper(resp.posts, "tbl_popular");
                } else {
                    onFailRequest(page_no);
                }
            }

            @Override
            public void onFailure(Call<CallbackWallpaper> call, Throwable t) {
                // Reached on network errors and also when the call was cancelled.
                swipeProgress(false);
                // fall back to the cached list when the first page fails
                loadDataFromDatabase(call, page_no);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        swipeProgress(false);
        // Once enqueued, the call reports isExecuted; cancelling it diverts delivery from
        // onResponse to onFailure after the fragment is gone.
        if (callbackCall != null && callbackCall.isExecuted()) {
            callbackCall.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Page 1 shows the swipe spinner and later pages use the adapter's loading state. The
     * zero-delay post on the main looper defers the request until the current message completes,
     * such as onCreateView returning.
     */
    public void requestAction(final int page_no) {
        showFailedView(false);
        showNoItemView(false);
        if (page_no == 1) {
            swipeProgress(true);
        } else {
            adapterWallpaper.setLoading();
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> requestListPostApi(page_no), 0);
    }

    private void showFailedView(boolean show) {
        View lyt_failed = root_view.findViewById(R.id.error_connexion);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_failed.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_failed.setVisibility(View.GONE);
        }
        // Because the click reads failed_page at click time, the button retries whichever page
        // failed most recently.
        root_view.findViewById(R.id.error_button_retry).setOnClickListener(v -> requestAction(failed_page));
    }

    private void showNoItemView(boolean show) {
        View lyt_no_item = root_view.findViewById(R.id.lyt_no_item);
        if (show) {
            recyclerView.setVisibility(View.GONE);
            lyt_no_item.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            lyt_no_item.setVisibility(View.GONE);
        }
    }

    /**
     * Turning the spinner off is immediate, while turning it on is posted to the view so it
     * applies after the view is attached, as when called from onCreateView.
     */
    private void swipeProgress(final boolean show) {
        if (!show) {
            swipeRefreshLayout.setRefreshing(show);
            return;
        }
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(show));
    }

    /**
     * A next page is requested while post_total exceeds the adapter count. For example, with 50
     * posts at 16 per page, page 4 is requested after 48 rows; after page 4 the count is 50, so
     * setLoaded stops further loading. currentPage 0 never triggers a request.
     */
    public void setLoadMore(int currentPage) {
        int currentTotalPage = adapterWallpaper.getItemCount();
        if (post_total > currentTotalPage && currentPage != 0) {
            int nextPage = currentPage + 1;
            requestAction(nextPage);
        } else {
            adapterWallpaper.setLoaded();
        }
    }

    public void setLoadMoreNativeAd(int currentPage) {
        Log.d("page", "currentPage: " + currentPage);
        // One row per loaded page is taken off the adapter count before comparing; for example, 34
        // rows after page 2 count as 32.
        int currentTotalPage = adapterWallpaper.getItemCount() - currentPage;
        if (post_total > currentTotalPage && currentPage != 0) {
            int nextPage = currentPage + 1;
            requestAction(nextPage);
        } else {
            adapterWallpaper.setLoaded();
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // On first becoming visible with the flag false, page 1 is requested and the flag is set
        // in preferences and in Config, so later visibility changes skip the load.
        if (visible) {
            if (!Config.FIRST_LOAD_TRENDING) {
                requestAction(1);
                sharedPref = new SharedPref(getActivity());
                sharedPref.SET_FIREST_Load_TRENDING(true);
                Config.FIRST_LOAD_TRENDING = true;
            }
        }
    }
}
