/*
 * Shows tasks as a checkbox list for associating them with a survey, and reads and writes
 * selection state kept by the hosting SurveyAssociateTabActivity. The context must be that
 * activity, because every binding and toggle casts it. A row is checked when its GroupData flag is
 * set or when the activity's selectedItems holds a "task" entry with the same id. Toggling updates
 * the selectedTasks and taskNames maps, and unchecking also removes the matching entry from
 * selectedItems.
 */
package com.beltara.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltara.R;
import com.beltara.activities.SurveyAssociateTabActivity;
import com.beltara.application.App;
import com.beltara.models.GroupData;
import com.beltara.models.IdNamePojo;
import com.beltara.utils.Util;

import java.util.ArrayList;

public class TaskFragmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<GroupData> groups;
    /**
     * The toggle listener overwrites this single object each time, so it holds the id and name of
     * the last task toggled.
     */
    private IdNamePojo selectedPojo;

    public TaskFragmentAdapter(Context ctx, ArrayList<GroupData> groups) {
        this.context = ctx;
        this.groups = groups;
        selectedPojo = new IdNamePojo();
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // groups must not be null, because its size is read directly.
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        try {
            if (view != null) {
                holder = (ViewHolder) view.getTag();
                // Clearing the listeners first stops the setChecked calls below from firing a
                // listener that a previous position left on this recycled checkbox, which would
                // change that other task's selection.
                holder.selectCheckBox.setOnCheckedChangeListener(null);
                holder.selectCheckBox.setOnClickListener(null);
            } else {
                view = inflater.inflate(R.layout.adapter_task_fragment, parent, false);
                holder = new ViewHolder(view);

                view.setTag(holder);
            }
            holder.initialLabel.setTypeface(((App) context.getApplicationContext()).fontProximaBold);

            // An empty name makes substring throw; the outer catch swallows it and leaves the row
            // partly bound.
            holder.initialLabel.setText(groups.get(position).getName().substring(0, 1).toUpperCase());
            holder.taskNameLabel.setText(groups.get(position).getName());
            holder.designationLabel.setText(groups.get(position).getGroupOwnerName());

            if (groups.get(position).isChecked()) {
                holder.selectCheckBox.setChecked(true);
                holder.taskNameLabel.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
            } else {
                holder.selectCheckBox.setChecked(false);
                holder.taskNameLabel.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);
            }

            // Any saved "task" selection with a matching id checks the row and is copied into
            // selectedTasks during binding. The GroupData flag itself is not changed here.
            int index;
            for (index = 0; ((SurveyAssociateTabActivity) context).selectedItems.size() > index; index++) {
                if (((SurveyAssociateTabActivity) context).selectedItems.get(index).getType().equals("task")
                        && groups.get(position).getId().equals(((SurveyAssociateTabActivity) context).selectedItems.get(index).getId())) {
                    holder.selectCheckBox.setChecked(true);
                    holder.taskNameLabel.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
                    ((SurveyAssociateTabActivity) context).selectedTasks.put(groups.get(position).getId(), groups.get(position).getName());
                    break;
                }
            }

            // The listener is attached after the setChecked calls so that binding does not trigger
            // it.
            holder.selectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                selectedPojo.setId(groups.get(position).getId());
                selectedPojo.setName(groups.get(position).getName());

                groups.get(position).setChecked(isChecked);

                Util.printLog("TaskFragmentAdapter", "setOnCheckedChangeListener: " + isChecked + " ID: " + groups.get(position).getId());

                // Checking a task moves it from taskNames into selectedTasks, and unchecking moves
                // it back, so each id sits in only one of the two maps.
                if (isChecked) {
                    ((SurveyAssociateTabActivity) context).selectedTasks.put(groups.get(position).getId(), groups.get(position).getName());
                    ((SurveyAssociateTabActivity) context).taskNames.remove(groups.get(position).getId());

                    holder.taskNameLabel.setTypeface(((App) context.getApplicationContext()).fontProximaBold);
                } else {
                    ((SurveyAssociateTabActivity) context).selectedTasks.remove(groups.get(position).getId());
                    ((SurveyAssociateTabActivity) context).taskNames.put(groups.get(position).getId(), groups.get(position).getName());

                    holder.taskNameLabel.setTypeface(((App) context.getApplicationContext()).fontProximaRegular);

                    removeTaskSelection(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Only the first matching "task" entry is removed. The break also keeps the loop from running
     * on after remove has shifted the later indexes.
     */
    private void removeTaskSelection(int position) {
        for (int index = 0; ((SurveyAssociateTabActivity) context).selectedItems.size() > index; index++) {
            if (((SurveyAssociateTabActivity) context).selectedItems.get(index).getType().equals("task")
                    && groups.get(position).getId().equals(((SurveyAssociateTabActivity) context).selectedItems.get(index).getId())) {
                ((SurveyAssociateTabActivity) context).selectedItems.remove(index);
                break;
            }
        }
    }

    /**
     * The holder caches the row's labels and checkbox, and is stored as the view's tag for
     * recycling.
     */
    public class ViewHolder {
        public TextView initialLabel, taskNameLabel, designationLabel;
        public CheckBox selectCheckBox;

        public ViewHolder(View view) {
            initialLabel = view.findViewById(R.id.tv_initial);
            taskNameLabel = view.findViewById(R.id.tv_taskName);
            designationLabel = view.findViewById(R.id.tv_designation);
            selectCheckBox = view.findViewById(R.id.cb_select);
        }
    }
}
