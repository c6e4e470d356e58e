/*
 * Shows the same stop rows for the AttendanceDetails screen as a ListView adapter. In place of the
 * check-button text and the offline flag, it decides what is allowed from each stop's editStop
 * flag and the screen's static isAttendanceToday and isUserReachedMaxHours flags. Removal and the
 * address tap follow the same live-tracking and network rules as the TakeAttendance version, and
 * the address tap opens AddLocation with request code 7. The activity must be an
 * AttendanceDetails, since the code casts it to that type.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.Address.AddLocation;
import com.beltara.Address.AddressInfoPojo;
import com.beltara.R;
import com.beltara.activities.AttendanceDetails;
import com.beltara.activities.PremiumAlert;
import com.beltara.services.Location;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;

public class AddRouteAttendanceDetailsAdapter extends BaseAdapter{
    private final Activity activity;
    public final ArrayList<AddressInfoPojo> addresses;
    private SessionManager sessionManager;

    public AddRouteAttendanceDetailsAdapter(Activity activity, ArrayList<AddressInfoPojo> addresses) {
        this.activity = activity;
        this.addresses = addresses;
        this.sessionManager = new SessionManager(activity);
    }

    /**
     * Uses the same mapping as the TakeAttendance adapter: 3 gives D, 26 gives AA, and 27 gives
     * AB.
     */
    public static String indexToLetters(int index) {
        if (index < 0) {
            return "-" + indexToLetters(-index - 1);
        }
        int quotient = index / 26;
        char remainder = (char) ((index % 26) + 'A');
        if (quotient == 0) {
            return "" + remainder;
        } else {
            return indexToLetters(quotient - 1) + remainder;
        }
    }

    @Override
    public int getCount() {
        return (addresses == null) ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int i) {
        // Needs a position below getCount, and a non-null list.
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the view argument is not reused, so no state
        // carries over from another row. With a null parent the attach flag has no effect.
        View rowView = activity.getLayoutInflater().inflate(R.layout.add_route_attendance_details_adapter, null, true);
        ViewHolder holder = new ViewHolder(rowView);
        holder.iconText.setText(indexToLetters(position));
        if (addresses != null) {
            if (addresses.get(position) != null) {


                if (position == addresses.size() - 1) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconText.setVisibility(View.GONE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                    holder.iconText.setVisibility(View.VISIBLE);

                }
                // Stays empty when either detail object is missing or the JSON lookup throws;
                // later checks treat the empty value as not done.
                String isDoneStatus ="";
                try {

                    if(addresses.get(position).getUserInDetails() != null && addresses.get(position).getUserOutDetails() != null) {
                        isDoneStatus=addresses.get(position).getUserInDetails().getString("isDone");
                        addresses.get(position).getUserOutDetails().getString("isDone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                holder.addressEdit.setText(addresses.get(position).getAddress());
                // The button shows only for an editable stop that is not finished, on today's
                // attendance, before max hours, with a status of exactly "false". When editStop
                // holds and max hours are not reached but the inner test fails, visibility is left
                // as the freshly inflated layout sets it.
                if(addresses.get(position).getEditStop() && !isDoneStatus.equals("true")){
                    if(!AttendanceDetails.isUserReachedMaxHours){
                        if(AttendanceDetails.isAttendanceToday && isDoneStatus.equals("false")){
                            holder.removeButton.setVisibility(View.VISIBLE);
                        }
                    }else{
                        holder.removeButton.setVisibility(View.GONE);
                    }
                }else{
                    holder.removeButton.setVisibility(View.GONE);
                }
                // The lambdas need an effectively final copy, because isDoneStatus is reassigned
                // inside the try block.
                String finalIsDoneStatus = isDoneStatus;
                // Removal goes through the host's removeStop with the position captured when the
                // row was built.
                holder.removeButton.setOnClickListener(v -> {
                    if (sessionManager.getLiveTracking()) {
                        ((AttendanceDetails) activity).removeStop(position);
                    } else {
                        Intent intent=new Intent(activity, PremiumAlert.class);
                        intent.putExtra("message","liveTracking");
                        activity.startActivity(intent);
                    }
                });
                holder.addressEdit.setOnClickListener(v -> {
                    if (sessionManager.getLiveTracking()) {

                        if(ConnectionUtil.isNetworkAvailable(activity)) {
                            // Editing needs the stop's editStop flag, today's attendance, no
                            // max-hours limit and a stop that is not done; a task-assigned stop is
                            // never opened.
                            if (addresses.get(position).getEditStop()) {
                                if(AttendanceDetails.isAttendanceToday && !AttendanceDetails.isUserReachedMaxHours){
                                    if((finalIsDoneStatus.equals("") || finalIsDoneStatus.equals("false"))){
                                        if(addresses.get(position).getAssignedBy()==null || !addresses.get(position).getAssignedBy().equals("byTask")){
                                            // Parsed the same way as in the TakeAttendance
                                            // adapter, but with no IndexOutOfBoundsException catch
                                            // here, so a value without a comma throws out of the
                                            // tap handler.
                                            String[] current = Location.lastLatLng.split(",");
                                            Intent intent = new Intent(activity, AddLocation.class);
                                            intent.putExtra("latitude", Double.parseDouble(current[0]));
                                            intent.putExtra("longitude", Double.parseDouble(current[1]));
                                            // This comingFrom value tells AddLocation which screen
                                            // started it, unlike the TakeAttendance value.
                                            intent.putExtra("comingFrom", "AttendanceDetails");
                                            intent.putExtra("position", position);
                                            activity.startActivityForResult(intent, 7);
                                            activity.overridePendingTransition(R.anim.slide_in_up,R.anim.stay_still);

                                        }


                                    }
                                }
                            }
                        }else{
                            Util.displayMessage(activity.getString(R.string.no_internet_connection),activity);
                        }
                    } else {
                        Intent intent=new Intent(activity, PremiumAlert.class);
                        intent.putExtra("message","liveTracking");
                        activity.startActivity(intent);
                    }
                });

                // An empty assigner or "byUser" keeps the layout's icon background. "byAdmin"
                // gives green, and any other assigner gives blue.
                if (addresses.get(position).getAssignedBy() != null && !addresses.get(position).getAssignedBy().equals("") && !addresses.get(position).getAssignedBy().equals("byUser")) {
                    if (addresses.get(position).getAssignedBy().equals("byAdmin")) {
                        holder.iconText.setBackgroundResource(R.drawable.green_circle_background);
                    } else {
                        // This hides the remove button after the rules above, so any assigner
                        // other than byAdmin or byUser rules out removal.
                        holder.removeButton.setVisibility(View.GONE);
                        holder.iconText.setBackgroundResource(R.drawable.blue_circle_background);
                    }

                }

            }

        }
        return rowView;
    }

    class ViewHolder {

        public EditText addressEdit;
        public ImageView iconView, removeButton;

        public TextView iconText;

        public ViewHolder(View itemView) {

            addressEdit = itemView.findViewById(R.id.et_address);
            iconView = itemView.findViewById(R.id.iv_icon);
            removeButton = itemView.findViewById(R.id.iv_remove);
            iconText = itemView.findViewById(R.id.tv_icon);
        }
    }
}
