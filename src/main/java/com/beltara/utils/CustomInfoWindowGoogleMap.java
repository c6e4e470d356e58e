/*
 * Supplies marker popups on a Google map. The map calls getInfoWindow, gets null, then calls
 * getInfoContents, which fills a layout from the marker's CustomMapDataModel tag and starts a
 * Glide image load. Because the map draws the popup once as a static image, the load's listener
 * reopens the popup when the picture arrives, and getInfoContents runs again.
 */
package com.beltara.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.beltara.R;
import com.beltara.models.CustomMapDataModel;

/**
 * Info window for markers tagged with a CustomMapDataModel: the user's or customer's name and
 * picture, and for live users their last location and time. Other markers get the default window.
 */
public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {
    private final Context context;

    public CustomInfoWindowGoogleMap(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the map's default popup frame and makes the map ask getInfoContents
        // for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A null return gives the map's default contents, with title and snippet, for markers
        // without this tag.
        if (!(marker.getTag() instanceof CustomMapDataModel)) return null;
        CustomMapDataModel data = (CustomMapDataModel) marker.getTag();
        View view = LayoutInflater.from(context).inflate(R.layout.map_custom_info_window, null);
        TextView name = view.findViewById(R.id.info_name);
        TextView details = view.findViewById(R.id.info_details);
        ImageView image = view.findViewById(R.id.info_image);
        // Falls back to the marker's title when the model has no user name.
        name.setText(data.getUserName() != null ? data.getUserName() : marker.getTitle());
        if (data.getUserLiveData() != null) {
            // Location and time go on two lines; a null part is printed as the text "null".
            details.setText(data.getUserLiveData().getLocation() + "\n" + data.getUserLiveData().getDateTime());
            Glide.with(context).load(data.getUserLiveData().getImageUrl()).placeholder(R.mipmap.ic_user).listener(refreshWhenLoaded(marker)).into(image);
        } else {
            // For a customer its address is shown, otherwise the model's own title.
            details.setText(data.getCustomer() != null ? data.getCustomer().getAddress() : data.getTitle());
            Glide.with(context).load(data.getImageUrl()).placeholder(R.mipmap.ic_user).listener(refreshWhenLoaded(marker)).into(image);
        }
        return view;
    }

    /**
     * Reopening is needed because an image set after the popup is drawn would not show until the
     * popup is drawn again.
     */
    private RequestListener<Drawable> refreshWhenLoaded(final Marker marker) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its normal failure handling, so the
                // placeholder stays.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Trace: the first showing loads from the network, so the source is not
                // MEMORY_CACHE and the popup is reopened. That rerun hits the memory cache, so no
                // second reopen follows and the loop ends. A popup the user closed meanwhile is
                // not reopened.
                if (dataSource != DataSource.MEMORY_CACHE && marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                }
                // False lets Glide set the drawable on the ImageView itself.
                return false;
            }
        };
    }
}
