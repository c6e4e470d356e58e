/*
 * Lists the groups in which the user is an admin or secondary admin, and shows a no-data view when
 * the groups passed in are empty. newInstance hands the groups over both in a field and in the
 * arguments bundle; onCreate falls back to the bundle when the field is null, and onCreateView
 * filters and binds them.
 */
package com.beltara.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.adapter.TaskFragmentAdapter;
import com.beltara.models.GroupData;
import com.beltara.utils.Util;

import java.util.ArrayList;

public class TaskFragment extends Fragment {

    private ArrayList<GroupData> groups;
    private String tag = "TaskFragment";

    public TaskFragment() { }

    public TaskFragment(ArrayList<GroupData> groups) {
        this.groups = groups;
    }

    /**
     * Builds a new list and leaves the input unchanged: groups flagged admin, secondary admin and
     * neither give a list of the first two, in their original order.
     */
    private ArrayList<GroupData> getAdminGroupOnly(ArrayList<GroupData> groups){
        ArrayList<GroupData> adminGroups=new ArrayList<>();
        for(int i=0;i <groups.size() ; i++){
           if( groups.get(i).isAdmin() || groups.get(i).isSecondaryAdmin()){  // Keep groups where the user is an admin or secondary admin.
                     adminGroups.add(groups.get(i));
           }
        }
        return adminGroups;
    }

    public static TaskFragment newInstance(ArrayList<GroupData> groups) {
        TaskFragment f = new TaskFragment(groups);
        // The groups also go in the bundle, which the framework keeps when it recreates the
        // fragment with the no-argument constructor.
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("groups", groups);
        f.setArguments(bundle);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the no-argument constructor leaves groups null; requireArguments throws
        // IllegalStateException if the fragment was built without arguments.
        if (groups == null) groups = requireArguments().getParcelableArrayList("groups");
        Util.printLog(tag, tag +" - oncreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Util.printLog(tag, tag +" - onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_task, container, false);
        ListView listView = rootView.findViewById(R.id.rv_task);
        LinearLayout llNoData = rootView.findViewById(R.id.noData);
        // Emptiness is checked before filtering, so groups with no admin entries show an empty
        // list instead of the no-data layout.
        if(groups.size()==0){
         listView.setVisibility(View.GONE);
         llNoData.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
            // The filtered list replaces the field, and filtering it again when the view is
            // rebuilt changes nothing.
            groups=getAdminGroupOnly(groups);
            listView.setAdapter(new TaskFragmentAdapter(getContext(),groups));
        }

        return rootView;
    }

}
