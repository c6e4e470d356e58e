package com.beltara.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.beltara.R;

/**
 * Info window of a response-map marker: the locality held in the marker's title.
 */
public class CustomInfoWindowSurveyMap implements GoogleMap.InfoWindowAdapter {

    private final Context context;

    public CustomInfoWindowSurveyMap(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.map_custom_info_survey_window, null);
        TextView locality = view.findViewById(R.id.tv_info_locality);
        locality.setText(marker.getTitle());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
