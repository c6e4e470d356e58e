/*
 * Lists a route's stops, each labelled "Stop" plus letters, and offers IN and OUT attendance
 * buttons, a navigate link and, for customer stops, an add-note area. IN and OUT taps build a JSON
 * record of the stop and pass it to the hosting StopOperation activity's submitAttendance;
 * add-note goes to ItemCallBack. The activity must be a StopOperation and its application object
 * an App, because both are cast.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltara.R;
import com.beltara.activities.StopOperation;
import com.beltara.application.App;
import com.beltara.models.StopDetails;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StopOperationAdapter extends BaseAdapter {

    private final List<StopDetails> stops;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final ItemCallBack callBack;

    public StopOperationAdapter(Activity activity, List<StopDetails> list, ItemCallBack back) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        stops = list;
        callBack = back;

    }

    /**
     * First tries the Google Maps app for the google.navigation URI. If that app is missing, it
     * retries with no package so any handler can take the URI. If none exists, it shows a long
     * toast asking to install maps.
     */
    private void navigateTo(String latitude, String longitude) {
        String navigationURL = "google.navigation:q=" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationURL));
        intent.setPackage("com.google.android.apps.maps");

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationURL));
                activity.startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(activity, activity.getString(R.string.install_maps),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds a spreadsheet-style column label. 0 gives A and 25 gives Z. 26 gives rem 1 and char
     * A, then recurses on 0 to give "AA". 27 gives "AB", 701 gives "ZZ" and 702 gives "AAA". A
     * negative n becomes "-" plus the label of -n-1, so -1 gives "-A"; even Integer.MIN_VALUE maps
     * to MAX_VALUE here rather than overflowing.
     */
    public static String toStopLabel(int record) {
        if (record < 0) {
            return "-" + toStopLabel(-record - 1);
        }
        int a = 'A';
        int rem = record / 26;
        char currentChar = (char) (record % 26 + a);
        if (rem == 0) {
            return "" + currentChar;
        } else {
            return toStopLabel(rem - 1) + currentChar;
        }
    }

    /**
     * The boolean passed on is true for every action except "OUT". If a put throws JSONException,
     * the error is printed and nothing is submitted.
     */
    public void notifyStopAction(String action, int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("latitude", stops.get(position).getLatitude());
            jsonObject.put("longitude", stops.get(position).getLongitude());
            jsonObject.put("location", stops.get(position).getLocation());
            jsonObject.put("activityId", stops.get(position).getActivityId());
            jsonObject.put("createdOnString", stops.get(position).getCreatedOnString());
            ((StopOperation) activity).submitAttendance(jsonObject, !action.equals("OUT"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return stops == null ? 0 : stops.size();
    }

    @Override
    public Object getItem(int position) {
        return stops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no colour or listener
        // carries over from an earlier binding.
        convertView = inflater.inflate(R.layout.adapter_stop_operation, parent,
                false);
        ViewHolder holder = new ViewHolder(convertView);
        // The label follows the list position: position 0 gives "A" and position 26 gives "AA".
        String stopLabel = activity.getString(R.string.stop) + " " + toStopLabel(position);


        //stop no
        holder.stopNo.setText(stopLabel);

        if (stops != null && stops.get(position) != null) {
            final StopDetails stop = stops.get(position);
            holder.stopInfo.setText(stop.getLocation());

            // getType must be non-null. Only the type "customer" (any case) shows the add-note
            // area.
            if (stop.getType().equalsIgnoreCase("customer"))
                holder.addNoteContainer.setVisibility(View.VISIBLE);
            else
                holder.addNoteContainer.setVisibility(View.GONE);


            //check the previous selected actions
            if (stop.getInActivityIsDone()) {
                // On API 23 and above, the theme-aware getColor is used; older versions use the
                // one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.inButton.setTextColor(activity.getResources().getColor(R.color.light_gray, activity.getTheme()));
                } else {
                    holder.inButton.setTextColor(activity.getResources().getColor(R.color.light_gray));
                }

            }
            if (stop.getOutActivityIsDone()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.outButton.setTextColor(activity.getResources().getColor(R.color.light_gray, activity.getTheme()));
                } else {
                    holder.outButton.setTextColor(activity.getResources().getColor(R.color.light_gray));
                }

            }


            // The done flags are read when the click happens, so a completed action is ignored and
            // sends nothing.
            holder.inButton.setOnClickListener(view -> {
                if (!stop.getInActivityIsDone())
                    notifyStopAction("IN", position);
            });

            holder.outButton.setOnClickListener(view -> {
                if (!stop.getOutActivityIsDone())
                    notifyStopAction("OUT", position);
            });

            holder.navigateLayout.setOnClickListener(view -> navigateTo(stop.getLatitude(), stop.getLongitude()));

            // Passes the stop and its position to the callback.
            holder.addNoteContainer.setOnClickListener(view -> callBack.onAddNote(stop, position));
        }
        convertView.setTag(holder);
        return convertView;
    }

    public interface ItemCallBack {
        void onAddNote(StopDetails stopDetail, int position);
    }

    class ViewHolder {
        public TextView stopNo;
        public TextView stopInfo;
        public TextView inButton;
        public TextView outButton;
        public TextView navigateText;
        public LinearLayout navigateLayout;
        private final LinearLayout addNoteContainer;

        public ViewHolder(View convertView) {
            stopNo = convertView.findViewById(R.id.tv_stop_no);
            stopInfo = convertView.findViewById(R.id.tv_stop_info);
            inButton = convertView.findViewById(R.id.tv_in);
            outButton = convertView.findViewById(R.id.tv_out);
            navigateText = convertView.findViewById(R.id.tv_navigate);
            navigateLayout = convertView.findViewById(R.id.ll_navigate);
            addNoteContainer = convertView.findViewById(R.id.containerAddNote);

            // Typefaces come from the App instance, so the application context must be an App.
            stopNo.setTypeface(((App) (activity.getApplicationContext())).fontProximaRegular);
            stopInfo.setTypeface(((App) (activity.getApplicationContext())).fontProximaBold);
            inButton.setTypeface(((App) (activity.getApplicationContext())).fontProximaBold);
            outButton.setTypeface(((App) (activity.getApplicationContext())).fontProximaBold);
            navigateText.setTypeface(((App) (activity.getApplicationContext())).fontProximaRegular);

        }


    }
}
