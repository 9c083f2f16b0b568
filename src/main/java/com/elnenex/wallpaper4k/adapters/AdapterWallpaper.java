/*
 * Drives a paged, staggered wallpaper grid over a list owned by the caller, so every insert or
 * removal must go through this adapter to keep the notifications in step. The kind of each row
 * comes from its slot: a real Wallpaper, a null progress slot added by setLoading and removed by
 * setLoaded, or the shared NATIVE_AD instance appended by insertDataWithNativeAd. A scroll
 * listener asks for the next page when the last row is laid out, guarded by the loading flag;
 * insertData clears that flag and counts a page only when it brings items.
 */
package com.elnenex.wallpaper4k.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.elnenex.wallpaper4k.R;
import com.elnenex.wallpaper4k.models.Wallpaper;
import com.elnenex.wallpaper4k.utilities.Constant;

import java.util.List;

/**
 * The wallpaper grid of a list screen. It fills the screen's own list, in which null stands for the
 * progress row and NATIVE_AD for the native-ad row added after each page.
 */
public class AdapterWallpaper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType and used by onCreateViewHolder to pick the layout.
     */
    private static final int VIEW_ITEM = 0;
    private static final int VIEW_PROGRESS = 1;
    private static final int VIEW_NATIVE_AD = 2;
    // With the ad stand-ins no native ad fills, so this row shows nothing.
    private static final Wallpaper NATIVE_AD = new Wallpaper();
    private final Context context;
    private final List<Wallpaper> items;
    /**
     * True from a load-more request or setLoading until setLoaded; it blocks further onLoadMore
     * calls in between.
     */
    private boolean loading = false;
    /**
     * Number of non-empty pages inserted since the last reset, passed to onLoadMore; after two
     * pages the next request gets 2.
     */
    private int pages = 0;
    private OnItemClickListener mOnItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    public interface OnItemClickListener {
        void onItemClick(View view, Wallpaper obj, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int current_page);
    }

    public AdapterWallpaper(Context context, RecyclerView view, List<Wallpaper> items) {
        this.context = context;
        this.items = items;
        // Scrolled down to the end of the list: ask for more, with the number of pages loaded.
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 skips layout passes and upward scrolls; findViewHolderForAdapterPosition
                // is non-null only while the last row is laid out, i.e. at the bottom of the grid.
                if (dy > 0 && !loading && onLoadMoreListener != null && recyclerView.findViewHolderForAdapterPosition(getItemCount() - 1) != null) {
                    // Set before calling out, so a listener that inserts at once, and through
                    // insertData calls setLoaded, is not overwritten back to true.
                    loading = true;
                    onLoadMoreListener.onLoadMore(pages);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        Wallpaper item = items.get(position);
        // NATIVE_AD is matched by identity, so only that shared instance is an ad row; any other
        // empty Wallpaper counts as an item.
        return item == null ? VIEW_PROGRESS : item == NATIVE_AD ? VIEW_NATIVE_AD : VIEW_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_ITEM ? R.layout.item_wallpaper : viewType == VIEW_PROGRESS ? R.layout.item_load_more : R.layout.item_native_ad;
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        // Progress and ad rows span every column of a staggered grid; under another layout manager
        // the params are of another type and this step is skipped.
        if (viewType != VIEW_ITEM && view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).setFullSpan(true);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress and ad rows have nothing to bind.
        if (getItemViewType(position) != VIEW_ITEM) {
            return;
        }
        Wallpaper wallpaper = items.get(position);
        // For uploads the thumbnail sits in a thumbs folder beside the file: upload/a.jpg becomes
        // BASE_URL + upload/thumbs/a.jpg; url items load their full address.
        String thumb = wallpaper.type.equals("url") ? wallpaper.image_url : Constant.BASE_URL + wallpaper.image_upload.replace("upload/", "upload/thumbs/");
        // Spaces are escaped so the address parses, e.g. my pic.jpg becomes my%20pic.jpg. The
        // row's root view must be the ImageView itself.
        Glide.with(context).load(thumb.replace(" ", "%20")).placeholder(R.drawable.ic_transparent).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                // The position is read at click time, because the position bound earlier goes
                // stale after inserts and removals.
                int pos = holder.getAdapterPosition();
                mOnItemClickListener.onItemClick(v, items.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void insertData(List<Wallpaper> newItems) {
        // Removes the progress row first, so the new items follow the last real row.
        setLoaded();
        // An empty page only ends the loading state; the page count is unchanged, so the next
        // request repeats the same page number.
        if (newItems.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(newItems);
        pages++;
        notifyItemRangeInserted(start, newItems.size());
    }

    public void insertDataWithNativeAd(List<Wallpaper> newItems) {
        insertData(newItems);
        if (!newItems.isEmpty()) {
            // An ad row follows each non-empty page, so the list reads items, ad, items, ad.
            items.add(NATIVE_AD);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void setLoading() {
        loading = true;
        // Appends the null progress slot; setLoaded removes it only while it is still the last
        // slot.
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    public void setLoaded() {
        loading = false;
        int last = items.size() - 1;
        // Only the last slot is checked; without a trailing progress row the list is left as it
        // is.
        if (last >= 0 && items.get(last) == null) {
            items.remove(last);
            notifyItemRemoved(last);
        }
    }

    /**
     * Also empties the caller's list, since it is shared, and restarts page counting at 0.
     */
    public void resetListData() {
        items.clear();
        pages = 0;
        loading = false;
        notifyDataSetChanged();
    }
}
