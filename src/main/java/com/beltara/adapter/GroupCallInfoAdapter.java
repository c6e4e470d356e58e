/*
 * Lists the names of the users in a group call, one text row each, from the list passed to the
 * constructor. The adapter keeps that list reference and has no setter. A null list shows no rows.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.application.App;

import java.util.List;

public class GroupCallInfoAdapter extends RecyclerView.Adapter<GroupCallInfoAdapter.GroupCallLogVH> {
    private Context context;
    private List<String> callUsers;


    public GroupCallInfoAdapter(Context context, List<String> callUsers) {

        this.context = context;
        this.callUsers = callUsers;
    }

    @Override
    public void onBindViewHolder(@NonNull GroupCallLogVH holder, int position) {
        // The null check matches getItemCount, which reports 0 rows for a null list.
        if (callUsers != null) {
            holder.userNameView.setText(callUsers.get(position));
        }
    }

    @Override
    @NonNull
    public GroupCallLogVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.call_info_user_list_view, parent, false);
        return new GroupCallLogVH(view);
    }

    @Override
    public int getItemCount() {
        return callUsers == null ? 0 : callUsers.size();
    }

    public class GroupCallLogVH extends RecyclerView.ViewHolder {

        private TextView userNameView;

        public GroupCallLogVH(@NonNull View itemView) {
            super(itemView);
            userNameView = itemView.findViewById(R.id.callUserName);
            // The font comes from the App instance, so the context's application must be App.
            userNameView.setTypeface(((App) context.getApplicationContext()).fontProximaLight);
        }
    }
}
