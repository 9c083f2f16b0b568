/*
 * Binds a list of tag strings, one per row, to Chip views for a RecyclerView.
 */
package com.elnenex.wallpaper4k.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenex.wallpaper4k.R;
import com.google.android.material.chip.Chip;

import java.util.ArrayList;

/**
 * One chip per tag in the wallpaper info dialog. Tags arrive split on commas without trimming,
 * so the text is trimmed here.
 */
public class AdapterTags extends RecyclerView.Adapter<AdapterTags.ViewHolder> {

    private final Context context;
    private final ArrayList<String> tags;

    public AdapterTags(Context context, ArrayList<String> tags) {
        this.context = context;
        // The list is stored as given, not copied, so later changes to it show after a notify
        // call.
        this.tags = tags;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Trimming turns " nature" from the split of "city, nature" into "nature"; a blank tag
        // gives an empty chip.
        holder.chip.setText(tags.get(position).trim());
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final Chip chip;

        ViewHolder(View view) {
            super(view);
            // The item_tag layout's root must itself be a Chip, or this cast throws
            // ClassCastException.
            chip = (Chip) view;
        }
    }
}
