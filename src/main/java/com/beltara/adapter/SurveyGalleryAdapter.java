/*
 * Shows one row per survey, each holding a four-column grid of its media items, and tracks which
 * items the user has selected for upload or deletion. Selection changes come from long and single
 * presses reported by the child grid, from a tap on a row's selection icon, and from
 * selectAllAndAct. Each path updates the item flags, the selectedCount total and two static maps
 * split by the item's "true"/"false" synced string. The sync and delete dialogs then hand one
 * selected item at a time to uploadUnsyncedAt or deleteSyncedAt, indexed by the static
 * uploadIndex. The context must be a SurveyGalleryActivity, whose static progress dialog and
 * survey list are read here.
 */
package com.beltara.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.activities.SurveyGalleryActivity;
import com.beltara.databases.FormDataBase;
import com.beltara.models.FormMediaUploadColumn;
import com.beltara.models.GalleryMasterModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the child grid's click interface, so presses on grid items arrive at onItemClicked
 * here.
 */
public class SurveyGalleryAdapter extends RecyclerView.Adapter<SurveyGalleryAdapter.SurveyGalleryVH> implements GalleryItemAdapter.GetChildGallery {
    private Context context;
    private List<GalleryMasterModel> models;
    /**
     * Unsynced items selected for upload, keyed by media id; being static it is shared by every
     * instance and replaced with an empty map whenever a new adapter is constructed. When two
     * items share a media id, only the first one put is kept.
     */
    public static Map<Integer, FormMediaUploadColumn> unsyncedSelected;
    /**
     * Snapshot of unsyncedSelected's keys taken at each upload step; HashMap iteration order
     * decides which item an index picks, and that order holds only while the map is unchanged.
     */
    private List<Integer> unsyncedKeys;
    private List<Integer> syncedKeys;
    /**
     * Synced items selected for deletion, keyed by media id, shared and reset by the constructor
     * the same way as unsyncedSelected.
     */
    public static Map<Integer, FormMediaUploadColumn> syncedSelected;
    /**
     * Position in the selected-key snapshots of the item to upload or delete next; both dialogs
     * read it, and the constructor does not reset it.
     */
    public static int uploadIndex;
    /**
     * Number of selected items across all surveys; every selection path adjusts it, and
     * onBindViewHolder shows the row icons only while it is above zero. Unlike the maps, it also
     * counts items whose synced string is neither "true" nor "false".
     */
    private int selectedCount = 0;
    private int syncedSelectedCount;
    private ParentGalleryListener listener;
    private GalleryItemCallback callback;
    /**
     * Grid adapter of the row bound most recently, because setupChildGrid replaces it on every
     * bind; refreshViews and the click handlers notify only this instance. It stays null until the
     * first row is bound.
     */
    private GalleryItemAdapter childAdapter;

    /**
     * Receives a single unsynced item to upload; uploadUnsyncedAt makes at most one such call per
     * invocation.
     */
    public interface GalleryItemCallback {
        void onUploadColumn(FormMediaUploadColumn columns);
    }
    /**
     * Called after each selection change, to open the survey at SurveyGalleryActivity.syncIndex
     * before any media upload, and after each single database delete.
     */
    public interface ParentGalleryListener {
        void onSelectionChanged();

        void onSurveyOpen(int index);

        void onItemsDeleted();
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to it or its
     * items show here; the two static maps are emptied by replacement.
     */
    public SurveyGalleryAdapter(Context context, List<GalleryMasterModel> models, ParentGalleryListener listener, GalleryItemCallback callback) {
        this.context = context;
        this.models = models;
        unsyncedSelected = new HashMap<>();
        syncedSelected = new HashMap<>();
        unsyncedKeys = new ArrayList<>();
        syncedKeys = new ArrayList<>();
        this.listener = listener;
        this.callback = callback;

    }

    @NonNull
    @Override
    public SurveyGalleryVH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_survey_row, viewGroup, false);
        return new SurveyGalleryVH(view);
    }

    /**
     * Skips binding when the list or the row's model is null, leaving the recycled row's views as
     * they were.
     */
    @Override
    public void onBindViewHolder(@NonNull SurveyGalleryVH surveyGalleryVH, int i) {
        if (models == null || models.get(i) == null) {
            return;
        }
        final GalleryMasterModel masterModel = models.get(i);
        surveyGalleryVH.txtSurveyName.setText(masterModel.getSurveyName());

        // The icon is visible only in selection mode, while at least one item is selected; its
        // image shows whether every item of this survey is selected.
        if (selectedCount > 0)
            surveyGalleryVH.imgSyncSurvey.setVisibility(View.VISIBLE);
        if (selectedCount <= 0)
            surveyGalleryVH.imgSyncSurvey.setVisibility(View.GONE);
        if (masterModel.isParentSelected())
            surveyGalleryVH.imgSyncSurvey.setImageResource(R.drawable.ic_selected_gallery_item);
        else
            surveyGalleryVH.imgSyncSurvey.setImageResource(R.drawable.ic_uncheck_gallery_item);
        // A new grid adapter is built on each bind, so the row always shows its model's current
        // item list.
        setupChildGrid(surveyGalleryVH);
        childAdapter.notifyDataSetChanged();

    }

    /**
     * Picks the model by the holder's adapter position rather than the bind index; the grid lays
     * items out four per row, vertically.
     */
    private void setupChildGrid(SurveyGalleryVH surveyGalleryVH) {
        childAdapter = new GalleryItemAdapter(models.get(surveyGalleryVH.getAdapterPosition()).getMediaUploadColumnList(), context, this);
        GridLayoutManager manager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        surveyGalleryVH.rvGalleryView.setLayoutManager(manager);
        surveyGalleryVH.rvGalleryView.setAdapter(childAdapter);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Marks every item of every survey selected and rebuilds both maps and counts from scratch.
     * Then "Menu" starts an upload at uploadIndex if the network is up (otherwise a toast), and
     * "View" only redraws; any other type changes selection without redrawing. With an empty list
     * the maps and counts are left untouched, but the chosen action still runs. Example: two
     * surveys with 3 and 2 items, two unsynced, give selectedCount 5, two unsynced entries and
     * three synced ones, when all media ids differ.
     */
    public void selectAllAndAct(String type) {
        if(models.size()>0){
            selectedCount = 0;
            unsyncedSelected.clear();
            syncedSelected.clear();
            syncedSelectedCount = 0;
            for (GalleryMasterModel masterModel : models) {
                masterModel.setParentSelected(true);
                List<FormMediaUploadColumn> mediaUploadColumnList = masterModel.getMediaUploadColumnList();
                for (FormMediaUploadColumn uploadColumn : mediaUploadColumnList) {
                    // The synced flag is a string compared ignoring case; any value other than
                    // "true" or "false" puts the item in neither map.
                    if (uploadColumn.getIsSynced().equalsIgnoreCase("false")) {
                        if (!unsyncedSelected.containsKey(uploadColumn.getMediaId())) {
                            unsyncedSelected.put(uploadColumn.getMediaId(), uploadColumn);
                        }
                    }
                    if (uploadColumn.getIsSynced().equalsIgnoreCase("true")) {
                        if (!syncedSelected.containsKey(uploadColumn.getMediaId())) {
                            syncedSelected.put(uploadColumn.getMediaId(), uploadColumn);
                            syncedSelectedCount++;
                        }
                    }
                    // Counts every item, including one whose media id a map already held, so
                    // selectedCount can exceed the two maps' combined size.
                    selectedCount++;
                    uploadColumn.setChildSelected(true);
                    uploadColumn.setCheckBoxEnable(true);
                }
            }
        }

        // The upload begins at the current uploadIndex, which is not necessarily the first key.
        if(type.equalsIgnoreCase("Menu")) {
            if (ConnectionUtil.isNetworkAvailable(context)) {
                uploadUnsyncedAt(uploadIndex);
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.txt_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
        if(type.equalsIgnoreCase("View")) {
            refreshViews();
        }

    }

    /**
     * Clears item flags and zeroes selectedCount but leaves both maps and every parent flag as
     * they were; callers notify the listener and redraw themselves.
     */
    public void clearSelections() {
        for (GalleryMasterModel masterModel : models) {
            List<FormMediaUploadColumn> mediaUploadColumnList = masterModel.getMediaUploadColumnList();
            for (FormMediaUploadColumn uploadColumn : mediaUploadColumnList) {
                uploadColumn.setCheckBoxEnable(false);
                uploadColumn.setChildSelected(false);
            }
        }
        selectedCount = 0;
    }

    /**
     * Undoes every selection: clears parent and item flags, removes each item from the map its
     * synced string names, zeroes the count, then notifies the listener and redraws. Any
     * exception, including one from refreshViews, is printed and swallowed, so a failure partway
     * leaves selection partly cleared.
     */
    public void resetSelection() {
        try {
            for (GalleryMasterModel masterModel : models) {
                masterModel.setParentSelected(false);
                List<FormMediaUploadColumn> mediaUploadColumnList = masterModel.getMediaUploadColumnList();
                for (FormMediaUploadColumn uploadColumn : mediaUploadColumnList) {
                    if (uploadColumn.getIsSynced().equalsIgnoreCase("false")) {
                        unsyncedSelected.remove(uploadColumn.getMediaId());
                    }
                    if (uploadColumn.getIsSynced().equalsIgnoreCase("true")) {
                        if (syncedSelected.containsKey(uploadColumn.getMediaId())) {
                            syncedSelected.remove(uploadColumn.getMediaId());
                            syncedSelectedCount--;
                        }
                    }
                    uploadColumn.setChildSelected(false);
                    uploadColumn.setCheckBoxEnable(false);
                }
            }
            selectedCount = 0;
            listener.onSelectionChanged();
            refreshViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one selected unsynced item, the one at the given position in a fresh snapshot of the
     * map's keys. An index past the end, including any index on an empty map, makes the key lookup
     * throw; the catch prints it, and nothing is uploaded. Each call handles one item, so stepping
     * through the selection takes one call per index. Example with three keys and selectedCount 3:
     * index 0 leaves 2, index 1 leaves 1, and index 2, the last, sets it to 0.
     */
    public void uploadUnsyncedAt(final int index) {
        try {
            unsyncedKeys = new ArrayList<>(unsyncedSelected.keySet());
            final int newKey = unsyncedKeys.get(index);
            // The last index sets the count straight to zero instead of decrementing it, so the
            // count ends at zero after the final item whatever it held before.
            if (index == unsyncedSelected.size() - 1) {
                selectedCount = 0;
            }
            if (index < unsyncedSelected.size()) {
                FormMediaUploadColumn uploadColumn = unsyncedSelected.get(newKey);
                if (uploadColumn != null) {
                    // An item whose string is no longer "false" is not uploaded and clears the
                    // activity's in-progress flag instead.
                    if (uploadColumn.getIsSynced().equalsIgnoreCase("false")) {
                        ((SurveyGalleryActivity) context).uploadInProgress = true;
                        // The message is set only when the dialog is first opened, so an open
                        // dialog keeps the text of the step that opened it; the index printed here
                        // is zero-based.
                        if (!SurveyGalleryActivity.progressDialog.isShowing()) {
                            SurveyGalleryActivity.progressDialog.show();
                            SurveyGalleryActivity.progressDialog.setMessage(context.getString(R.string.upload_media_progress_image) + index + "/" + unsyncedSelected.size());
                        }
                        if (index != unsyncedSelected.size() - 1) {
                            selectedCount--;
                        }
                        // The callback gets the item itself, and its entry stays in
                        // unsyncedSelected after this call.
                        callback.onUploadColumn(uploadColumn);
                    } else {
                        ((SurveyGalleryActivity) context).uploadInProgress = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored media of one selected synced item, picked by position in a fresh key
     * snapshot, and then tells the listener. Out-of-range indexes are skipped without an
     * exception, unlike in uploadUnsyncedAt. The entry stays in syncedSelected, and each further
     * item needs another call.
     */
    public void deleteSyncedAt(final int index) {
        syncedKeys = new ArrayList<>(syncedSelected.keySet());
        if (syncedKeys.size() > index) {
            int value = syncedKeys.get(index);
            if (index < syncedSelected.size()) {
                FormMediaUploadColumn uploadColumn = syncedSelected.get(value);
                if (uploadColumn != null) {
                    if (uploadColumn.getIsSynced().equalsIgnoreCase("true")) {
                        if (!SurveyGalleryActivity.progressDialog.isShowing()) {
                            // This count is one-based and, as in the upload message, is written
                            // only when the dialog is not already open.
                            SurveyGalleryActivity.progressDialog.setMessage("Deleting " + (index + 1) + "/" + syncedSelected.size());
                            SurveyGalleryActivity.progressDialog.show();
                        }
                        String questionId = uploadColumn.getMediaQuestionId();
                        String sessionId = uploadColumn.getSessionId();
                        // Rows are matched by the item's question id and session id rather than
                        // its media id.
                        FormDataBase.deleteMediaUpload(context, questionId, sessionId);
                        listener.onItemsDeleted();
                    }
                }
            }
        }
    }

    /**
     * Redraws the survey rows and the most recently bound grid; childAdapter must already have
     * been set by at least one bind.
     */
    public void refreshViews() {
        notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }

    /**
     * Needs a network connection and otherwise shows a message. With no unsynced item selected it
     * only informs the user; otherwise a confirm dialog either opens the next pending survey or
     * starts the media upload, and Cancel leaves selection mode.
     */
    public void showSyncDialog() {
        if (ConnectionUtil.isNetworkAvailable(context)) {
            if (unsyncedSelected.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.already_synced));
                builder.setPositiveButton(R.string.Ok, (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.non_synced));
                builder.setPositiveButton(R.string.Ok, (dialog, which) -> {
                    // While syncIndex is below the size of SurveyGalleryActivity.surveyColumns, OK
                    // opens that survey through the listener; the media upload starts only once
                    // syncIndex has reached the end.
                    if (SurveyGalleryActivity.syncIndex < SurveyGalleryActivity.surveyColumns.size()) {
                        openSurveyAt(SurveyGalleryActivity.syncIndex);
                    } else {
                        // Upload starts only from the first selected item
                        int index = uploadIndex;
                        // Example: with uploadIndex 0 and three selected keys, the dialog opens at
                        // step 1 of 3 and uploadUnsyncedAt then leaves that text; with uploadIndex
                        // 1 nothing starts here.
                        if (index == 0 && index < unsyncedSelected.size()) {
                            if (!SurveyGalleryActivity.progressDialog.isShowing()) {
                                SurveyGalleryActivity.progressDialog.show();
                                SurveyGalleryActivity.progressDialog.setMessage(context.getString(R.string.upload_media_progress_image) + (uploadIndex + 1) + "/" + unsyncedSelected.size());
                            }
                            uploadUnsyncedAt(uploadIndex);
                        }
                    }
                    dialog.dismiss();
                });
                // Cancel clears only item flags and the count through clearSelections, so both
                // maps keep their entries.
                builder.setNegativeButton(R.string.Cancel, (dialog, which) -> {
                    clearSelections();
                    listener.onSelectionChanged();
                    refreshViews();
                    dialog.dismiss();
                });
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            Util.displayMessage(context.getResources().getString(R.string.txt_no_internet_connection), (Activity) context);
        }
    }

    /**
     * Unlike showSyncDialog, this checks no network. With no synced item selected it only informs
     * the user; OK on the confirm dialog deletes the synced item at uploadIndex, the same index
     * the upload uses.
     */
    public void showDeleteDialog() {
            if (syncedSelected.size() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.no_image_for_delete));
                builder.setPositiveButton(R.string.Ok, (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.sync_for_delete));
                builder.setPositiveButton(R.string.Ok, (dialog, which) -> {
                    deleteSyncedAt(uploadIndex);
                    dialog.dismiss();
                });
                builder.setNegativeButton(R.string.Cancel, (dialog, which) -> {
                    clearSelections();
                    listener.onSelectionChanged();
                    refreshViews();
                    dialog.dismiss();
                });
                builder.setCancelable(false);
                builder.show();
        }
    }

    public void openSurveyAt(int position) {
        listener.onSurveyOpen(position);
    }

    /**
     * Handles presses from the grid: "Long Press" starts selection mode with only this item,
     * "Single Press" toggles it, and any other type string does nothing. Exceptions are printed
     * and swallowed.
     */
    @Override
    public void onItemClicked(FormMediaUploadColumn uploadColumn, int pos, String type) {

        try {
            switch (type) {
                // resetSelection also notifies the listener and redraws, so a long press reaches
                // onSelectionChanged twice.
                case "Long Press":
                    // Long press enters selection mode with only this item selected
                    unsyncedSelected.clear();
                    syncedSelected.clear();
                    resetSelection();
                    // The reset above disables every checkbox, so this item is always added to the
                    // maps and the count.
                    if (!uploadColumn.isCheckBoxEnable()) {
                        uploadColumn.setCheckBoxEnable(true);
                        uploadColumn.setChildSelected(true);
                        if (uploadColumn.getIsSynced().equalsIgnoreCase("false")) {
                            if (!unsyncedSelected.containsKey(uploadColumn.getMediaId())) {
                                unsyncedSelected.put(uploadColumn.getMediaId(), uploadColumn);
                            }
                        }
                        if (uploadColumn.getIsSynced().equalsIgnoreCase("true")) {
                            if (!syncedSelected.containsKey(uploadColumn.getMediaId())) {
                                syncedSelected.put(uploadColumn.getMediaId(), uploadColumn);
                                syncedSelectedCount++;
                            }
                        }
                        selectedCount++;
                    }
                    // All checkboxes are enabled, which turns on selection mode in every survey,
                    // not just the pressed one.
                    for (GalleryMasterModel model : models) {
                        List<FormMediaUploadColumn> mediaUploadColumnList = model.getMediaUploadColumnList();
                        for (FormMediaUploadColumn column : mediaUploadColumnList) {
                            column.setCheckBoxEnable(true);
                        }
                    }
                    listener.onSelectionChanged();
                    Util.printLog("Parent Adapter", "Line 97 Selected Count : " + selectedCount + " Map Size : " + unsyncedSelected.size());
                    childAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    break;

                case "Single Press":
                    // The item's own selected flag sets the toggle direction; removal goes by
                    // media id, so another item sharing that id loses its map entry too.
                    if (uploadColumn.isChildSelected()) {
                        if (uploadColumn.getIsSynced().equalsIgnoreCase("false")) {
                            unsyncedSelected.remove(uploadColumn.getMediaId());
                        }
                        if (uploadColumn.getIsSynced().equalsIgnoreCase("true")) {
                            if (syncedSelected.containsKey(uploadColumn.getMediaId())) {
                                syncedSelected.remove(uploadColumn.getMediaId());
                                syncedSelectedCount--;
                            }
                        }
                        selectedCount--;
                        uploadColumn.setChildSelected(false);
                    } else {
                        if (uploadColumn.getIsSynced().equalsIgnoreCase("false")) {
                            if (!unsyncedSelected.containsKey(uploadColumn.getMediaId())) {
                                unsyncedSelected.put(uploadColumn.getMediaId(), uploadColumn);
                            }
                        }

                        if (uploadColumn.getIsSynced().equalsIgnoreCase("true")) {
                            if (!syncedSelected.containsKey(uploadColumn.getMediaId())) {
                                syncedSelected.put(uploadColumn.getMediaId(), uploadColumn);
                                syncedSelectedCount++;
                            }
                        }

                        selectedCount++;
                        uploadColumn.setChildSelected(true);
                    }

                    // Deselecting the last item leaves selection mode: both maps are emptied,
                    // parent flags cleared and checkboxes disabled.
                    if (selectedCount == 0) {
                        unsyncedSelected.clear();
                        syncedSelected.clear();
                        for (GalleryMasterModel model : models) {
                            model.setParentSelected(false);
                            List<FormMediaUploadColumn> mediaUploadColumnList = model.getMediaUploadColumnList();
                            for (FormMediaUploadColumn column : mediaUploadColumnList) {
                                column.setCheckBoxEnable(false);
                            }
                        }
                    }
                    // Each survey's parent flag is recomputed from its items: with 3 items, 2
                    // selected clears it and selecting the third sets it. A survey with no items
                    // matches 0 == 0 and is marked selected.
                    for (GalleryMasterModel model : models) {
                        List<FormMediaUploadColumn> mediaUploadColumnList = model.getMediaUploadColumnList();
                        int count = 0;
                        for (FormMediaUploadColumn column : mediaUploadColumnList) {
                            if (column.isChildSelected()) {
                                count++;
                            }
                        }
                        if (count == mediaUploadColumnList.size()) {
                            model.setParentSelected(true);
                        } else {
                            model.setParentSelected(false);
                        }
                    }
                    listener.onSelectionChanged();
                    Util.printLog("Parent Adapter", "Line 134 Selected Count : " + selectedCount + " Map Size : " + unsyncedSelected.size());
                    childAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one survey row's name, selection icon and nested grid; tapping the icon toggles
     * selection of the whole survey.
     */
    class SurveyGalleryVH extends RecyclerView.ViewHolder {

        TextView txtSurveyName;
        ImageView imgSyncSurvey;
        RecyclerView rvGalleryView;

        SurveyGalleryVH(@NonNull View itemView) {
            super(itemView);
            txtSurveyName = itemView.findViewById(R.id.txt_survey_name);
            imgSyncSurvey = itemView.findViewById(R.id.img_sync_survey);
            rvGalleryView = itemView.findViewById(R.id.rv_gallery_view);
            RelativeLayout container = itemView.findViewById(R.id.main_gallery_container);
            // Selects every item of this survey when the survey is not fully selected, otherwise
            // deselects them all.
            imgSyncSurvey.setOnClickListener(view -> {
                List<FormMediaUploadColumn> mediaUploadColumnList = models.get(getAdapterPosition()).getMediaUploadColumnList();
                if (!models.get(getAdapterPosition()).isParentSelected()) {
                    models.get(getAdapterPosition()).setParentSelected(true);
                    for (FormMediaUploadColumn uploadColumn : mediaUploadColumnList) {
                        // Only items not yet selected are added and counted, so none are counted
                        // twice.
                        if (!uploadColumn.isChildSelected()) {
                            if (uploadColumn.getIsSynced().equalsIgnoreCase("false")) {
                                if (!unsyncedSelected.containsKey(uploadColumn.getMediaId())) {
                                    unsyncedSelected.put(uploadColumn.getMediaId(), uploadColumn);
                                }
                            }

                            if (uploadColumn.getIsSynced().equalsIgnoreCase("true")) {
                                if (!syncedSelected.containsKey(uploadColumn.getMediaId())) {
                                    syncedSelected.put(uploadColumn.getMediaId(), uploadColumn);
                                    syncedSelectedCount++;
                                }
                            }
                            selectedCount++;
                            uploadColumn.setChildSelected(true);
                            uploadColumn.setCheckBoxEnable(true);
                            uploadColumn.setChecked(true);
                        }
                    }
                } else {
                    models.get(getAdapterPosition()).setParentSelected(false);
                    for (FormMediaUploadColumn uploadColumn : mediaUploadColumnList) {
                        if (uploadColumn.getIsSynced().equalsIgnoreCase("false")) {
                            unsyncedSelected.remove(uploadColumn.getMediaId());
                        }
                        if (uploadColumn.getIsSynced().equalsIgnoreCase("true")) {
                            if (syncedSelected.containsKey(uploadColumn.getMediaId())) {
                                syncedSelected.remove(uploadColumn.getMediaId());
                                syncedSelectedCount--;
                            }
                        }
                        // The count drops once for every item in the survey, whether or not that
                        // item was selected.
                        selectedCount--;
                        uploadColumn.setChildSelected(false);
                        uploadColumn.setChecked(false);
                    }
                }
                // Any tap on the icon enables checkboxes everywhere; the check below disables them
                // again when nothing is left selected.
                for (GalleryMasterModel model : models) {
                    List<FormMediaUploadColumn> mediaUploadColumnList1 = model.getMediaUploadColumnList();
                    for (FormMediaUploadColumn column : mediaUploadColumnList1) {
                        column.setCheckBoxEnable(true);
                    }
                }
                if (selectedCount == 0) {
                    for (GalleryMasterModel model : models) {
                        List<FormMediaUploadColumn> mediaUploadColumnList1 = model.getMediaUploadColumnList();
                        for (FormMediaUploadColumn column : mediaUploadColumnList1) {
                            column.setCheckBoxEnable(false);
                        }
                    }
                }
                listener.onSelectionChanged();
                Util.printLog("Parent Adapter", "Count " + selectedCount + "Map Size : " + unsyncedSelected.size());
                childAdapter.notifyDataSetChanged();
                notifyDataSetChanged();
            });
        }
    }
}
