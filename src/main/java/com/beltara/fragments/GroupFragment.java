/*
 * Lists only the groups where the user is admin or secondary admin. The list comes from the
 * constructor or, after the framework recreates the fragment, from the "groups" argument. An empty
 * input list shows the no-data layout instead of the list; otherwise the list is filtered and
 * handed to GroupFragmentAdapter. Lifecycle callbacks only log.
 */
package com.beltara.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.adapter.GroupFragmentAdapter;
import com.beltara.models.GroupData;
import com.beltara.utils.Util;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class GroupFragment extends Fragment {

    /**
     * Null after the no-argument constructor until onCreate reads it from the arguments.
     */
    private ArrayList<GroupData> groups;
    private String tag = "GroupFragment";
    public GroupFragment() { }

    public GroupFragment(ArrayList<GroupData> groups)
    {
        this.groups = groups;
    }

    /**
     * Keeps entries whose isAdmin or isSecondaryAdmin is true, in their original order, in a new
     * list; the input is left as it was. Example: [admin, member, secondary admin] gives [admin,
     * secondary admin].
     */
    private ArrayList<GroupData> filterAdminGroups(ArrayList<GroupData> groups)
    {
        ArrayList<GroupData> filteredGroups = new ArrayList<>();
        for (int i = 0 ; i < groups.size() ; i++)
        {
            if(groups.get(i).isAdmin() || groups.get(i).isSecondaryAdmin())
            {
                filteredGroups.add(groups.get(i));
            }
        }

        return filteredGroups;
    }

    public static GroupFragment newInstance(ArrayList<GroupData> groups)
    {
        // The groups also go in the arguments Bundle, which the framework keeps when it recreates
        // the fragment with the no-argument constructor.
        GroupFragment groupFragment = new GroupFragment(groups);
        Bundle args = new Bundle();
        args.putParcelableArrayList("groups", groups);
        groupFragment.setArguments(args);
        return groupFragment;
    }

    @Override
    public void onAttach(@NotNull Context context)
    {
        super.onAttach(context);
        Util.printLog(tag,tag+ " - onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (groups == null) groups = requireArguments().getParcelableArrayList("groups");
        Util.printLog(tag, tag + " - oncreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Util.printLog(tag, tag + " - onCreateView");

        View view = inflater.inflate(R.layout.fragment_group, container, false);
        ListView listView = view.findViewById(R.id.rv_group);
        LinearLayout noDataLayout = view.findViewById(R.id.noData);
        // The emptiness check runs before filtering, so a non-empty list with no admin groups
        // shows an empty list rather than the no-data layout.
        if (groups.size() == 0) {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            // Replaces the field with the filtered list; filtering it again on a later view
            // creation gives the same list.
            groups= filterAdminGroups(groups);
            listView.setAdapter(new GroupFragmentAdapter(getContext(), groups));
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Util.printLog(tag, tag + " - onDetach");
    }
}
