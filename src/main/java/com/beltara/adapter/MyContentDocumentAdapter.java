/*
 * Shows a list of document rows in a RecyclerView and routes taps on each row to other screens or
 * dialogs. Binding a row fills in its name, unread count, approval status and colour, due date,
 * category and a file-type icon, then attaches three click handlers: the card opens the remarks
 * screen, the options text opens a popup menu chosen by processing state, category and status, and
 * the chat icon opens the group post screen. Opening the menu fills the static selectedContent and
 * the "my_content" prefs, which the menu actions read back. Deletion runs in order: the delete
 * item records selectedPosition, the confirmed dialog asks the host callback to delete, and a
 * matching 200 response to objectResponseCallBack unsubscribes and removes the row at that index.
 */
package com.beltara.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.beltara.R;
import com.beltara.UI.BottomSheetFragment;
import com.beltara.activities.AddRemarks;
import com.beltara.activities.GroupPost;
import com.beltara.activities.ImportingContent;
import com.beltara.activities.MyContentConfiguration;
import com.beltara.activities.MyContentDetails;
import com.beltara.activities.MyContentTabsActivity;
import com.beltara.activities.RepostActivity;
import com.beltara.application.App;
import com.beltara.dialog.CopyDialog;
import com.beltara.dialog.RenameDialog;
import com.beltara.models.MyContentModel;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseCallBack so that network responses, including the one for a delete, come back
 * to the adapter; the View.OnClickListener part has an empty body.
 */
public class MyContentDocumentAdapter extends RecyclerView.Adapter<MyContentDocumentAdapter.MyViewHolder> implements View.OnClickListener, ConnectionUtil.ObjectNetwork.ResponseCallBack {

    /**
     * Serves as the context for prefs, colours, strings and dialogs, and as the activity that
     * starts every screen the rows open.
     */
    private FragmentActivity activity;
    /**
     * Index of the row chosen for deletion. Only the delete menu item sets it; removeDocument and
     * objectResponseCallBack read it. It starts at 0.
     */
    private int selectedPosition = 0;
    /**
     * Kept by reference rather than copied, so removeDocument changes the caller's list as well.
     */
    private List<MyContentModel> contentList;
    /**
     * Overwritten on each card tap; it is false only when the tapped row's category is "general".
     */
    private boolean showChatBox = true;
    /**
     * Passed on unchanged as the "my_document" extra of the remarks screen.
     */
    private boolean myDocument;
    /**
     * Static, so every instance compares against the same value; objectResponseCallBack removes a
     * row only when the response's requestCode equals it.
     */
    public static int expectedRequestCode = 1;
    private String parsedUrl;
    /**
     * Static snapshot of the row whose options menu was opened last; a new one replaces it on each
     * open, and the share and delete actions read from it.
     */
    public static MyContentModel selectedContent;

    /**
     * Passed to each new RenameDialog; results from that dialog go to this callback, not to the
     * adapter.
     */
    private RenameDialog.RenameCall renameCallback;
    private CopyDialog.CopyCallBack copyCallback;
    private RenameDialog renameDialog;
    private CopyDialog copyDialog;
    /**
     * Copied into the chat JSON as "companyId".
     */
    private String companyId;

    /**
     * Only stores its arguments; documentItem is not kept in a field.
     */
    public MyContentDocumentAdapter(Boolean myDoc, FragmentActivity activity, List<MyContentModel> contentList, BottomSheetFragment.DocumentItem documentItem, RenameDialog.RenameCall renameCallback, CopyDialog.CopyCallBack copyCallback, MyContentDocCallback callback, String companyId) {
        this.contentList = contentList;
        this.activity = activity;
        this.myDocument = myDoc;
        this.renameCallback = renameCallback;
        this.copyCallback = copyCallback;
        this.callback = callback;
        this.companyId = companyId;

    }

    /**
     * Host-side handler that the confirmed delete dialog calls with the document id.
     */
    private MyContentDocCallback callback;

    /**
     * Lets the host perform the actual deletion; the adapter only removes the row later, in
     * objectResponseCallBack.
     */
    public interface MyContentDocCallback {

        void deleteDocument(String payload);

    }

    /**
     * Unsubscribes the given id from MessageService, then drops the row at selectedPosition; the
     * only caller passes that same row's id.
     */
    private void removeDocument(String value) {
        MessageService.getInstance().unSubscribe(value);
        // Removing the row shifts every later row down by one index.
        contentList.remove(selectedPosition);
        // A full refresh is needed because each click lambda captured its position at bind time,
        // so every row has to be rebound to get its new index.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    @Override
    public void onBindViewHolder(@NotNull final MyViewHolder holder, final int position) {

        try {

            final MyContentModel model = contentList.get(position);

            String name;
            // substring(0, 1) needs at least one character, so an empty name skips the
            // capitalization and shows as empty text; e.g. "report.pdf" shows as "Report.pdf".
            if (!model.getDocumentName().isEmpty()) {
                // Capitalises only the first character, leaving the rest of the name as it is.
                name = model.getDocumentName().substring(0, 1).toUpperCase() + model.getDocumentName().substring(1);
                holder.nameText.setText(name);
            } else {
                holder.nameText.setText("");
            }

            // The unread count is stored in prefs under "notification_count", keyed by document
            // id; 0 hides the badge while keeping its space in the layout.
            int notiCount = PrefsUtil.fetchPrefInt(activity, "notification_count", model.getDocumentId());
            if (notiCount == 0) {
                holder.commentCountText.setVisibility(View.INVISIBLE);
            } else {
                holder.commentCountText.setVisibility(View.VISIBLE);
                // The spaces pad the number inside the badge, e.g. 3 shows as " 3 ".
                holder.commentCountText.setText(" " + notiCount + " ");

            }


            try {
                // Capitalises the status, e.g. "inprogress" becomes "Inprogress"; an empty status
                // leaves whatever text the recycled holder already had.
                if (!model.getDocApprovalStatus().isEmpty()) {
                    String statu = model.getDocApprovalStatus().substring(0, 1).toUpperCase() + model.getDocApprovalStatus().substring(1);
                    holder.approvalStatusText.setText(statu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String value = model.getDocApprovalStatus();
            // Matches the raw lowercase status; any other value keeps the previous colour, and
            // "disapproved" and "deleted" share one colour.
            switch (value) {
                case "inprogress":
                    holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.in_progress));
                    break;
                case "pending":
                    holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.started));
                    break;
                case "approved":
                    holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.finished));
                    break;
                case "disapproved":
                    holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.not_started));
                    break;
                case "deleted":
                    holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.not_started));
                    break;
            }


            // An empty due date shows "Due on  N/A"; otherwise DateUtil formats the stored value.
            if (model.getDocCategoryDueOn().equalsIgnoreCase("")) {
                holder.dueDateText.setText("Due on " + " N/A");
            } else {
                holder.dueDateText.setText("Due on " + DateUtil.getDateDoc(model.getDocCategoryDueOn()));
            }
            holder.updateDateText.setText("Updated " + DateUtil.getDateDoc(model.getCreatedOn()) + ", " + model.getCreatedByName());

            try {
                // An empty category shows as "General"; any other value is capitalised, e.g.
                // "legal" becomes "Legal".
                if (model.getDocumentCategory().equalsIgnoreCase("")) {
                    holder.categoryText.setText("General");
                } else {
                    String statu = model.getDocumentCategory().substring(0, 1).toUpperCase() + model.getDocumentCategory().substring(1);
                    holder.categoryText.setText(statu);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String fileName = model.getDocumentName();
            model.getType();

            // General or uncategorised rows hide the approval-related views. The else branch does
            // not touch the count badge, so it keeps the visibility set from the unread count
            // above.
            if (model.getDocumentCategory().equalsIgnoreCase("general") || model.getDocumentCategory().equalsIgnoreCase("")) {
                holder.dueDateText.setVisibility(View.GONE);
                holder.approvalStatusText.setVisibility(View.GONE);
                holder.chatIcon.setVisibility(View.GONE);
                holder.commentCountText.setVisibility(View.GONE);
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.dueDateText.setVisibility(View.VISIBLE);
                holder.approvalStatusText.setVisibility(View.VISIBLE);
                holder.chatIcon.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
            }

            // The icon comes from the lowercased file extension, and the first match wins, e.g.
            // "Clip.MP4" gets the video icon.
            if (fileName.toLowerCase().endsWith(".mp3") || fileName.toLowerCase().endsWith(".3gp")) {
                holder.fileIcon.setImageResource(R.mipmap.audio);
            } else if (fileName.toLowerCase().endsWith(".mp4")) {
                holder.fileIcon.setImageResource(R.mipmap.video);
            } else if (fileName.toLowerCase().endsWith(".jpg")
                    || fileName.toLowerCase().endsWith(".png")) {
                holder.fileIcon.setImageResource(R.mipmap.camera);
            } else if (fileName.toLowerCase().endsWith(".pdf")) {
                holder.fileIcon.setImageResource(R.mipmap.pdf);
            } else if (fileName.toLowerCase().endsWith(".ppt") || fileName.toLowerCase().endsWith(".pptx")) {
                holder.fileIcon.setImageResource(R.mipmap.ppt);
            } else if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")) {
                holder.fileIcon.setImageResource(R.mipmap.excel);
            } else {
                holder.fileIcon.setImageResource(R.mipmap.document);
            }

            // Unprocessed rows switch to a disabled icon. Only PDF, PowerPoint and Excel have
            // their own disabled variants; every other type, including audio, video and images,
            // falls back to document_disabled.
            if (!contentList.get(position).isProcessed()) {
                if (fileName.toLowerCase().endsWith(".pdf")) {
                    holder.fileIcon.setImageResource(R.mipmap.pdf_disabled);
                } else if (fileName.toLowerCase().endsWith(".ppt") || fileName.toLowerCase().endsWith(".pptx")) {
                    holder.fileIcon.setImageResource(R.mipmap.ppt_disabled);
                } else if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")) {
                    holder.fileIcon.setImageResource(R.mipmap.excel_disabled);
                } else {
                    holder.fileIcon.setImageResource(R.mipmap.document_disabled);
                }
            }

            // position is captured at bind time, so the handler relies on rows being rebound after
            // the list changes.
            holder.cardView.setOnClickListener((View v) -> {
                contentList.get(position).getDocumentName();
                Boolean myDoc = myDocument;

                // Hides the static bottom navigation of MyContentTabsActivity before the remarks
                // screen opens.
                MyContentTabsActivity.bottomNavigation.setVisibility(View.GONE);
                String type;
                // Maps the stored type to the remarks screen type; note that "images" is plural,
                // and any other value becomes "DOC".
                switch (contentList.get(position).getType()) {
                    case "audio":
                        type = "DOC_AUDIO";
                        break;
                    case "video":
                        type = "DOC_VIDEO";
                        break;
                    case "images":
                        type = "DOC_IMAGE";
                        break;
                    default:
                        type = "DOC";
                        break;
                }

                Intent addRemarkIntent = new Intent(activity, AddRemarks.class);
                addRemarkIntent.putExtra("type", type);
                addRemarkIntent.putExtra("actualType", contentList.get(position).getType());
                addRemarkIntent.putExtra("uuid", contentList.get(position).getDocumentId());
                addRemarkIntent.putExtra("dateTime", contentList.get(position).getCreatedOn());
                addRemarkIntent.putExtra("title", contentList.get(position).getDocumentName());
                addRemarkIntent.putExtra("cat_id", contentList.get(position).getDocumentCategoryId());
                addRemarkIntent.putExtra("docApprovalStatus", contentList.get(position).getDocApprovalStatus());
                addRemarkIntent.putExtra("my_document", myDoc);
                addRemarkIntent.putExtra("comingFrom", "DocumentOwner");
                // Only an exact "general" category (case-insensitive) turns the chat box off; an
                // empty category leaves it on.
                showChatBox = !contentList.get(position).getDocumentCategory().equalsIgnoreCase("general");
                addRemarkIntent.putExtra("showChatBox", showChatBox);

                try {

                    // Only processed documents open. "DOC" rows pass the parsed URL and media rows
                    // pass the S3 URL.
                    if (contentList.get(position).getIsProcessed()) {

                        if ("DOC".equalsIgnoreCase(type)) {

                            addRemarkIntent.putExtra("data", contentList.get(position).getParsedURL());

                        } else {

                            addRemarkIntent.putExtra("data", contentList.get(position).getS3FileURL());

                        }

                        // The page count is stored as text and may be a decimal, e.g. "12.0"
                        // becomes 12. Text that is not numeric throws, the catch below handles it,
                        // and the screen does not open.
                        int pages = (int) Double.parseDouble(contentList.get(position).getNoOfPages());
                        addRemarkIntent.putExtra("noOfPages", pages);
                        activity.startActivity(addRemarkIntent);
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);

                    } else {

                        // Unprocessed documents get only a message.
                        Util.displayMessage(activity.getString(R.string.doc_not_processed), activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

            // Uses a themed wrapper so the popup follows the dark toolbar style rather than the
            // activity theme.
            holder.optionsText.setOnClickListener((View view) -> {
                        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.MyDarkToolbarStyleNew);
                        PopupMenu popup = new PopupMenu(wrapper, view);

                        String value12 = contentList.get(position).getDocApprovalStatus();
                        // A fresh snapshot of this row, so later menu actions do not depend on the
                        // list entry.
                        selectedContent = new MyContentModel();
                        selectedContent.setDocumentCategoryId(contentList.get(position).getDocumentCategoryId());
                        selectedContent.setDocumentName(contentList.get(position).getDocumentName());
                        selectedContent.setDocumentId(contentList.get(position).getDocumentId());
                        selectedContent.setDocumentCategory(contentList.get(position).getDocumentCategory());
                        selectedContent.setDocCategoryDueOn(contentList.get(position).getDocCategoryDueOn());
                        selectedContent.setType(contentList.get(position).getType());
                        parsedUrl = contentList.get(position).getParsedURL();
                        // An empty parsed URL falls back to the S3 URL.
                        if (parsedUrl.equals("")) {
                            parsedUrl = contentList.get(position).getS3FileURL();
                        }
                        selectedContent.setParsedURL(parsedUrl);
                        // The id and name stored here are what the copy and rename actions read
                        // back, through doc_name, to find the extension.
                        PrefsUtil.insertUpdatePrefString(activity, "my_content", "doc_id", contentList.get(position).getDocumentId());
                        PrefsUtil.insertUpdatePrefString(activity, "my_content", "doc_name", contentList.get(position).getDocumentName());

                        // Processed rows get menus by category and status; unprocessed rows get
                        // only the isprocessed menu.
                        if (contentList.get(position).getIsProcessed()) {
                            if (contentList.get(position).getDocumentCategory().equalsIgnoreCase("general")) {
                                popup.inflate(R.menu.my_content_popup_general);
                            }
                            selectedContent.setNoOfPages(contentList.get(position).getNoOfPages());
                            selectedContent.setS3FileURL(contentList.get(position).getS3FileURL());
                            // Sets the raw parsed URL again, so the S3 fallback above stays only
                            // for unprocessed rows.
                            selectedContent.setParsedURL(contentList.get(position).getParsedURL());

                            PrefsUtil.insertUpdatePrefString(activity, "my_content", "doc_id", contentList.get(position).getDocumentId());
                            PrefsUtil.insertUpdatePrefString(activity, "my_content", "doc_name", contentList.get(position).getDocumentName());


                            // inflate adds to the items already in the menu: a general row has
                            // its menu from above, and an unmatched status such as "deleted" adds
                            // nothing.
                            switch (value12) {
                                case "inprogress":
                                    popup.inflate(R.menu.my_content_popup_inprocess);
                                    break;
                                case "pending":
                                    popup.inflate(R.menu.my_content_popup_pending);
                                    break;
                                case "approved":
                                    popup.inflate(R.menu.my_content_popup_approved);
                                    break;
                                case "disapproved":
                                    popup.inflate(R.menu.my_content_popup_inprocess);
                                    break;
                            }
                        } else {
                            // Unprocessed documents get this single menu whatever their status or
                            // category.
                            popup.inflate(R.menu.my_content_popup_isprocessed);
                        }
                        // Each item acts on data captured when the menu opened: position,
                        // selectedContent and the prefs written above.
                        popup.setOnMenuItemClickListener((MenuItem item) -> {
                            switch (item.getItemId()) {
                                // Opens the details screen with no extras; the row's data was
                                // stored in selectedContent and prefs just before.
                                case R.id.details:
                                    Intent myContentDetailsIntent = new Intent(activity.getApplicationContext(), MyContentDetails.class);
                                    activity.startActivity(myContentDetailsIntent);
                                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                                    break;
                                case R.id.replace:
                                    Intent replaceIntent = new Intent(activity.getApplicationContext(), ImportingContent.class);
                                    // Replace passes the current row's id so the import screen
                                    // knows which document to overwrite.
                                    replaceIntent.putExtra("my_content_doc_id", contentList.get(position).getDocumentId());
                                    activity.startActivity(replaceIntent);
                                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                                    break;
                                case R.id.copy:
                                    // FilenameUtils.getExtension returns the text after the last
                                    // dot, e.g. "q3.report.pdf" gives "pdf", and an empty string
                                    // when there is no dot.
                                    String extension = org.apache.commons.io.FilenameUtils.getExtension(
                                            PrefsUtil.fetchPrefString(activity,
                                                    "my_content", "doc_name"));
                                    // A new dialog is made on each use; it gets the callback and
                                    // the extension so the copy keeps the same file type.
                                    copyDialog = new CopyDialog(copyCallback);
                                    copyDialog.extension = extension;
                                    copyDialog.show(activity.getSupportFragmentManager(), null);
                                    break;
                                case R.id.rename:
                                    String extension2 = org.apache.commons.io.FilenameUtils.getExtension(
                                            PrefsUtil.fetchPrefString(activity,
                                                    "my_content", "doc_name"));
                                    // Same pattern as copy: the dialog gets the extension so the
                                    // new name keeps the original file type.
                                    renameDialog = new RenameDialog(renameCallback);
                                    renameDialog.fileExtension = extension2;
                                    renameDialog.show(activity.getSupportFragmentManager(), null);
                                    break;
                                case R.id.share:
                                    // Share builds a repost payload from selectedContent and opens
                                    // the repost screen.
                                    Intent share = new Intent(activity.getApplicationContext(), RepostActivity.class);
                                    try {
                                        String type2;
                                        switch (selectedContent.getType()) {
                                            case "audio":
                                                type2 = "DOC_AUDIO";
                                                break;
                                            case "video":
                                                type2 = "DOC_VIDEO";
                                                break;
                                            case "images":
                                                type2 = "DOC_IMAGE";
                                                break;
                                            default:
                                                type2 = "DOC";
                                                break;
                                        }

                                        // The lowercased document name is sent as "data" and also
                                        // checked for the thumbnail suffix.
                                        String data = selectedContent.getDocumentName().toLowerCase();
                                        String noOfPages = selectedContent.getNoOfPages();
                                        String thumbNail = "";
                                        if (type2 == "DOC") {
                                            // Checks substrings of the whole lowercased name, not
                                            // just the extension; "budget.xlsx" gets ".xlsx",
                                            // "notes.txt" gets ".html", and any name
                                            // containing "doc", "pdf" or "ppt" gets ".pdf".
                                            if (!data.contains("pdf") && !data.contains("doc") &&
                                                    !data.contains("docx") && !data.contains("ppt") &&
                                                    !data.contains("ppts") && !data.contains("pptx")) {
                                                if (data.contains("xlsx")) {
                                                    thumbNail = ".xlsx";
                                                } else if (data.contains("xls")) {
                                                    thumbNail = ".xls";
                                                } else if (data.contains("csv")) {
                                                    thumbNail = ".csv";
                                                } else {
                                                    thumbNail = ".html";
                                                }
                                            } else {
                                                thumbNail = ".pdf";
                                            }
                                        }

                                        // Repost payload: type, name, thumbnail suffix, online
                                        // URL, file id, page count and version 0.
                                        JSONObject jsonObjectData = new JSONObject();
                                        jsonObjectData.put("type", type2);
                                        jsonObjectData.put("data", data);
                                        jsonObjectData.put("thumbnail", thumbNail);
                                        // Uses the same URL choice as the card tap: the parsed URL
                                        // for documents, the S3 URL for media.
                                        if ("DOC".equalsIgnoreCase(type2)) {
                                            jsonObjectData.put("onlineURL", selectedContent.getParsedURL());
                                        } else {
                                            jsonObjectData.put("onlineURL", selectedContent.getS3FileURL());
                                        }
                                        jsonObjectData.put("fileId", selectedContent.getDocumentId());
                                        jsonObjectData.put("noOfPages", noOfPages);
                                        jsonObjectData.put("version", 0);

                                        share.putExtra("repostData", jsonObjectData.toString());
                                        share.putExtra("comingFrom", "DocumentOwner");

                                        // Request code 111 returns the repost result to the host
                                        // activity's onActivityResult.
                                        activity.startActivityForResult(share, 111);
                                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.delete:
                                    // Records the row before the dialog opens so that the later
                                    // server response removes this same row.
                                    selectedPosition = position;
                                    DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                try {
                                                    // Without a network only a toast appears and no
                                                    // delete is asked for; the row stays.
                                                    if (!ConnectionUtil.isNetworkAvailable(activity)) {
                                                        Util.displayMessageToast(activity.getString(R.string.no_internet_connection), activity);
                                                    } else {
                                                        // selectedContent holds this row because opening the
                                                        // menu just filled it.
                                                        callback.deleteDocument(selectedContent.getDocumentId());
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                                dialog.dismiss();
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                dialog.dismiss();
                                                break;
                                        }
                                    };
                                    // Both buttons share one listener, which tells them apart by
                                    // the which argument.
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                                    builder1.setMessage(activity.getString(R.string.are_you_sure))

                                            .setPositiveButton(activity.getString(R.string.only_delete),dialogClickListener )
                                            .setNegativeButton(activity.getString(R.string.Cancel),dialogClickListener )
                                            .show();

                                    break;
                                case R.id.config:
                                    // Opens the configuration screen with no extras, like details.
                                    Intent myContentIntent = new Intent(activity.getApplicationContext(), MyContentConfiguration.class);
                                    activity.startActivity(myContentIntent);
                                    activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                                    break;
                            }

                            return false;
                        });

                        popup.show();
                    }

            );

            // Opens the group post screen for the document by describing it as a group: name, id,
            // type and owner, with every permission and task flag false.
            holder.chatIcon.setOnClickListener((View v) ->

            {
                try {

                    Intent chatIntent = new Intent(activity, GroupPost.class);
                    JSONObject jsonObjectChat = new JSONObject();
                    jsonObjectChat.put("name", contentList.get(position).getDocumentName());
                    jsonObjectChat.put("id", contentList.get(position).getDocumentId());
                    jsonObjectChat.put("type", contentList.get(position).getType());
                    jsonObjectChat.put("createdBy", contentList.get(position).getCreatedBy());
                    jsonObjectChat.put("groupOwnerName", contentList.get(position).getCreatedByName());
                    jsonObjectChat.put("allowOfflineAttendance", false);
                    jsonObjectChat.put("groupAttendanceMandatory", false);
                    jsonObjectChat.put("isAdmin", false);
                    jsonObjectChat.put("isTask", false);
                    jsonObjectChat.put("isTaskSignRequired", false);
                    jsonObjectChat.put("p2PCommunication", false);
                    jsonObjectChat.put("isSecondaryAdmin", false);
                    jsonObjectChat.put("groupLocationTracking", false);
                    jsonObjectChat.put("groupAttendanceMandatory", false);
                    jsonObjectChat.put("postedBy", "");
                    jsonObjectChat.put("totalMemberCount", "");
                    jsonObjectChat.put("intUserTaskStatus", 0);
                    jsonObjectChat.put("intTaskStatus", 0);
                    jsonObjectChat.put("count", 0);
                    jsonObjectChat.put("icon", "default");
                    // The only value that comes from the adapter rather than the row.
                    jsonObjectChat.put("companyId", companyId);
                    jsonObjectChat.put("activeMemberCount", "default");

                    chatIntent.putExtra("version", 0);
                    // The category id and approval status travel as separate extras, outside the
                    // JSON.
                    chatIntent.putExtra("documentCategoryId", contentList.get(position).getDocumentCategoryId());
                    chatIntent.putExtra("data", jsonObjectChat.toString());
                    chatIntent.putExtra("comingFrom", "DocumentOwner");
                    chatIntent.putExtra("docApprovalStatus", contentList.get(position).getDocApprovalStatus());
                    activity.startActivity(chatIntent);
                    activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @NotNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.my_content_document_adapter, parentView, false);
        return new MyViewHolder(view);
    }

    @Override
    public void objectResponseCallBack(String response, int statusCode, int requestCode) {
        try {

            // A null response throws here, and the catch at the end only logs it.
            if (response.equals("EXCEPTION")) {
                Util.displayMessage("Something went wrong", activity);
            } else if (response.equals("NO_INTERNET")) {
                Util.displayMessage("No Internet connection", activity);
            } else if (statusCode == 412 || statusCode == 500) {
                JSONObject jsonObject = new JSONObject(response);
                // Error bodies must be JSON with a "message" field; if that is missing, the error
                // is only logged.
                Util.displayMessage(jsonObject.getString("message"), activity);
            } else if (requestCode == expectedRequestCode && statusCode == 200) {
                JSONObject jsonObject = new JSONObject(response);

                Util.displayMessage(jsonObject.getString("message"), activity);
                // Unsubscribes and removes the row at selectedPosition, so both refer to the
                // same document even if another row's menu was opened meanwhile.
                removeDocument(contentList.get(selectedPosition).getDocumentId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no action; the rows use their own lambdas instead.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Holds references to the row's views, looked up once when the holder is created and reused on
     * each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, categoryText, updateDateText, approvalStatusText, dueDateText, commentCountText;
        public ImageView fileIcon, chatIcon;
        public CardView cardView;
        public View contentView;
        public TextView optionsText;

        public MyViewHolder(View view) {
            super(view);

            RelativeLayout relativeLayout = view.findViewById(R.id.my_content_relative);
            nameText = view.findViewById(R.id.document_name);
            cardView = view.findViewById(R.id.cv_my_content_document);
            categoryText = view.findViewById(R.id.tv_my_content_adapter_category);
            updateDateText = view.findViewById(R.id.tv_update_date);
            dueDateText = view.findViewById(R.id.tv_due_date);
            approvalStatusText = view.findViewById(R.id.tv_approval_Status);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            chatIcon = view.findViewById(R.id.iv_chat_icon);
            fileIcon = view.findViewById(R.id.iconImg);
            contentView = view.findViewById(R.id.view_mycontent);
            optionsText = view.findViewById(R.id.textViewOptions);
            // Fonts are set once here and not on each bind, because recycled holders keep them.
            nameText.setTypeface(App.getInstance().fontProximaRegular);
            categoryText.setTypeface(App.getInstance().fontProximaLight);
            dueDateText.setTypeface(App.getInstance().fontProximaRegular);

        }

    }


}
