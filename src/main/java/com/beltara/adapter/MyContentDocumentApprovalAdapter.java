/*
 * Binds document-approval rows to a RecyclerView card list and turns taps on each card into
 * navigation. onBindViewHolder fills each card from the MyContentModel at its position: status
 * colour, due-date text, visibility by category and a file-type icon. It then attaches three click
 * handlers. The card opens AddRemarks for processed documents, the options menu offers rename,
 * copy, details, configuration, share and delete, and the chat icon opens GroupPost. The options
 * handler first copies the row into the static selectedDocument and into shared preferences, and
 * the menu actions read from those rather than from the row, while deletion is handed to the host
 * through MyContentDocApprovalCallback.
 */
package com.beltara.adapter;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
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
import com.beltara.activities.AddRemarks;
import com.beltara.activities.GroupPost;
import com.beltara.activities.MyContentConfiguration;
import com.beltara.activities.MyContentDetails;
import com.beltara.activities.MyContentTabsActivity;
import com.beltara.activities.RepostActivity;
import com.beltara.application.App;
import com.beltara.dialog.CopyDialog;
import com.beltara.dialog.RenameDialog;
import com.beltara.models.MyContentModel;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener, but all click handling is done by lambdas set on each card's
 * views in onBindViewHolder.
 */
public class MyContentDocumentApprovalAdapter extends RecyclerView.Adapter<MyContentDocumentApprovalAdapter.MyViewHolder> implements View.OnClickListener {

    /**
     * Forwarded unchanged to AddRemarks as the my_document extra when a card is tapped.
     */
    private boolean myDocument;
    /**
     * Static, so it is shared by every adapter instance and readable from other classes. It is
     * replaced on each options-menu tap with a partial copy of that row (category id, name, id,
     * category, due date and the two URLs), and the share and delete actions read it back.
     */
    public static MyContentModel selectedDocument;
    private List<MyContentModel> myContentModels;
    /**
     * Copied into the companyId field of the JSON sent to GroupPost from the chat icon.
     */
    private String companyId;
    private FragmentActivity activity;
    private RenameDialog renameDialog;
    private RenameDialog.RenameCall renameCall;
    private CopyDialog copyDialog;
    private CopyDialog.CopyCallBack copyCallBack;
    /**
     * Overwritten on each card tap with whether the tapped document is outside the general
     * category, and sent as the showChatBox extra.
     */
    private boolean showChatBox = true;
    /**
     * Host that performs deletion; only deleteFromApprovals is called, from the delete
     * confirmation.
     */
    private MyContentDocApprovalCallback myContentDocApproval;

    /**
     * Keeps the caller's list by reference, so later changes to it show once the adapter is
     * notified; the Boolean myDocument is unboxed into the primitive field.
     */
    public MyContentDocumentApprovalAdapter(Boolean myDocument, FragmentActivity activity, List<MyContentModel> myContentModels,
                                           RenameDialog.RenameCall renameCall, CopyDialog.CopyCallBack copyCallBack,
                                           MyContentDocApprovalCallback my_content_docapprovalcall,String companyId) {
        this.myContentModels = myContentModels;
        this.activity = activity;
        this.myDocument = myDocument;
        this.renameCall = renameCall;
        this.copyCallBack = copyCallBack;
        this.myContentDocApproval = my_content_docapprovalcall;
        this.companyId=companyId;
    }

    @Override
    public int getItemCount() {
        return myContentModels.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MyContentModel myContentModel = myContentModels.get(position);
        // Upper-cases only the first character and keeps the rest as is, e.g. "report.pdf" becomes
        // "Report.pdf".
        String upper = myContentModel.getDocumentName().substring(0, 1).toUpperCase() + myContentModel.getDocumentName().substring(1);
        holder.documentName.setText(upper);

        // The unread comment count is kept per document in the notification_count preferences,
        // keyed by document id. Zero hides the badge with INVISIBLE, so the layout keeps its
        // space.
        int unReadCount = PrefsUtil.fetchPrefInt(activity, "notification_count", myContentModel.getDocumentId());
        if (unReadCount == 0) {
            holder.commentCountText.setVisibility(View.INVISIBLE);
        } else {
            holder.commentCountText.setVisibility(View.VISIBLE);
            holder.commentCountText.setText(unReadCount + "");
        }
        try {
            // An empty or null status is caught here and shown as it is.
            String approvalStatus = myContentModel.getDocApprovalStatus().substring(0, 1).toUpperCase() + myContentModel.getDocApprovalStatus().substring(1);
            holder.approvalStatusText.setText(approvalStatus);
        } catch (Exception ex) {
            ex.printStackTrace();
            holder.approvalStatusText.setText(myContentModel.getDocApprovalStatus());
        }

        // The raw due date set here is always replaced by the due_on_na text further down.
        holder.dueDateText.setText(myContentModel.getDocCategoryDueOn());
        // Joins the updated label and the formatted creation date with a space, then adds a comma
        // and the creator's name.
        holder.updateDateText.setText((activity.getString(R.string.updated))+ " " + DateUtil.getDateDoc(myContentModel.getCreatedOn()) + ", " + myContentModel.getCreatedByName());
        holder.categoryText.setText(myContentModel.getDocumentCategory());
        // Matches the raw lowercase status, so the capitalised text set above gets its colour
        // here. General and any other value leave the text colour unchanged, which on a recycled
        // card can be the colour of the row it last showed.
        switch (myContentModel.getDocApprovalStatus()) {
            case "pending":
                holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.started));
                break;
            case "inprogress":
                holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.in_progress));
                break;
            case "disapproved":
                holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.not_started));
                break;
            case "deleted":
                holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.not_started));
                break;
            case "approved":
                holder.approvalStatusText.setTextColor(ContextCompat.getColor(activity, R.color.finished));
                break;
            case "general":
                break;
            default:
                break;
        }
        // An empty due date shows only the due_on_na text; otherwise the formatted date is
        // appended after a space.
        if(myContentModel.getDocCategoryDueOn().equalsIgnoreCase("")){
            holder.dueDateText.setText(activity.getString(R.string.due_on_na));
        }else{
            holder.dueDateText.setText(activity.getString(R.string.due_on_na) +" "+ DateUtil.getDateDoc(myContentModel.getDocCategoryDueOn()));
        }



        final String documentName = myContentModel.getDocumentName();

        myContentModel.getType();

        // Recycled cards need each view's visibility set on both branches. General documents hide
        // the due date, status, chat icon, badge and content view, while other categories show
        // them and leave the badge as the unread count set it.
        if (myContentModel.getDocumentCategory().equalsIgnoreCase("general")) {
                holder.dueDateText.setVisibility(View.GONE);
                holder.approvalStatusText.setVisibility(View.GONE);
                holder.chatIcon.setVisibility(View.GONE);
                holder.commentCountText.setVisibility(View.INVISIBLE);
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.dueDateText.setVisibility(View.VISIBLE);
                holder.approvalStatusText.setVisibility(View.VISIBLE);
                holder.chatIcon.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.VISIBLE);
            }
            // The icon is picked from the lower-cased file extension, e.g. "Slides.PPTX" gets the
            // ppt icon; unlisted extensions fall back to the document icon.
            if (documentName.toLowerCase().endsWith(".mp3") || documentName.toLowerCase().endsWith(".3gp")) {
                holder.documentIcon.setImageResource(R.mipmap.audio);
            } else if (documentName.toLowerCase().endsWith(".mp4")) {
                holder.documentIcon.setImageResource(R.mipmap.video);
            } else if (documentName.toLowerCase().endsWith(".jpg") || documentName.toLowerCase().endsWith(".png")) {
                holder.documentIcon.setImageResource(R.mipmap.camera);
            } else if (documentName.toLowerCase().endsWith(".pdf")) {
                holder.documentIcon.setImageResource(R.mipmap.pdf);
            } else if (documentName.toLowerCase().endsWith(".ppt") || documentName.toLowerCase().endsWith(".pptx")) {
                holder.documentIcon.setImageResource(R.mipmap.ppt);
            } else if (documentName.toLowerCase().endsWith(".xls") || documentName.toLowerCase().endsWith(".xlsx")) {
                holder.documentIcon.setImageResource(R.mipmap.excel);
            } else {
                holder.documentIcon.setImageResource(R.mipmap.document);
            }

            // Unprocessed files swap to a greyed icon. Only pdf, ppt and excel have their own, so
            // unprocessed audio, video and images get document_disabled.
            if (!myContentModels.get(position).isProcessed()) {
                if (documentName.toLowerCase().endsWith(".pdf")) {
                    holder.documentIcon.setImageResource(R.mipmap.pdf_disabled);
                } else if (documentName.toLowerCase().endsWith(".ppt") || documentName.toLowerCase().endsWith(".pptx")) {
                    holder.documentIcon.setImageResource(R.mipmap.ppt_disabled);
                } else if (documentName.toLowerCase().endsWith(".xls") || documentName.toLowerCase().endsWith(".xlsx")) {
                    holder.documentIcon.setImageResource(R.mipmap.excel_disabled);
                } else {
                    holder.documentIcon.setImageResource(R.mipmap.document_disabled);
                }
            }
        // A card tap hides the tabs activity's bottom navigation through its static field first,
        // even when the document then turns out not to be processed.
        holder.cardView.setOnClickListener(view -> {

            final Boolean myDocument = this.myDocument;
            MyContentTabsActivity.bottomNavigation.setVisibility(View.GONE);
            String docType;
            // Maps the model's type to the viewer kind sent as the type extra; any value other
            // than images, video or audio becomes DOC.
            switch (myContentModels.get(position).getType()) {
                case "images":
                    docType = "DOC_IMAGE";
                    break;
                case "video":
                    docType = "DOC_VIDEO";
                    break;
                case "audio":
                    docType = "DOC_AUDIO";
                    break;
                default:
                    docType = "DOC";
                    break;
            }

                    Intent intent = new Intent(activity, AddRemarks.class);
                    intent.putExtra("type", docType);
                    intent.putExtra("actualType", myContentModels.get(position).getType());
                    intent.putExtra("uuid", myContentModels.get(position).getDocumentId());
                    intent.putExtra("dateTime", myContentModels.get(position).getCreatedOn());
                    intent.putExtra("title", myContentModels.get(position).getDocumentName());
                    intent.putExtra("cat_id", myContentModels.get(position).getDocumentCategoryId());
                    intent.putExtra("docApprovalStatus", myContentModels.get(position).getDocApprovalStatus());
                    intent.putExtra("my_document", myDocument);
                    intent.putExtra("comingFrom", "DocumentApproval");
                    // Assigns the field and passes the same value, which is false for
                    // general-category documents.
                    intent.putExtra("showChatBox", showChatBox = !myContentModels.get(position).getDocumentCategory().equalsIgnoreCase("general"));
                    // Only processed documents open: DOC kinds load the parsed URL and media kinds
                    // the S3 file URL. Otherwise a not-processed message is shown and nothing
                    // starts.
                    if (myContentModels.get(position).getIsProcessed()) {
                        if ("DOC".equalsIgnoreCase(docType)) {
                            intent.putExtra("data", myContentModels.get(position).getParsedURL());
                        } else {
                            intent.putExtra("data", myContentModels.get(position).getS3FileURL());
                        }
                        // The page count arrives as text and is parsed as a double, then
                        // truncated, e.g. "3.0" becomes 3 and "2.9" becomes 2.
                        intent.putExtra("noOfPages", (int) Double.parseDouble(myContentModels.get(position).getNoOfPages()));
                        activity.startActivity(intent);
                        // Slide-up entry animation while the current screen stays still.
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);

                    } else {
                        Util.displayMessage(activity.getString(R.string.doc_not_processed), activity);
                    }

        });


        // The options tap snapshots the row into selectedDocument and writes its id and name under
        // the my_content preferences before any item is chosen; the rename and copy actions read
        // the name back from there.
        holder.optionsText.setOnClickListener(view -> {
            // Wraps the activity in the dark toolbar style so the popup takes that theme.
            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.MyDarkToolbarStyleNew);
            PopupMenu popup = new PopupMenu(ctw, view);
            String docApproval = myContentModels.get(position).getDocApprovalStatus();
            selectedDocument = new MyContentModel();
            selectedDocument.setDocumentCategoryId(myContentModels.get(position).getDocumentCategoryId());
            selectedDocument.setDocumentName(myContentModels.get(position).getDocumentName());
            selectedDocument.setDocumentId(myContentModels.get(position).getDocumentId());
            selectedDocument.setDocumentCategory(myContentModels.get(position).getDocumentCategory());
            selectedDocument.setDocCategoryDueOn(myContentModels.get(position).getDocCategoryDueOn());
            selectedDocument.setS3FileURL(myContentModels.get(position).getS3FileURL());
            selectedDocument.setParsedURL(myContentModels.get(position).getParsedURL());
            PrefsUtil.insertUpdatePrefString(activity, "my_content", "doc_id", myContentModels.get(position).getDocumentId());
            PrefsUtil.insertUpdatePrefString(activity, "my_content", "doc_name", myContentModels.get(position).getDocumentName());
            // Both menus inflate into the same popup, so general documents show the general items
            // followed by the approval items, and other documents show only the approval items.
            if (myContentModels.get(position).getDocumentCategory().equalsIgnoreCase("general")) {
                popup.inflate(R.menu.my_content_popup_general);
            }
            popup.inflate(R.menu.my_content_popup_approvals);


            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.rename:
                        // The full document name read back from preferences is what the dialog
                        // receives as fileExtension; copy below does the same with extension.
                        String docName = PrefsUtil.fetchPrefString(activity, "my_content", "doc_name");
                        renameDialog = new RenameDialog(renameCall);
                        renameDialog.fileExtension = docName;
                        renameDialog.show(activity.getSupportFragmentManager(), null);
                        break;
                    case R.id.copy:
                        String copyDocName = PrefsUtil.fetchPrefString(activity, "my_content", "doc_name");
                        copyDialog = new CopyDialog(copyCallBack);
                        copyDialog.extension = copyDocName;
                        copyDialog.show(activity.getSupportFragmentManager(), null);
                        break;
                    case R.id.details:
                        // Details and configuration screens are started without extras.
                        Intent intent1 = new Intent(activity.getApplicationContext(), MyContentDetails.class);
                        activity.startActivity(intent1);
                        break;
                    case R.id.config:
                        Intent intent2 = new Intent(activity.getApplicationContext(), MyContentConfiguration.class);
                        activity.startActivity(intent2);
                        break;
                    case R.id.share:
                        Intent intent = new Intent(activity.getApplicationContext(), RepostActivity.class);
                        try {
                            String docType;
                            // Same type-to-kind mapping as the card tap.
                            switch (myContentModels.get(position).getType()) {
                                case "images":
                                    docType = "DOC_IMAGE";
                                    break;
                                case "video":
                                    docType = "DOC_VIDEO";
                                    break;
                                case "audio":
                                    docType = "DOC_AUDIO";
                                    break;
                                default:
                                    docType = "DOC";
                                    break;
                            }
                            JSONObject jsonObject = new JSONObject();
                            String type = docType;
                            String fileName = selectedDocument.getDocumentName().toLowerCase();
                            String noOfPages = selectedDocument.getNoOfPages();
                            String thumbnailURL = "";
                            // Spreadsheets, csv included, are sent with a page count of "0".
                            if (fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".csv")) {
                                noOfPages = "0";
                            }
                            // documents are shown as PDF when convertible, otherwise as HTML
                            if (type == "DOC") {
                                // Substring tests on the lower-cased name, e.g. "notes.docx"
                                // matches doc and gets ".pdf", while "sheet.xlsx" gets ".html".
                                // The thumbnail stays empty for media kinds.
                                if (fileName.contains("pdf") ||
                                        fileName.contains("doc") ||
                                        fileName.contains("docx") ||
                                        fileName.contains("ppt") ||
                                        fileName.contains("ppts") ||
                                        fileName.contains("pptx")) {
                                    thumbnailURL = ".pdf";
                                } else {
                                    thumbnailURL = ".html";
                                }
                            }
                            jsonObject.put("type", docType);
                            jsonObject.put("data", fileName);
                            jsonObject.put("thumbnail", thumbnailURL);
                            // DOC kinds share the parsed URL and media kinds the S3 URL, as on
                            // card tap.
                            if ("DOC".equalsIgnoreCase(docType)) {
                                jsonObject.put("onlineURL", selectedDocument.getParsedURL());
                            } else {
                                jsonObject.put("onlineURL", selectedDocument.getS3FileURL());
                            }
                            jsonObject.put("fileId", selectedDocument.getDocumentId());
                            jsonObject.put("noOfPages", noOfPages);
                            jsonObject.put("version", 0);
                            // The whole payload travels as one JSON string; the result returns to
                            // the activity's onActivityResult under request code 111.
                            intent.putExtra("repostData", jsonObject.toString());
                            intent.putExtra("comingFrom", "Document");
                            activity.startActivityForResult(intent, 111);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.delete:
                        // Delete asks for confirmation first, and the positive button removes the
                        // document only when a network is available.
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                        builderSingle.setTitle(activity.getString(R.string.are_you_sure));
                        builderSingle.setPositiveButton(activity.getString(R.string.only_delete),
                                (dialog1, which) -> {
                                    try {
                                        if (!ConnectionUtil.isNetworkAvailable(activity)) {
                                            Util.displayMessageToast(activity.getString(R.string.no_internet_connection), activity);
                                        } else {
                                            // Removal itself is left to the host through the
                                            // callback, keyed by the snapshot's document id.
                                            myContentDocApproval.deleteFromApprovals(selectedDocument.getDocumentId());

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Dismisses in every case, including no network or an
                                    // exception from the callback.
                                    dialog1.dismiss();
                                });
                        builderSingle.setNegativeButton(activity.getString(R.string.Cancel),
                                (dialog1, which) -> dialog1.dismiss());
                        builderSingle.show();
                        break;
                }
                // Returning false reports the item click as not consumed.
                return false;
            });
            popup.show();

        });

        // The chat icon opens GroupPost by describing the document as a group. Name, id, type and
        // creator come from the row and the company id from the adapter; every role and feature
        // flag is false and the counts are zero.
        holder.chatIcon.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(activity, GroupPost.class);
                JSONObject groupObject = new JSONObject();
                groupObject.put("name", myContentModels.get(position).getDocumentName());
                groupObject.put("id", myContentModels.get(position).getDocumentId());
                groupObject.put("type", myContentModels.get(position).getType());
                groupObject.put("createdBy", myContentModels.get(position).getCreatedBy());
                groupObject.put("groupOwnerName", myContentModels.get(position).getCreatedByName());
                groupObject.put("allowOfflineAttendance", false);
                groupObject.put("groupAttendanceMandatory", false);
                groupObject.put("isAdmin", false);
                groupObject.put("isTask", false);
                groupObject.put("isTaskSignRequired", false);
                groupObject.put("p2PCommunication", false);
                groupObject.put("isSecondaryAdmin", false);
                groupObject.put("groupLocationTracking", false);
                groupObject.put("groupAttendanceMandatory", false);
                groupObject.put("postedBy", "");
                groupObject.put("totalMemberCount", "");
                groupObject.put("intUserTaskStatus", 0);
                groupObject.put("intTaskStatus", 0);
                groupObject.put("count", 0);
                groupObject.put("icon", "default");
                groupObject.put("companyId", companyId);
                groupObject.put("activeMemberCount", "default");
                // Version 0 and the document's category id go as separate extras next to the JSON.
                intent.putExtra("version", 0);
                intent.putExtra("documentCategoryId",myContentModels.get(position).getDocumentCategoryId());
                intent.putExtra("data", groupObject.toString());
                intent.putExtra("comingFrom", "DocumentApproval");
                intent.putExtra("docApprovalStatus", myContentModels.get(position).getDocApprovalStatus());
                activity.startActivity(intent);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    @NotNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_content_document_adapter, parent, false);
        return new MyViewHolder(view);

    }


    @Override
    public void onClick(View view) {
    }

    /**
     * Inner rather than static so its constructor can reach the adapter's activity for fonts.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView documentName, categoryText, updateDateText,
                dueDateText, approvalStatusText, commentCountText,optionsText;
        public ImageView chatIcon, documentIcon;
        public CardView cardView;
        public View contentView;

        /**
         * Looks up every child once when the holder is created, so binding only sets values; fonts
         * are set here too since they do not change per row.
         */
        public MyViewHolder(View view) {
            super(view);
            RelativeLayout layout = view.findViewById(R.id.my_content_relative);
            documentName = view.findViewById(R.id.document_name);
            cardView = view.findViewById(R.id.cv_my_content_document);
            categoryText = view.findViewById(R.id.tv_my_content_adapter_category);
            updateDateText = view.findViewById(R.id.tv_update_date);
            dueDateText = view.findViewById(R.id.tv_due_date);
            approvalStatusText = view.findViewById(R.id.tv_approval_Status);
            commentCountText = view.findViewById(R.id.tv_comment_count);
            chatIcon = view.findViewById(R.id.iv_chat_icon);
            documentIcon = view.findViewById(R.id.iconImg);
            contentView = view.findViewById(R.id.view_mycontent);
            optionsText = view.findViewById(R.id.textViewOptions);

            // The document name's font comes from the activity's application context cast to App,
            // the others from App.getInstance().
            documentName.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            categoryText.setTypeface(App.getInstance().fontProximaLight);
            dueDateText.setTypeface(App.getInstance().fontProximaRegular);
        }
    }

    /**
     * Implemented by the host to remove a document; it receives the document id as uuid.
     */
    public interface MyContentDocApprovalCallback {
        void deleteFromApprovals(String uuid);
    }


}
