package com.beltara.activities;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.beltara.R;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.services.MessageService;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;
import java.util.ArrayList;
import java.util.Date;
import okhttp3.ResponseBody;
import org.jetbrains.annotations.NotNull;
import retrofit2.Callback;

public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>, SearchView.OnQueryTextListener,
        VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {

    private ArrayList<PostDataColumns> posts;
    private ImageView imageViewGallery;
    private TextView galleryLabel;
    private ImageView attachImage, assessmentIcon, audioIcon1;
    /**
     * Static and shared by every instance. It must be set before the adapter's click or deselect
     * paths run, since both read it without a null check.
     */
    public static GroupData groupData;
    private final Intent launchIntent = null;

    /**
     * Index of the single long-pressed post, or -1 when none is selected. Only one post can be
     * selected at a time.
     */
    private int selectedPosition = -1;
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
        private Date date;

        @Override
        @NotNull
        public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(GroupPost.this).inflate(R.layout.admin_grp_post_adapter, parent, false);
            return new ViewHolder(view);
        }

        public void selectItem(ViewHolder holder, int position) {
            // A long press while another post is already selected is ignored; it does not move the
            // selection.
            if (selectedPosition < 0) {
                holder.parentLayout.setBackgroundResource(R.color.long_press);
                holder.mediaCard.setBackgroundResource(R.color.long_press);
                holder.assessmentCard.setBackgroundResource(R.color.long_press);
                holder.surveyCard.setBackgroundResource(R.color.long_press);
                holder.documentCard.setBackgroundResource(R.color.long_press);
                holder.textCard.setBackgroundResource(R.color.long_press);

                selectedPosition = position;
                // Rebuilds the options menu so its items reflect whether a post is selected.
                invalidateOptionsMenu();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.txt_one_selected));
                }
            }
        }

        /**
         * Returns true whenever any item is selected, not only when this one is. A tap on a
         * different row is therefore swallowed while the current selection stays. Colours are only
         * restored when the tapped position is the selected one.
         */
        public boolean deselectItem(ViewHolder holder, int position, boolean isSent, boolean isLongUser) {
            if (selectedPosition < 0)
                return false;

            if (selectedPosition == position) {
                holder.parentLayout.setBackgroundResource(android.R.color.transparent);
                if (isSent) {
                    holder.mediaCard.setBackgroundResource(android.R.color.white);
                    holder.assessmentCard.setBackgroundResource(android.R.color.white);
                    holder.surveyCard.setBackgroundResource(android.R.color.white);
                    holder.documentCard.setBackgroundResource(android.R.color.white);
                    holder.textCard.setBackgroundResource(android.R.color.white);
                } else if (isLongUser) {
                    holder.mediaCard.setBackgroundResource(R.color.button);
                    holder.assessmentCard.setBackgroundResource(R.color.button);
                    holder.surveyCard.setBackgroundResource(R.color.button);
                    holder.documentCard.setBackgroundResource(R.color.button);
                    holder.textCard.setBackgroundResource(R.color.button);
                } else {
                    holder.mediaCard.setBackgroundResource(R.color.long_press);
                    holder.assessmentCard.setBackgroundResource(R.color.long_press);
                    holder.surveyCard.setBackgroundResource(R.color.long_press);
                    holder.documentCard.setBackgroundResource(R.color.long_press);
                    holder.textCard.setBackgroundResource(R.color.long_press);
                }

                // Resetting to -1 before the menu rebuild lets the menu and title return to the
                // group's normal state.
                selectedPosition = -1;
                invalidateOptionsMenu();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(groupData.getName());
                }
            }

            return true;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so the adapter can be attached before posts are
            // loaded.
            return posts == null ? 0 : posts.size();
        }

        public void onItemClick(ViewHolder holder, int position, boolean isSent, boolean becuBoxFlag, View v) {
            // A tap while an item is selected only clears the selection
            if (deselectItem(holder, position, isSent, posts.get(position).getReceiverUserId().length() > 5))
                return;

            // Sent attached video or audio is never opened here; only the space message is shown.
            if (("ATTACHED_VIDEO".equals(posts.get(position).getType()) && isSent)
                    || ("ATTACHED_AUDIO".equals(posts.get(position).getType()) && isSent)) {
                Util.displayMessage(GroupPost.this.getString(R.string.txt_space_msg), GroupPost.this);
            } else {
                Intent intent = new Intent();
                intent.putExtra("type", posts.get(position).getType());
                intent.putExtra("dateTime", posts.get(position).getDateTime());
                intent.putExtra("data", posts.get(position).getData());
                intent.putExtra("dataOnline", posts.get(position).getOnlineURL());

                // Most types match case-insensitively, but the three MY_CONTENT_IMAGE/AUDIO/VIDEO
                // types must match exactly. A type that fits no branch does nothing on tap.
                if ("IMAGE".equalsIgnoreCase(posts.get(position).getType())
                        || "VIDEO".equalsIgnoreCase(posts.get(position).getType())
                        || "GALLERY_IMAGE".equalsIgnoreCase(posts.get(position).getType())
                        || "MY_CONTENT_GALLERY_IMAGE".equalsIgnoreCase(posts.get(position).getType())
                        || "AUDIO".equalsIgnoreCase(posts.get(position).getType())
                        || "SIGNED".equalsIgnoreCase(posts.get(position).getType())
                        || "ATTACHED_IMAGE".equalsIgnoreCase(posts.get(position).getType())
                        || "MY_CONTENT_IMAGE".equals(posts.get(position).getType())
                        || "MY_CONTENT_AUDIO".equals(posts.get(position).getType())
                        || "MY_CONTENT_VIDEO".equals(posts.get(position).getType())) {
                    intent.setClass(GroupPost.this, PreviewActivity.class);
                    intent.putExtra("admin", groupData.isAdmin());
                    intent.putExtra("isAdminPost", becuBoxFlag);
                    intent.putExtra("uuid", posts.get(position).getUuid());
                    intent.putExtra("groupId", posts.get(position).getGroupId());
                    String onlineUrlTemp = posts.get(position).getOnlineURL();
                    // If the post has no online URL, or it is "NIL" in any case, the group's
                    // customer sign image URL is used. If that is also missing or "NIL", the
                    // post's local data is sent. This replaces the "data" extra set earlier.
                    if (onlineUrlTemp == null || onlineUrlTemp.equalsIgnoreCase("NIL")) {
                        onlineUrlTemp = groupData.getCustomerSignImageUrl();
                    }
                    // The fallback is checked a second time because the group URL can itself be
                    // null or "NIL".
                    intent.putExtra("data", onlineUrlTemp == null || onlineUrlTemp.equalsIgnoreCase("NIL") ? posts.get(position).getData() : onlineUrlTemp);
                    intent.putExtra("isTask", groupData.isTask());
                    intent.putExtra("taskId", groupData.getId());
                    intent.putExtra("secAdmin", groupData.isSecondaryAdmin());
                    startActivity(intent);
                    // The transition must be overridden right after starting the activity to
                    // replace the default animation.
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                } else if("DOC_IMAGE".equalsIgnoreCase(posts.get(position).getType()) || "DOC_VIDEO".equalsIgnoreCase(posts.get(position).getType())
                        || "DOC_AUDIO".equalsIgnoreCase(posts.get(position).getType())) {
                    // For document types, "data" becomes the online URL and "uuid" becomes the
                    // file id. "extension" is read from the thumbnail field, and "groupId" comes
                    // from the group rather than from the post.
                    intent.putExtra("data", posts.get(position).getOnlineURL());
                    intent.putExtra("uuid", posts.get(position).getFileId());
                    intent.putExtra("noOfPages", posts.get(position).getNoOfPages());
                    intent.putExtra("extension", posts.get(position).getThumbnail());
                    intent.putExtra("groupId", groupData.getId());

                    // Sent documents open read-only for remarks. Received ones open AskDoubt for a
                    // result, so the result handler must check request code 3311.
                    if (isSent) {
                        intent.setClass(GroupPost.this, PreviewRemarkActivity.class);
                        startActivity(intent);
                    } else {
                        intent.putExtra("senderUserId", posts.get(position).getSenderUserId());
                        intent.setClass(GroupPost.this, AskDoubt.class);
                        startActivityForResult(intent, 3311);
                    }

                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                } else if("DOUBT".equalsIgnoreCase(posts.get(position).getType())) {
                    intent.setClass(GroupPost.this, DoubtPreview.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                } else if("CHECK_IN".equalsIgnoreCase(posts.get(position).getType())
                        || "CHECK_OUT".equalsIgnoreCase(posts.get(position).getType())) {
                    if(posts.get(position).getLatLong() == null) return;
                    String[] latLongArray = posts.get(position).getLatLong().split(",");
                    // The location must split into exactly two parts on ",". For example
                    // "12.5,77.1" gives "...q=loc:12.5,77.1 (label)". A missing or malformed value
                    // is ignored silently.
                    if(latLongArray.length == 2) {
                        String labelTemp = isSent ? getString(R.string.txt_you)
                                : posts.get(position).getSenderName() + getString(R.string.txt_location);
                        String urlAddress = "http://maps.google.com/maps?q=loc:" +
                                latLongArray[0] + "," + latLongArray[1] +
                                " (" + labelTemp + ")";

                        Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(urlAddress));
                        // This pins the intent to the Google Maps activity. If that app is not
                        // installed, startActivity throws ActivityNotFoundException instead of
                        // offering a chooser.
                        intent1.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                        startActivity(intent1);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                    }
                }
            }
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout parentLayout;
            private final ImageView thumbnail;
            private final TextView date;
            private final CardView surveyCard;
            private final TextView surveyTitle, surveyButton, surveySender, surveyPrivate;
            private final TextView assessmentTitle, assessmentSender, assessmentPrivate, assessmentTakeTest;
            private final CardView assessmentCard;
            private final TextView dueDate;
            private final CardView documentCard;
            private final TextView documentTitle;
            private final TextView senderName;
            private TextView documentStartRead;
            private final TextView docPrivate;
            private final CardView mediaCard;
            private final TextView mediaName;
            private final ImageView mediaView;
            private final TextView doubtText;
            private final CardView textCard;
            private final TextView textName, textPrivate;
            private final TextView textView;
            private final RelativeLayout paddingLayout;
            private final TextView postDateBottom, postLocation, delivery, unreadMessage;
            private final CardView unreadMessageCard;
            private final ImageView attachDocumentDownload, attachMediaDownload;
            private final CardView pollCard;
            private final TextView pollTitle, pollSender, pollDueDate, pollTakeTest;

            public ViewHolder(View itemView) {
                super(itemView);

                parentLayout = itemView.findViewById(R.id.parent_layout);
                date = itemView.findViewById(R.id.date);

                surveyCard = itemView.findViewById(R.id.surveyCardView);
                surveyTitle = itemView.findViewById(R.id.surveyTitle);
                surveyButton = itemView.findViewById(R.id.tv_surveyBtn);
                surveySender = itemView.findViewById(R.id.survey_sender);
                surveyPrivate = itemView.findViewById(R.id.surveyPrivate);
                thumbnail = itemView.findViewById(R.id.thumbnail);

                assessmentCard = itemView.findViewById(R.id.assessmentCardView);
                assessmentTitle = itemView.findViewById(R.id.assessmentTitle);
                assessmentSender = itemView.findViewById(R.id.assessment_sender);
                assessmentPrivate = itemView.findViewById(R.id.assessmentPrivate);
                assessmentTakeTest = itemView.findViewById(R.id.assessmentTakeTest);
                dueDate = itemView.findViewById(R.id.dueDate);


                documentCard = itemView.findViewById(R.id.documentCardView);
                ImageView documentImageView = itemView.findViewById(R.id.documentImageView);
                documentTitle = itemView.findViewById(R.id.documentTitle);
                documentStartRead = itemView.findViewById(R.id.documentStartRead);
                senderName = itemView.findViewById(R.id.senderName);
                docPrivate = itemView.findViewById(R.id.docPrivate);
                documentStartRead = itemView.findViewById(R.id.documentStartRead);

                mediaCard = itemView.findViewById(R.id.media_cardview);
                mediaName = itemView.findViewById(R.id.media_name);
                TextView mediaPrivate = itemView.findViewById(R.id.mediaPrivate);
                mediaView = itemView.findViewById(R.id.media_view);
                doubtText = itemView.findViewById(R.id.doubtText);
                textCard = itemView.findViewById(R.id.text_cardview);
                textName = itemView.findViewById(R.id.text_name);
                textPrivate = itemView.findViewById(R.id.textPrivate);
                textView = itemView.findViewById(R.id.text_view);
                paddingLayout = itemView.findViewById(R.id.padding_layout);
                postDateBottom = itemView.findViewById(R.id.post_date_bottom);
                postLocation = itemView.findViewById(R.id.post_location);
                delivery = itemView.findViewById(R.id.delivery);
                unreadMessage = itemView.findViewById(R.id.unreadMessage);
                unreadMessageCard = itemView.findViewById(R.id.unreadMessageCardView);
                attachDocumentDownload = itemView.findViewById(R.id.attach_document_download);
                attachMediaDownload = itemView.findViewById(R.id.attach_media_download);
                // Draws the download icon above its overlapping siblings in the same layout.
                attachMediaDownload.bringToFront();
                pollCard = itemView.findViewById(R.id.pollCardView);
                pollTitle = itemView.findViewById(R.id.pollTitle);
                pollSender = itemView.findViewById(R.id.poll_sender);
                pollDueDate = itemView.findViewById(R.id.pollDueDate);
                pollTakeTest = itemView.findViewById(R.id.pollTakeTest);
                ImageButton galleryTypeButton = itemView.findViewById(R.id.ib_gallery_type);
            }
        }
    }

    /**
     * Runs off the main thread and reads the shared posts list while other code may change it.
     */
    class SendingRead extends Thread {
        @Override
        public void run() {
            sendReadReceipts();
        }

        private void sendReadReceipts() {

            try {
                // The size is re-read on every pass, so the loop follows the list if it shrinks or
                // grows.
                for (int i = 0; i < posts.size(); i++) {
                    // Only posts with an upload value below 4 are considered for a receipt.
                    if (posts.get(i).getUpload() < 4) {
                        Util.printLog("ack read: ", " " + MessageService.isConnectedToServer);
                        // A receipt is sent only for posts from other users, and only while the
                        // network is available and the message service is connected. Posts that
                        // miss these checks are skipped in this pass, not queued.
                        if (!PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id").equals(posts.get(i).getSenderUserId()) && ConnectionUtil.isNetworkAvailable(GroupPost.this) && MessageService.isConnectedToServer) {
                            Util.printLog("value 331 ", "value of update:589: " + posts.size());
                            Util.printLog("value 331 ", "value of update:590:  ,upload status: tempData: " + posts.get(i).getUpload() + " ,temppos: " + i);
                            sendReadReceipt(i);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
