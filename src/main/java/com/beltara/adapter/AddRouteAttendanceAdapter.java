/*
 * Shows a route's stops as rows with editable addresses, labelled A, B, C and so on, with an icon
 * in place of the letter on the last row. A stop's done state, read from its user-in details,
 * decides with the host TakeAttendance screen's check-button text and its static offline-sync flag
 * whether the remove button shows and whether a tap on the address opens AddLocation to change
 * that stop. Both actions need live tracking from SessionManager; without it they open
 * PremiumAlert. The activity must be a TakeAttendance, since the code casts it to that type.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.Address.AddLocation;
import com.beltara.Address.AddressInfoPojo;
import com.beltara.R;
import com.beltara.activities.PremiumAlert;
import com.beltara.activities.TakeAttendance;
import com.beltara.services.Location;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.util.ArrayList;

import org.json.JSONException;

public class AddRouteAttendanceAdapter extends RecyclerView.Adapter<AddRouteAttendanceAdapter.AddRoutViewHolder> {

    private final Activity activity;
    private LayoutInflater inflater;
    public final ArrayList<AddressInfoPojo> addresses;
    private SessionManager sessionManager;

    public AddRouteAttendanceAdapter(Activity activity, ArrayList<AddressInfoPojo> addresses) {
        this.activity = activity;
        this.addresses = addresses;
        this.sessionManager=new SessionManager(activity);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Turns a zero-based index into spreadsheet-style column letters: 0 gives A and 25 gives Z. 26
     * has quotient 1 and remainder A, so it recurses on 0 and gives AA; 701 gives ZZ, and 702
     * gives AAA. A negative index gets a leading minus, so -1 gives -A and -2 gives -B.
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
    public void onBindViewHolder(@NonNull AddRoutViewHolder holder, int position) {
        // The label is set before the null checks, so even a row with a null stop gets its letter.
        holder.iconText.setText(indexToLetters(position));
        if (addresses != null) {
            if(addresses.get(position) != null) {
                // Both views are set in each branch because recycled holders keep the previous
                // row's visibility.
                if (addresses != null && position == addresses.size() - 1) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconText.setVisibility(View.GONE);
                } else {
                    holder.iconView.setVisibility(View.GONE);
                    holder.iconText.setVisibility(View.VISIBLE);

                }
                // Stays empty when either detail object is missing or the lookup throws; later
                // checks treat the empty value as not done.
                String isDoneStatus ="";
                try {

                    if(addresses.get(position).getUserInDetails() != null && addresses.get(position).getUserOutDetails() != null) {
                        isDoneStatus=addresses.get(position).getUserInDetails().getString("isDone");
                        addresses.get(position).getUserOutDetails().getString("isDone");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }


                holder.addressEdit.setText(addresses.get(position).getAddress());

                // A day that is already checked out, or a finished stop, never offers removal.
                if(((TakeAttendance)activity).checkButton.getText().toString().equals("ALREADY CHECKED OUT") || isDoneStatus.equals("true")){
                    holder.removeButton.setVisibility(View.GONE);
                }else{
                    if(!TakeAttendance.isOfflineSyncEnabled){
                        // Only a status of exactly "false" shows the button; "" hides it, as the
                        // layout does.
                        if(isDoneStatus.equals("false")){
                            holder.removeButton.setVisibility(View.VISIBLE);
                        }else{
                            holder.removeButton.setVisibility(View.GONE);
                        }
                    }else{
                        holder.removeButton.setVisibility(View.GONE);
                    }
                }

                // The lambdas need an effectively final copy, because isDoneStatus is reassigned
                // inside the try block.
                String finalIsDoneStatus = isDoneStatus;
                // Removal goes through the host's removeStop with the position captured at bind
                // time.
                holder.removeButton.setOnClickListener(v -> {
                    if (sessionManager.getLiveTracking()) {
                        ((TakeAttendance) activity).removeStop(position);
                    } else {
                        Intent intent=new Intent(activity, PremiumAlert.class);
                        intent.putExtra("message","liveTracking");
                        activity.startActivity(intent);
                    }
                });
                holder.addressEdit.setOnClickListener(v -> {
                    if (sessionManager.getLiveTracking()) {
                        try {
                            // Editing needs a network connection; without one a message is shown
                            // and nothing opens.
                            if(ConnectionUtil.isNetworkAvailable(activity)){

                                if(!((TakeAttendance)activity).checkButton.getText().toString().equals("ALREADY CHECKED OUT")){
                                    if(!TakeAttendance.isOfflineSyncEnabled && (finalIsDoneStatus.equals("") || finalIsDoneStatus.equals("false"))){
                                        // A stop assigned by a task is never opened for editing
                                        // here, so the tap does nothing.
                                        if(addresses.get(position).getAssignedBy()==null || !addresses.get(position).getAssignedBy().equals("byTask")){
                                            // lastLatLng is read as "latitude,longitude":
                                            // "12.5,77.6" gives 12.5 and 77.6. A value without a
                                            // comma leaves a one-element array, and reading
                                            // current[1] then throws an exception that the
                                            // IndexOutOfBoundsException catch below handles.
                                            String[] current = Location.lastLatLng.split(",");
                                            Intent intent = new Intent(activity, AddLocation.class);
                                            intent.putExtra("latitude",Double.parseDouble(current[0]));
                                            intent.putExtra("longitude",Double.parseDouble(current[1]));
                                            intent.putExtra("comingFrom", "TakeAttendance");
                                            intent.putExtra("position",position);
                                            // The result comes back to the host under request code
                                            // 7, with this stop's index in the position extra.
                                            activity.startActivityForResult(intent, 7);
                                            activity.overridePendingTransition(R.anim.slide_in_up,R.anim.stay_still);

                                        }


                                    }
                                }
                            }else{
                                Util.displayMessage(activity.getString(R.string.no_internet_connection),activity);
                            }
                        }catch (IndexOutOfBoundsException indexException){
                            indexException.printStackTrace();
                        }
                    } else {
                        Intent intent=new Intent(activity, PremiumAlert.class);
                        intent.putExtra("message","liveTracking");
                        activity.startActivity(intent);
                    }
                });

                // An empty assigner or "byUser" leaves the layout's icon background. "byAdmin"
                // gives green, and any other assigner gives blue.
                if (addresses.get(position).getAssignedBy() != null && !addresses.get(position).getAssignedBy().equals("") && !addresses.get(position).getAssignedBy().equals("byUser")) {
                    if (addresses.get(position).getAssignedBy().equals("byAdmin")) {
                        holder.iconText.setBackgroundResource(R.drawable.green_circle_background);
                    } else {
                        // This hides the remove button after the rules above, so only byAdmin and
                        // byUser stops, or stops with no assigner, can offer removal.
                        holder.removeButton.setVisibility(View.GONE);
                        holder.iconText.setBackgroundResource(R.drawable.blue_circle_background);
                    }
                }

            }

        }

    }

    @NonNull
    @Override
    public AddRoutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.add_route_attendance_adapter, parent, false);
        return new AddRoutViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return (addresses == null) ? 0 : addresses.size();
    }

    class AddRoutViewHolder extends RecyclerView.ViewHolder {

        public EditText addressEdit;
        public ImageView iconView, removeButton;

        public TextView iconText;

        public AddRoutViewHolder(View itemView) {
            super(itemView);
            RelativeLayout rowLayout = itemView.findViewById(R.id.rl_row);
            addressEdit = itemView.findViewById(R.id.et_address);
            iconView = itemView.findViewById(R.id.iv_icon);
            removeButton = itemView.findViewById(R.id.iv_remove);
            iconText = itemView.findViewById(R.id.tv_icon);
        }
    }
}
