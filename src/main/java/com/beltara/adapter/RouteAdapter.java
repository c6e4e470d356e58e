/*
 * Lists route stops in a RecyclerView, one row per AddressInfoPojo. Each row is labelled with the
 * stop string plus a letter sequence from indexToLabel, and shows the address and the formatted in
 * and out times from the stop's user in and out details. Rows whose type is customer show an
 * add-note link that passes the stop and its position to the GetAddressInfo listener. setAddresses
 * swaps the list and redraws, and until it is called the list is empty.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltara.Address.AddressInfoPojo;
import com.beltara.R;
import com.beltara.utils.DateUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

/**
 * <h1>RouteAdapter class</h1>
 * <p>Lists the stops of a route with their address and in and out times.</p>
 */
public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {

    private Context context;
    private List<AddressInfoPojo> addresses;
    /**
     * Called without a null check when an add-note link is tapped.
     */
    private GetAddressInfo listener;

    /**
     * Implemented by the host to handle a note request for one stop.
     */
    public interface GetAddressInfo {
        void onAddNoteClicked(AddressInfoPojo addressInfoPojo, int position);
    }


    public RouteAdapter(Context context, GetAddressInfo listener) {
        this.context = context;
        this.listener = listener;
        // Starts with an empty list, so getItemCount is 0 before setAddresses is called.
        this.addresses = Collections.emptyList();
    }

    // Turns 0, 1, ..., 25, 26 into A, B, ..., Z, AA
    public static String indexToLabel(int index) {
        // A negative index gets a minus sign and is shifted to -index - 1, so -1 becomes "-A" and
        // -2 becomes "-B".
        if (index < 0) return "-" + indexToLabel(-index - 1);

        // Letters count in bijective base 26. For 27, quot is 1 and rem is 'B', and
        // indexToLabel(0) gives "A", so the result is "AB"; 701 gives "ZZ" and 702 gives "AAA".
        int quot = index / 26;
        char rem = (char) (index % 26 + 'A');

        if (quot == 0) {
            return "" + rem;
        } else {
            // Subtracting 1 from the quotient makes 26 come out as "AA" rather than "BA".
            return indexToLabel(quot - 1) + rem;
        }
    }


    @Override
    public void onBindViewHolder(RouteViewHolder viewHolder, final int i) {
        // Position 0 shows the stop text followed by "A", and position 26 shows it followed by
        // "AA".
        final String stopNum = context.getText(R.string.stop) + RouteAdapter.indexToLabel(i);
        viewHolder.stopView.setText(stopNum);
        viewHolder.addressView.setText(addresses.get(i).getAddress());
        // These defaults are reset on every bind before the try, so a recycled row never keeps the
        // previous stop's times, note link or listener.
        viewHolder.inTimeView.setText("--");
        viewHolder.outTimeView.setText("--");
        viewHolder.noteView.setVisibility(View.GONE);
        viewHolder.noteView.setOnClickListener(null);

        try {
            final AddressInfoPojo addressObj = addresses.get(i);

            // A missing createdOnString key makes getString throw. The catch below then leaves
            // the defaults set above the try in place for the rest of this row.
            if (addressObj.getUserInDetails().getString("createdOnString") != null) {
                if (addressObj.getUserInDetails().getString("createdOnString").equalsIgnoreCase("")) {
                    viewHolder.inTimeView.setText("--");
                } else {
                    viewHolder.inTimeView.setText(DateUtil.getAttendanceDetailsDate(addressObj.getUserInDetails().getString("createdOnString")));
                }
            } else {
                viewHolder.inTimeView.setText("--");
            }
            if (addressObj.getUserOutDetails().getString("createdOnString") != null) {
                if (addressObj.getUserOutDetails().getString("createdOnString").equalsIgnoreCase("")) {
                    viewHolder.outTimeView.setText("--");
                } else {
                    viewHolder.outTimeView.setText(DateUtil.getAttendanceDetailsDate(addressObj.getUserOutDetails().getString("createdOnString")));
                }
            } else {
                viewHolder.outTimeView.setText("--");
            }
            // The match ignores case, so "Customer" also shows the link.
            if ("customer".equalsIgnoreCase(addressObj.getType()))
                viewHolder.noteView.setVisibility(View.VISIBLE);
            else viewHolder.noteView.setVisibility(View.GONE);

            viewHolder.noteView.setOnClickListener(v -> {
                // Passes the stop object and the position it was bound at to the listener.
                listener.onAddNoteClicked(addressObj, i);
            });

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NotNull
    @Override
    public RouteViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.route_list, parent, false);
        return new RouteViewHolder(view);
    }

    /**
     * Stores the list by reference and redraws all rows; it must not be null, since getItemCount
     * reads its size.
     */
    public void setAddresses(List<AddressInfoPojo> addresses) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public class RouteViewHolder extends RecyclerView.ViewHolder {
        private TextView stopView;
        private TextView addressView;
        private TextView inTimeView;
        private TextView outTimeView;
        private TextView noteView;

        /**
         * Finds the five row views of route_list once per holder.
         */
        public RouteViewHolder(View itemView) {
            super(itemView);
            stopView = itemView.findViewById(R.id.stop_tv);
            addressView = itemView.findViewById(R.id.addressRouteTv);
            inTimeView = itemView.findViewById(R.id.inTime);
            outTimeView = itemView.findViewById(R.id.outTime);
            noteView = itemView.findViewById(R.id.tvAddNote);
        }
    }
}
