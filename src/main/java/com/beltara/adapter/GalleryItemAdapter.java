/*
 * Shows form media items as a grid of square thumbnails loaded with Glide, each with a check icon
 * and a sync icon. The item models hold the display state: isCheckBoxEnable decides whether the
 * check icon shows, isChildSelected picks the checked or unchecked images, and getIsSynced decides
 * whether the thumbnail is dimmed. A long press records the item in selectedItems and reports
 * "Long Press" to the GetChildGallery callback. A short press reports "Single Press" while any
 * item shows its checkbox; otherwise it opens GalleryPreviewActivity for that item.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beltara.R;
import com.beltara.activities.GalleryPreviewActivity;
import com.beltara.models.FormMediaUploadColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryItemAdapter extends RecyclerView.Adapter<GalleryItemAdapter.GalleryItemVH> {

    /**
     * The constructor replaces this initial list with the one it is given.
     */
    private List<FormMediaUploadColumn> mediaItems = new ArrayList<>();
    private Context context;
    private GetChildGallery callback;
    /**
     * Keyed by media question id, so a second long press on an item with the same id replaces the
     * entry; in this class, only long presses write to it.
     */
    Map<String, FormMediaUploadColumn> selectedItems;


    GalleryItemAdapter(List<FormMediaUploadColumn> items, Context context, GetChildGallery callback) {
        this.mediaItems = items;
        this.context = context;
        this.callback = callback;
        selectedItems = new HashMap<>();
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryItemAdapter.GalleryItemVH holder, int position) {

        // The context must be an Activity; this cast runs outside the try block.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        try {
            // Each cell is a square a quarter of the screen width wide, so a 1080 px wide screen
            // gives 270 x 270 px cells.
            int targetSize = metrics.widthPixels / 4;
            holder.childContainer.getLayoutParams().width = targetSize;
            holder.childContainer.getLayoutParams().height = targetSize;
            FormMediaUploadColumn item = mediaItems.get(position);
            String url = item.getMediaUrl();
            Glide.with(context)
                    .load(url)
                    .into(holder.imageView);

            if (mediaItems.get(position).isCheckBoxEnable()) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            // A selected item gets the selected check image and the synced sync image; any other
            // gets the layout's unchecked and unsynced images back.
            if (item.isChildSelected()) {
                holder.checkIcon.setImageResource(R.drawable.ic_selected_gallery_item);
                holder.syncIcon.setImageResource(R.drawable.ic_synced);
            } else {
                holder.checkIcon.setImageResource(R.drawable.ic_uncheck_gallery_item);
                holder.syncIcon.setImageResource(R.drawable.ic_un_sync);
            }

            // Only the text "false", in any case, counts as unsynced. Those thumbnails are drawn
            // at alpha 100 out of 255 with the sync icon visible; all others are drawn fully
            // opaque with the icon hidden.
            if (item.getIsSynced().equalsIgnoreCase("false")) {
                holder.syncIcon .setVisibility(View.VISIBLE);
                holder.imageView.setImageAlpha(100);
            } else {
                holder.syncIcon .setVisibility(View.GONE);
                holder.imageView.setImageAlpha(255);
            }
        } catch (Exception e0) {
            e0.printStackTrace();
        }

    }

    @Override
    @NonNull
    public GalleryItemAdapter.GalleryItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_row, parent, false);
        return new GalleryItemVH(view, callback);
    }

    @Override
    public int getItemCount() {
        return mediaItems.size();
    }

    class GalleryItemVH extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView syncIcon;
        ImageView checkIcon;
        RelativeLayout childContainer;

        GalleryItemVH(@NonNull View itemView, GetChildGallery callback) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_gallery_row);
            syncIcon = itemView.findViewById(R.id.img_sync);
            checkIcon = itemView.findViewById(R.id.img_check);
            childContainer = itemView.findViewById(R.id.child_container);


            // Uses the position at press time rather than at bind time. Returning false leaves the
            // long press unconsumed, so the view may also run its click listener when the finger
            // lifts.
            itemView.setOnLongClickListener(v -> {
                selectedItems.put(mediaItems.get(getAdapterPosition()).getMediaQuestionId(), mediaItems.get(getAdapterPosition()));
                callback.onItemClicked(mediaItems.get(getAdapterPosition()), getAdapterPosition(), "Long Press");
                return false;
            });


            itemView.setOnClickListener(v -> {
                boolean contains = false;
                try {
                    // Selection mode is active while any item shows its checkbox
                    for (int i = 0; i < mediaItems.size(); i++) {
                        if (mediaItems.get(i).isCheckBoxEnable()) {
                            contains = true;
                            break;
                        }
                    }

                    // In selection mode, the callback decides what a tap does; otherwise the tap
                    // opens the full preview.
                    if (contains) {
                        callback.onItemClicked(mediaItems.get(getAdapterPosition()), getAdapterPosition(), "Single Press");

                    } else {
                        Intent intent = new Intent(context, GalleryPreviewActivity.class);
                        // The item is sent as a Parcelable extra, so FormMediaUploadColumn must
                        // implement Parcelable.
                        intent.putExtra("currentGalleryItem", (Parcelable) mediaItems.get(getAdapterPosition()));
                        context.startActivity(intent);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            });


        }
    }

    /**
     * status is "Long Press" for long presses and "Single Press" for taps made in selection mode.
     */
    public interface GetChildGallery {
        void onItemClicked(FormMediaUploadColumn mediaItem, int position, String status);
    }


}
