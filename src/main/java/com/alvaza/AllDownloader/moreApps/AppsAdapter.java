/*
 * RecyclerView adapter over a list of AppsItem owned by the caller. It inflates one item_app row
 * per holder, sets the name and loads the image with Glide on every bind, and passes taps to an
 * optional listener.
 */
package com.alvaza.AllDownloader.moreApps;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvaza.AllDownloader.R;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows each app's image and name; a tap is handed to the OnItemClickListener. col is not used:
 * the caller's layout manager sets the columns.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.ViewHolder> {
    private final Context mContext;
    private final List<AppsItem> items;
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, AppsItem obj, int pos);
    }

    public AppsAdapter(Context context, List<AppsItem> items, int col) {
        this.mContext = context;
        // The list is kept by reference, not copied, so after the caller changes it the adapter
        // must be notified.
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.app_image);
            name = (TextView) view.findViewById(R.id.app_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the row takes its layout params from the RecyclerView without
        // being added to it; RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final AppsItem item = items.get(position);
        holder.name.setText(item.getAppName());
        Glide.with(mContext).load(item.getImageUrl()).into(holder.image);
        // The click listener is replaced on every bind, so a recycled holder never reports the
        // item it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, not the bound position, so it reflects
                // later inserts and removals; it is -1 (NO_POSITION) when the item has been
                // removed but its view is still on screen.
                if (onItemClickListener != null)
                    onItemClickListener.onClick(v, item, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
