package com.beltara.activities;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.databases.PostDataBase;
import com.beltara.models.GroupData;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.DateUtil;
import com.beltara.utils.PrefsUtil;
import com.beltara.utils.Util;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import okhttp3.ResponseBody;
import retrofit2.Callback;

public class GroupPost extends AppCompatActivity
        implements View.OnClickListener, Callback<ResponseBody>, SearchView.OnQueryTextListener, VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {

    /**
     * The adapter reads this static group on every bind (creator, tracking and task fields), so it
     * must be set before posts are bound.
     */
    public static GroupData groupData;
    private ImageView imgSearch;
    private ImageView imgCall;
    private ImageView imgInfo;
    private ImageView imgMembers;
    private ImageView imgTalk;
    private ProgressBar pb_progress;
    private RecyclerView list;
    private LinearLayoutManager linearLayoutManager;
    private Adapter adapter;
    private ImageView imgSend;
    private ImageView imgMic;
    private EditText edtMessage;
    private RelativeLayout rel_title;
    private RelativeLayout rel_last_seen;
    private ArrayList<PostDataColumns> postList;
    public String messageText;
    private Toolbar toolbar;
    private ImageView imgBack;
    private ImageView imgGroupIcon;
    private ImageView imgMore;
    private TextView txt_title;
    private TextView txt_offline;
    private TextView txt_last_seen;
    private ImageView imgAttachCamera;
    private ImageView imgAttachGallery;
    private ImageView imgAttachVideo;
    private ImageView imgAttachAudio;
    private ImageView imgAttachDoc;
    private ImageView imgAttachAssessment;
    private ImageView imgAttachSurvey;
    private ImageView imgAttachPoll;
    private ImageView imgAttachLocation;
    private final Intent popupIntent = null;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * -1 means no unread marker row; pendingDataCount is the number shown in that marker.
     */
    private int scrollEndPosition = -1;
    private int pendingDataCount = 0;

    /**
     * Binds postList rows into a single item layout that holds every content layout. The position
     * i is captured in each listener, so listeners act on the index that was current when the row
     * was bound.
     */
    public class Adapter extends RecyclerView.Adapter<ViewHolder> {
        private Date date;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_post_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {
            String senderId = PrefsUtil.fetchPrefString(GroupPost.this, "user_info", "user_id");
            // params (wrap content) is for the time, media and text layouts, par (full width) for
            // the doc, assessment, survey and poll cards, and pq for centred notification rows.
            // Own posts align to the end with the wider margin on the start side; other users'
            // posts mirror this.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams pq = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            boolean isEqual;
            // The post counts as the user's own when its sender id equals the user id stored in
            // preferences. isEqual drives alignment, status visibility, bookmark buttons and click
            // targets below.
            if (senderId.equals(postList.get(holder.getLayoutPosition()).getSenderUserId())) {
                params.gravity = Gravity.END;
                params.setMargins(30, 0, 10, 0);

                par.gravity = Gravity.END;
                par.setMargins(40, 0, 10, 0);

                isEqual = true;
            } else {
                params.gravity = Gravity.START;
                params.setMargins(10, 0, 30, 0);

                par.gravity = Gravity.START;
                par.setMargins(10, 0, 40, 0);

                isEqual = false;
            }
            pq.gravity = Gravity.CENTER_HORIZONTAL;
            pq.setMargins(50, 50, 50, 50);

            // The sender counts as admin when their id matches the group creator's id, compared
            // ignoring case. The flag is passed on to the media click listener.
            boolean isAdminUser = groupData.getCreatedBy().equalsIgnoreCase(postList.get(i).getSenderUserId());
            String date = DateUtil.getDate(postList.get(i).getDateTime());
            // A date header appears only on posts flagged for it. Today's date is shown as the
            // "today" label, which works only if DateUtil.getDate and getTodayDate return the same
            // format.
            if (postList.get(i).isDateVisibility()) {
                holder.txtDate.setVisibility(View.VISIBLE);
                if (DateUtil.getTodayDate().equalsIgnoreCase(date)) {
                    holder.txtDate.setText(getString(R.string.material_calendar_today_button));
                } else {
                    holder.txtDate.setText(date);
                }
            } else {
                holder.txtDate.setVisibility(View.GONE);
            }
            holder.layTime.setVisibility(View.VISIBLE);
            holder.layTime.setLayoutParams(params);
            holder.txtTime.setText(DateUtil.getTime(postList.get(i).getDateTime()).toUpperCase());
            if (!groupData.isGroupLocationTracking()) {
                holder.txtTime.setText(DateUtil.getTime(postList.get(i).getDateTime()).toUpperCase());
            }
            // The unread banner goes only on the row at scrollEndPosition, and only while
            // pendingDataCount is above zero. The count and the string resource are joined with no
            // separator, so 3 renders as "3" followed directly by txt_unread_msg.
            if (i == scrollEndPosition && pendingDataCount > 0) {
                holder.layUnread.setVisibility(View.VISIBLE);
                holder.txtUnreadCount.setText(String.valueOf(pendingDataCount).concat(getString(R.string.txt_unread_msg)));
            } else {
                holder.layUnread.setVisibility(View.GONE);
            }
            // A non-empty address other than "NIL" (in any case) is appended after the time with a
            // leading comma. A null or empty address clears the text.
            if (postList.get(i).getAddress() != null && postList.get(i).getAddress().length() > 0) {
                if (!postList.get(i).getAddress().equalsIgnoreCase("NIL")) {
                    holder.layTime.setVisibility(View.VISIBLE);
                    holder.txtAddress.setText(", ".concat(postList.get(i).getAddress()));
                }
            } else {
                holder.layTime.setVisibility(View.VISIBLE);
                holder.txtAddress.setText("");
            }
            // This runs after the address block above and overrides it. An address containing
            // "null" or "NULL" is replaced by the lat/long wrapped in the txt_pre_lat_long and
            // txt_suffix strings.
            if (postList.get(i).getAddress() != null && postList.get(i).getAddress().length() > 0) {
                if ((postList.get(i).getAddress().contains("null") || postList.get(i).getAddress().contains("NULL"))) {
                    holder.txtAddress.setText(String.format(Locale.getDefault(), "%s%s",
                            getString(R.string.txt_pre_lat_long).concat(postList.get(i).getLatLong()),
                            getString(R.string.txt_suffix)));
                }
            }
            // Delivery status is shown only on the user's own posts.
            if (isEqual) {
                holder.txtPostStatus.setVisibility(View.VISIBLE);
            } else {
                holder.txtPostStatus.setVisibility(View.GONE);
            }
            // Upload codes map to status text: 0 is pending, 1 is pending for TEXT and uploaded
            // for other types, 2 is sent, 3 is delivered and 4 is read. Any other value leaves the
            // text unchanged.
            if (postList.get(i).getUpload() == 0) {
                holder.txtPostStatus.setText(getString(R.string.pending));
            } else if (postList.get(i).getUpload() == 1) {
                if (postList.get(i).getType().equals("TEXT")) {
                    holder.txtPostStatus.setText(getString(R.string.pending));
                } else {
                    holder.txtPostStatus.setText(getString(R.string.txt_uploaded));
                }
            } else if (postList.get(i).getUpload() == 2) {
                holder.txtPostStatus.setText(getString(R.string.txt_sent));
            } else if (postList.get(i).getUpload() == 3) {
                holder.txtPostStatus.setText(getString(R.string.txt_delivered));
            } else if (postList.get(i).getUpload() == 4) {
                holder.txtPostStatus.setText(getString(R.string.txt_read));
            }

            // Returning false leaves the long press unconsumed, so lifting the finger still
            // delivers a normal click to the media listener. Attached video, audio and image posts
            // therefore can't be selected.
            holder.layMedia.setOnLongClickListener(view -> {
                if ("ATTACHED_VIDEO".equals(postList.get(i).getType()) || "ATTACHED_AUDIO".equals(postList.get(i).getType()) || "ATTACHED_IMAGE".equals(postList.get(i).getType())) {
                    return false;
                }
                selectItem(holder, i);
                return true;
            });
            holder.layMedia.setOnClickListener(new GroupPostItemClickListener(this, holder, i, isEqual, isAdminUser));

            // Posts whose receiver id is longer than 5 characters get the removal_bgrnd colour on
            // every content layout. Otherwise own posts are white and other users' posts use
            // card_background.
            if (postList.get(i).getReceiverUserId() != null && postList.get(i).getReceiverUserId().length() > 5) {
                holder.layMedia.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.removal_bgrnd));
                holder.layText.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.removal_bgrnd));

                holder.layDoc.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.removal_bgrnd));
                holder.laySurvey.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.removal_bgrnd));
                holder.layAssessment.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.removal_bgrnd));
                holder.layPoll.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.removal_bgrnd));
            } else {
                if (isEqual) {
                    holder.layMedia.setBackgroundColor(ContextCompat.getColor(GroupPost.this, android.R.color.white));
                    holder.layText.setBackgroundColor(ContextCompat.getColor(GroupPost.this, android.R.color.white));

                    holder.layDoc.setBackgroundColor(ContextCompat.getColor(GroupPost.this, android.R.color.white));
                    holder.laySurvey.setBackgroundColor(ContextCompat.getColor(GroupPost.this, android.R.color.white));
                    holder.layAssessment.setBackgroundColor(ContextCompat.getColor(GroupPost.this, android.R.color.white));
                    holder.layPoll.setBackgroundColor(ContextCompat.getColor(GroupPost.this, android.R.color.white));
                } else {
                    holder.layMedia.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.card_background));
                    holder.layText.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.card_background));

                    holder.layDoc.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.card_background));
                    holder.laySurvey.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.card_background));
                    holder.layAssessment.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.card_background));
                    holder.layPoll.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.card_background));
                }
            }
            // Holders are recycled, so the row background is reset on every bind. A selected row
            // then overrides every content layout with the long_press colour.
            holder.layItem.setBackgroundColor(ContextCompat.getColor(GroupPost.this, android.R.color.transparent));
            if (selectedPosition == i) {
                holder.layItem.setBackgroundResource(R.color.long_press);
                holder.layMedia.setBackgroundResource(R.color.long_press);
                holder.laySurvey.setBackgroundResource(R.color.long_press);
                holder.layDoc.setBackgroundResource(R.color.long_press);
                holder.layAssessment.setBackgroundResource(R.color.long_press);
                holder.layPoll.setBackgroundResource(R.color.long_press);
            }
            // Each type branch shows exactly one content layout and hides the other five. Because
            // holders are recycled, a new branch must set the visibility of all six layouts.
            if ("VIDEO".equals(postList.get(i).getType()) || "MY_CONTENT_VIDEO".equals(postList.get(i).getType()) ||
                    "DOC_VIDEO".equals(postList.get(i).getType()) || "ATTACHED_VIDEO".equals(postList.get(i).getType())) {
                // Video layout
                holder.layMedia.setVisibility(View.VISIBLE);
                holder.layText.setVisibility(View.GONE);
                holder.layDoc.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.GONE);
                holder.layAssessment.setVisibility(View.GONE);
                holder.layPoll.setVisibility(View.GONE);
                // A thumbnail that is null, empty or "nil" (in any case) gets the no-video
                // placeholder and a cleared foreground. Otherwise the decoded image is the
                // background and the play icon sits on top.
                if (postList.get(i).getThumbnail() != null && !"nil".equalsIgnoreCase(postList.get(i).getThumbnail()) && !postList.get(i).getThumbnail().isEmpty()) {
                    holder.imgThumb.setBackground(new BitmapDrawable(getResources(), Util.decodeToImage(postList.get(i).getThumbnail())));
                    holder.imgThumb.setImageResource(R.mipmap.ic_play);
                } else {
                    holder.imgThumb.setBackgroundResource(R.mipmap.ic_no_video);
                    holder.imgThumb.setImageBitmap(null);
                }
                if (!isEqual &&
                        ("ATTACHED_VIDEO".equals(postList.get(i).getType()))) {
                    holder.layMediaBookmark.setVisibility(View.VISIBLE);
                    // The bookmark download runs on the thread pool executor rather than the
                    // default serial one, so several downloads can run in parallel. The extension
                    // argument names the saved file type: "mp4" here, "jpg", "mp3" and "pdf" in
                    // the other branches.
                    holder.layMediaBookmark.setOnClickListener(view -> new BookmarkFile(postList.get(i).getOnlineURL(),
                            postList.get(i).getUuid(), "mp4").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                } else {
                    holder.layMediaBookmark.setVisibility(View.GONE);
                }
                holder.layMedia.setLayoutParams(params);
            } else if ("IMAGE".equals(postList.get(i).getType()) || "MY_CONTENT_IMAGE".equals(postList.get(i).getType()) ||
                    "DOC_IMAGE".equals(postList.get(i).getType()) || "DOUBT".equals(postList.get(i).getType()) ||
                    "CHECK_IN".equals(postList.get(i).getType()) || "CHECK_OUT".equals(postList.get(i).getType()) ||
                    "ATTACHED_IMAGE".equals(postList.get(i).getType()) || "SIGNED".equalsIgnoreCase(postList.get(i).getType()) ||
                    "GALLERY_IMAGE".equals(postList.get(i).getType()) ||
                    "MY_CONTENT_GALLERY_IMAGE".equals(postList.get(i).getType())) {
                // Image layout
                holder.layMedia.setVisibility(View.VISIBLE);
                holder.layText.setVisibility(View.GONE);
                holder.layDoc.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.GONE);
                holder.layAssessment.setVisibility(View.GONE);
                holder.layPoll.setVisibility(View.GONE);
                // The same null, "nil" and empty checks as for video, here falling back to the
                // no-image placeholder.
                if (postList.get(i).getThumbnail() != null && (!"nil".equalsIgnoreCase(postList.get(i).getThumbnail())) && !(("").equalsIgnoreCase(postList.get(i).getThumbnail()))) {
                    holder.imgThumb.setBackground(new BitmapDrawable(getResources(), Util.decodeToImage(postList.get(i).getThumbnail())));
                } else {
                    holder.imgThumb.setBackgroundResource(R.mipmap.ic_no_image);
                }
                // The foreground is cleared because a recycled holder may still carry the play
                // icon from a video row.
                holder.imgThumb.setImageBitmap(null);
                if (!isEqual &&
                        ("ATTACHED_IMAGE".equals(postList.get(i).getType()))) {
                    holder.layMediaBookmark.setVisibility(View.VISIBLE);
                    holder.layMediaBookmark.setOnClickListener(view -> new BookmarkFile(postList.get(i).getOnlineURL(),
                            postList.get(i).getUuid(), "jpg").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                } else {
                    holder.layMediaBookmark.setVisibility(View.GONE);
                }
                // Check-in and check-out rows replace the thumbnail set above with the map icon
                // and add a suffix to the sender name.
                if ("CHECK_IN".equals(postList.get(i).getType())) {
                    holder.txtMediaSender.setText(postList.get(i).getSenderName().concat(getString(R.string.txt_space_checked_in)));
                    holder.imgThumb.setBackgroundResource(R.drawable.task_map_icon);
                } else if ("CHECK_OUT".equals(postList.get(i).getType())) {
                    holder.txtMediaSender.setText(postList.get(i).getSenderName().concat(getString(R.string.txt_space_checked_out)));
                    holder.imgThumb.setBackgroundResource(R.drawable.task_map_icon);
                } else if ("SIGNED".equals(postList.get(i).getType())) {
                    holder.txtMediaSender.setText(postList.get(i).getSenderName());
                    holder.txtMediaSummary.setVisibility(View.VISIBLE);
                    String signedBy = getString(R.string.txt_signed_by) + "<b>" + postList.get(i).getData() + "</b>";
                    holder.txtMediaSummary.setText(Html.fromHtml(signedBy));
                } else {
                    holder.txtMediaSender.setText(postList.get(i).getSenderName());
                }
                holder.layMedia.setLayoutParams(params);
                // SIGNED is excluded from the final else branch so the summary it made visible
                // above stays visible.
                if ("DOUBT".equals(postList.get(i).getType())) {
                    holder.txtMediaSummary.setVisibility(View.VISIBLE);
                    holder.txtMediaSummary.setText(getString(R.string.doubt));
                } else if ("GALLERY_IMAGE".equals(postList.get(i).getType()) || "MY_CONTENT_GALLERY_IMAGE".equalsIgnoreCase(postList.get(i).getType())) {
                    holder.txtMediaSummary.setVisibility(View.VISIBLE);
                    holder.txtMediaSummary.setText(holder.txtMediaSummary.getContext().getString(R.string.gallery));
                } else if (!"SIGNED".equals(postList.get(i).getType())) {
                    holder.txtMediaSummary.setVisibility(View.GONE);
                }

            } else if ("AUDIO".equals(postList.get(i).getType()) || "MY_CONTENT_AUDIO".equals(postList.get(i).getType()) ||
                    "DOC_AUDIO".equals(postList.get(i).getType()) || "ATTACHED_AUDIO".equals(postList.get(i).getType())) {
                // Audio layout
                holder.layMedia.setVisibility(View.VISIBLE);
                holder.layText.setVisibility(View.GONE);
                holder.layDoc.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.GONE);
                holder.layAssessment.setVisibility(View.GONE);
                holder.layPoll.setVisibility(View.GONE);
                holder.imgThumb.setBackgroundResource(R.color.audio_back_color);
                holder.imgThumb.setImageResource(R.mipmap.ic_audio);
                holder.txtMediaSender.setText(postList.get(i).getSenderName());
                if ("ATTACHED_AUDIO".equals(postList.get(i).getType()) && !isEqual) {
                    holder.layMediaBookmark.setVisibility(View.VISIBLE);
                    holder.layMediaBookmark.setOnClickListener(view -> new BookmarkFile(postList.get(i).getOnlineURL(),
                            postList.get(i).getUuid(), "mp3").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                } else {
                    holder.layMediaBookmark.setVisibility(View.GONE);
                }
                holder.layMedia.setLayoutParams(params);
            } else if ("DOC".equalsIgnoreCase(postList.get(i).getType()) ||
                    "ATTACHED_DOC".equals(postList.get(i).getType())) {
                // Doc layout
                holder.layMedia.setVisibility(View.GONE);
                holder.layText.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.GONE);
                holder.layAssessment.setVisibility(View.GONE);
                holder.layDoc.setVisibility(View.VISIBLE);
                holder.layPoll.setVisibility(View.GONE);
                holder.layDoc.setLayoutParams(par);

                holder.txtDocSummary.setText(postList.get(i).getData());
                holder.txtDocSender.setText(postList.get(i).getSenderName());

                // The info icon appears only on other users' posts whose receiver id is longer
                // than 5 characters; the same rule applies to the survey and assessment cards.
                if (postList.get(i).getReceiverUserId().length() > 5 && !isEqual) {
                    holder.imgDocInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.imgDocInfo.setVisibility(View.GONE);
                }
                holder.layDoc.setOnClickListener(view -> {
                    // deselectItem returning true means this tap only cleared a selection, so no
                    // navigation follows.
                    if (deselectItem(holder, i, isEqual, postList.get(i).getReceiverUserId().length() > 5)) {
                        return;
                    } else if ("ATTACHED_DOC".equals(postList.get(i).getType()) && !isEqual) {
                        return;
                    } else if ("ATTACHED_DOC".equals(postList.get(i).getType()) && isEqual) {
                        Util.displayMessage(getString(R.string.txt_space_msg), GroupPost.this);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("type", postList.get(i).getType());
                        intent.putExtra("dateTime", postList.get(i).getDateTime());
                        intent.putExtra("dataOnline", postList.get(i).getOnlineURL());
                        // The receiving activities read these keys. "uuid" carries the file id and
                        // "extension" carries the thumbnail field, not fields of the same names.
                        intent.putExtra("uuid", postList.get(i).getFileId());
                        intent.putExtra("noOfPages", postList.get(i).getNoOfPages());
                        intent.putExtra("title", postList.get(i).getData());
                        intent.putExtra("data", postList.get(i).getOnlineURL());
                        intent.putExtra("extension", postList.get(i).getThumbnail());
                        if (isEqual) {
                            intent.setClass(GroupPost.this, PreviewRemarkActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                        } else {
                            intent.putExtra("groupId", groupData.getId());
                            intent.putExtra("senderUserId", postList.get(i).getSenderUserId());
                            intent.setClass(GroupPost.this, AskDoubt.class);
                            // Request code 3311 identifies the AskDoubt result when it comes back
                            // to this activity.
                            startActivityForResult(intent, 3311);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                        }
                    }
                });

                if (isEqual) {
                    holder.imgDocOptions.setVisibility(View.GONE);
                } else {
                    holder.imgDocOptions.setVisibility(View.VISIBLE);
                }

                // An attached document from another user trades the options icon and summary for
                // the bookmark button.
                if ("ATTACHED_DOC".equals(postList.get(i).getType()) && !isEqual) {
                    holder.imgDocOptions.setVisibility(View.GONE);
                    holder.txtDocSummary.setVisibility(View.GONE);
                    holder.layDocBookmark.setVisibility(View.VISIBLE);
                    holder.layDocBookmark.setOnClickListener(view -> new BookmarkFile(postList.get(i).getOnlineURL(),
                            postList.get(i).getUuid(), "pdf").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
                } else if ("ATTACHED_DOC".equals(postList.get(i).getType()) && isEqual) {
                    holder.txtDocSummary.setVisibility(View.GONE);
                } else {
                    holder.layDocBookmark.setVisibility(View.GONE);
                }

                // Attached documents can't be selected. Returning false leaves the long press
                // unconsumed, so the tap listener above still runs on release.
                holder.layDoc.setOnLongClickListener(view -> {
                    if ("ATTACHED_DOC".equals(postList.get(i).getType())) {
                        return false;
                    }
                    selectItem(holder, i);
                    return true;
                });

            } else if ("TEXT".equals(postList.get(i).getType()) || "MY_CONTENT_TEXT".equals(postList.get(i).getType()) ||
                    "START".equals(postList.get(i).getType()) || "FINISH".equals(postList.get(i).getType())) {

                holder.layMedia.setVisibility(View.GONE);
                holder.layText.setVisibility(View.VISIBLE);
                holder.layDoc.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.GONE);
                holder.layAssessment.setVisibility(View.GONE);
                holder.layPoll.setVisibility(View.GONE);

                holder.txtTextSender.setVisibility(View.VISIBLE);
                holder.txtTextSender.setText(postList.get(i).getSenderName());

                // The system-chat label appears only on other users' posts whose receiver id is
                // longer than 5 characters.
                if (postList.get(i).getReceiverUserId().length() > 5 && !isEqual) {
                    holder.txtSystemChat.setVisibility(View.VISIBLE);
                } else {
                    holder.txtSystemChat.setVisibility(View.GONE);
                }

                holder.layText.setLayoutParams(params);
                if ("START".equals(postList.get(i).getType())) {
                    holder.txtMessage.setText(getString(R.string.txt_started_task));
                } else if ("FINISH".equals(postList.get(i).getType())) {
                    holder.txtMessage.setText(getString(R.string.txt_finish_task));
                } else {
                    holder.txtMessage.setText(postList.get(i).getData());
                }
                // LinkMovementMethod makes links in the message text tappable.
                holder.txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
                holder.layText.setOnLongClickListener(view -> {
                    selectItem(holder, i);
                    return true;
                });
                // A tap on a text post only clears a selection; it never navigates.
                holder.layText.setOnClickListener(view -> deselectItem(holder, i, isEqual, postList.get(i).getReceiverUserId().length() > 5));
            } else if ("NOTIFICATION_ON_CHAT".equals(postList.get(i).getType())) {

                holder.layMedia.setVisibility(View.GONE);
                holder.layText.setVisibility(View.VISIBLE);
                holder.layDoc.setVisibility(View.GONE);
                holder.layPoll.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.GONE);
                holder.layAssessment.setVisibility(View.GONE);

                if (postList.get(i).getReceiverUserId().length() > 5 && !isEqual) {
                    holder.txtTextSender.setVisibility(View.INVISIBLE);
                    holder.txtTextSender.setPadding(0, 10, 0, 10);
                    holder.txtSystemChat.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    holder.txtSystemChat.setVisibility(View.VISIBLE);
                } else {
                    holder.txtTextSender.setVisibility(View.GONE);
                    holder.txtSystemChat.setVisibility(View.GONE);
                }

                // Notification rows hide the time line, use the removal_bgrnd background and are
                // centred with 50px margins on every side.
                holder.layTime.setVisibility(View.GONE);
                holder.layText.setBackgroundColor(ContextCompat.getColor(GroupPost.this, R.color.removal_bgrnd));
                holder.layText.setLayoutParams(pq);
                holder.txtMessage.setGravity(4);

                holder.txtMessage.setText(postList.get(i).getData());
                invalidateOptionsMenu();
            } else if ("ASSESSMENT".equalsIgnoreCase(postList.get(i).getType())) {

                holder.layMedia.setVisibility(View.GONE);
                holder.layText.setVisibility(View.GONE);
                holder.layDoc.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.GONE);
                holder.layPoll.setVisibility(View.GONE);
                holder.layAssessment.setVisibility(View.VISIBLE);
                holder.layAssessment.setLayoutParams(par);

                // Own assessments hide the start button and due date. Only other users get to take
                // the test.
                if (isEqual) {
                    holder.btnStartTest.setVisibility(View.GONE);
                    holder.txtAssessmentDueDate.setVisibility(View.GONE);
                } else {
                    holder.btnStartTest.setVisibility(View.VISIBLE);
                    holder.txtAssessmentDueDate.setVisibility(View.VISIBLE);

                    // The assessment data is split on commas. With exactly two parts, as in "A,B",
                    // the second part B is the due date. With one part, or more than two, the
                    // first part is used.
                    String[] dateTime = postList.get(i).getData().split(",");
                    if (dateTime.length == 2) {
                        holder.txtAssessmentDueDate.setText(Html.fromHtml("<b>Due Date: </b>" + DateUtil.getDateFormat2(dateTime[1])));
                    } else {
                        holder.txtAssessmentDueDate.setText(Html.fromHtml("<b>Due Date: </b>" + DateUtil.getDateFormat2(dateTime[0])));
                    }
                }
                holder.txtAssessmentSender.setText(postList.get(i).getSenderName());


                if (postList.get(i).getReceiverUserId().length() > 5 && !isEqual) {
                    holder.imgAssessmentInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.imgAssessmentInfo.setVisibility(View.GONE);
                }

                // The assessment name is kept in the thumbnail field and the test id in the file
                // id.
                holder.txtAssessmentName.setText(postList.get(i).getThumbnail());
                holder.btnStartTest.setOnClickListener(view -> {
                    Intent intent = new Intent(GroupPost.this, StartTestScreen.class);
                    intent.putExtra("testId", postList.get(i).getFileId());
                    intent.putExtra("groupId", postList.get(i).getGroupId());
                    intent.putExtra("testName", postList.get(i).getThumbnail());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                });
                holder.layAssessment.setOnClickListener(view -> {
                    if (deselectItem(holder, i, isEqual, postList.get(i).getReceiverUserId().length() > 5)) {
                        return;
                    } else if (isEqual) {
                        Intent intent = new Intent(GroupPost.this, Info.class);
                        // The whole post is passed as Gson JSON under "data", so Info must parse
                        // the same model.
                        intent.putExtra("data", new Gson().toJson(postList.get(i)));
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                    }
                });
                holder.layAssessment.setOnLongClickListener(view -> {
                    selectItem(holder, i);
                    return true;
                });

            } else if ("SURVEY".equalsIgnoreCase(postList.get(i).getType())) {

                holder.layMedia.setVisibility(View.GONE);
                holder.layText.setVisibility(View.GONE);
                holder.layDoc.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.VISIBLE);
                holder.layAssessment.setVisibility(View.GONE);
                holder.layPoll.setVisibility(View.GONE);
                holder.laySurvey.setLayoutParams(par);
                holder.txtSurveySender.setText(postList.get(i).getSenderName());
                holder.txtSurveyName.setText(postList.get(i).getData());

                if (postList.get(i).getReceiverUserId().length() > 5 && !isEqual) {
                    holder.imgSurveyInfo.setVisibility(View.VISIBLE);
                } else {
                    holder.imgSurveyInfo.setVisibility(View.GONE);
                }

                // The sender of the survey sees a preview action; everyone else sees take survey.
                if (senderId.equals(postList.get(holder.getLayoutPosition()).getSenderUserId())) {
                    holder.txtSurveyAction.setText(getText(R.string.preview_caps));
                } else {
                    holder.txtSurveyAction.setText(getText(R.string.take_survey));
                }

                // Only index 0 of surveyList is ever examined, because every path through the loop
                // body returns. The list is read from the local database by the post's file id, so
                // an empty result means no local survey data and shows the expired dialog.
                holder.txtSurveyAction.setOnClickListener(view -> {
                    String uuid = postList.get(i).getFileId();
                    ArrayList surveyList = PostDataBase.getSurveyList(GroupPost.this, uuid);

                    if (surveyList.size() > 0) {
                        for (int j = 0; j < surveyList.size(); j++) {
                            Util.printLog("GroupPost", " survey: SurveData: Size: " + surveyList.size());
                            // Task groups gate surveys on the user's task status: 0 requires the
                            // task to be started first and 4 means the task is finished. Any other
                            // status goes on to the due date check.
                            if (groupData.isTask()) {
                                if (groupData.getIntUserTaskStatus() == 0) {
                                    // The isFinishing check keeps a dialog from being shown on an
                                    // activity that is already closing.
                                    if (!isFinishing()) {
                                        showMessageDialog(getString(R.string.start_task_err_msg));
                                    }
                                    return;
                                } else if (groupData.getIntUserTaskStatus() == 4) {
                                    if (!isFinishing()) {
                                        showMessageDialog(getString(R.string.completed_task_err_msg));
                                    }
                                    return;
                                } else {
                                    checkDueDate(j, surveyList, uuid, holder, senderId);
                                    return;
                                }
                            }
                            if (!groupData.isTask()) {
                                checkDueDate(j, surveyList, uuid, holder, senderId);
                                return;
                            }
                        }
                    } else {
                        if (!isFinishing()) {
                            new AlertDialog.Builder(GroupPost.this, R.style.AlertDialogTheme)
                                    .setMessage(getString(R.string.survey_expired_error_msg))
                                    .setPositiveButton(getString(R.string.Ok).toUpperCase(), (dialogInterface, which) -> dialogInterface.dismiss())
                                    .setCancelable(false)
                                    .show();
                        }
                    }
                });

                if (postList.get(i).getOnlineURL() != null && !postList.get(i).getOnlineURL().equals("")) {
                    holder.surveyOptions.setVisibility(View.VISIBLE);
                } else {
                    holder.surveyOptions.setVisibility(View.VISIBLE);
                }

                holder.laySurvey.setOnClickListener(view -> {
                    if (deselectItem(holder, i, isEqual, postList.get(i).getReceiverUserId().length() > 5)) {
                        return;
                    } else if (postList.get(i).getOnlineURL() != null && !postList.get(i).getOnlineURL().equals("")) {
                        Intent intent = new Intent(GroupPost.this, FeedBackForm.class);
                        intent.putExtra("title", postList.get(i).getData());
                        intent.putExtra("URL", postList.get(i).getOnlineURL());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                    }
                });
                holder.layAssessment.setOnLongClickListener(view -> {
                    selectItem(holder, i);
                    return true;
                });
            } else if ("POLLING".equalsIgnoreCase(postList.get(i).getType()) ||
                    "POLL_RESULT".equalsIgnoreCase(postList.get(i).getType())) {

                holder.layMedia.setVisibility(View.GONE);
                holder.layText.setVisibility(View.GONE);
                holder.layDoc.setVisibility(View.GONE);
                holder.laySurvey.setVisibility(View.GONE);
                holder.layAssessment.setVisibility(View.GONE);
                holder.layPoll.setVisibility(View.VISIBLE);

                holder.layPoll.setLayoutParams(par);

                // On own polls the due date is hidden and the action stays visible.
                if (isEqual) {
                    holder.txtPollAction.setVisibility(View.GONE);
                    holder.txtPollDueDate.setVisibility(View.GONE);
                    holder.txtPollAction.setVisibility(View.VISIBLE);
                } else {
                    holder.txtPollAction.setVisibility(View.VISIBLE);
                    holder.txtPollDueDate.setVisibility(View.VISIBLE);
                    holder.txtPollDueDate.setText(Html.fromHtml("<b>Due Date: </b>" + postList.get(i).getData()));
                }
                holder.txtPollSender.setVisibility(View.VISIBLE);
                holder.txtPollSender.setText(postList.get(i).getSenderName());
                holder.txtPollName.setText(postList.get(i).getThumbnail());
                if ("POLLING".equalsIgnoreCase(postList.get(i).getType())) {
                    if (senderId.equals(postList.get(i).getSenderUserId())) {
                        holder.txtPollAction.setText(getString(R.string.str_view_result));
                    } else {
                        holder.txtPollAction.setText(getString(R.string.take_poll));
                    }
                    holder.txtPollAction.setOnClickListener(view -> {

                        // Own polls open the result view with pollType "PollDetails". Other users'
                        // polls open the submit screen.
                        if (senderId.equals(postList.get(holder.getLayoutPosition()).getSenderUserId())) {
                            Intent intent = new Intent(GroupPost.this, PollResultActivity.class);
                            intent.putExtra("pollId", postList.get(i).getFileId());
                            intent.putExtra("createdBy", postList.get(holder.getLayoutPosition()).getSenderUserId());
                            intent.putExtra("pollType", "PollDetails");
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                        } else {
                            Intent intent = new Intent(GroupPost.this, SubmitPollActivity.class);
                            intent.putExtra("pollId", postList.get(i).getFileId());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                        }
                    });
                } else if ("POLL_RESULT".equalsIgnoreCase(postList.get(i).getType())) {
                    holder.layPoll.setBackgroundResource(R.color.grey100);
                    holder.txtPollAction.setText(getString(R.string.str_view_result));
                    holder.txtPollDueDate.setVisibility(View.GONE);
                    holder.txtPollSender.setVisibility(View.GONE);
                    holder.txtPollAction.setOnClickListener(view -> {
                        Intent intent = new Intent(GroupPost.this, PollResultActivity.class);
                        intent.putExtra("pollId", postList.get(i).getFileId());
                        intent.putExtra("createdBy", postList.get(i).getSenderUserId());
                        intent.putExtra("pollType", "PollResult");
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);

                    });
                }


            }
        }

        @Override
        public int getItemCount() {
            // postList must be non-null whenever the adapter is attached.
            return postList.size();
        }
    }
}
