/*
 * Shows the dashboard list, where each row is a one-to-one chat, a group with its latest post, or
 * a task with its due date and status, and opens the matching screen when the row's card is
 * tapped. onBindViewHolder reads the GroupData at that position to pick the row kind, switches
 * visibility among the three sub-layouts of one shared row layout, and installs a click handler.
 * When the group tracks location and GPS is off, the click goes through enableLocationAndOpen;
 * otherwise it goes straight to openItem, which builds the Intent. Extras stored earlier by
 * setImageExtras or setUriExtras are held in fields and attached to every item opened afterwards.
 */
package com.beltara.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.beltara.R;
import com.beltara.activities.DashBoardActivity;
import com.beltara.activities.GroupPost;
import com.beltara.activities.IndividualChat;
import com.beltara.activities.TaskDetails;
import com.beltara.application.App;
import com.beltara.models.GroupData;
import com.beltara.utils.DateUtil;
import com.beltara.utils.Util;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The hosting dashboard supplies the context for inflation, resources, fonts and intents, and
     * its googleApiClient for the location-settings check.
     */
    private DashBoardActivity activity;
    /**
     * Public so the caller can fill or replace the rows directly; the adapter itself only reads
     * it, and getItemCount treats null as zero rows.
     */
    public ArrayList<GroupData> groupList;
    /**
     * Forwarded as "strExtraUri" on every item opened while it is non-empty; set by setUriExtras.
     */
    private String extraUri = "";
    /**
     * Forwarded as "strImageExtraUri" on every item opened while it is non-empty; set by
     * setImageExtras.
     */
    private String imageExtraUri ="";
    /**
     * Both setters overwrite type and action, so the last call wins; each is added to the Intent
     * only when non-empty.
     */
    private String type ="";
    private String action = "";
    /**
     * Scratch field reused on each bind for the truncated poster name of the chat row being bound;
     * it carries no state from one row to another.
     */
    private String postedBy ="";

    public GroupListAdapter(DashBoardActivity activity) {
        this.activity = activity;
        this.groupList = new ArrayList<GroupData>();
    }

    /**
     * Checks in this order: a task row opens TaskDetails unless the user is its admin or secondary
     * admin. Otherwise an INDIVIDUAL_CHAT row opens IndividualChat with the other user's id, name,
     * chat id and mobile number. Everything else, admin-held tasks included, opens GroupPost.
     * Nothing happens when the list or that row is null.
     */
    private void openItem(int position) {
        if (groupList != null && groupList.get(position) != null) {
            Intent intent = new Intent();
            // Pending extras from the two setters are attached before the target is chosen, so
            // whichever screen opens receives them.
            if (extraUri != null && !extraUri.isEmpty()) {
                intent.putExtra("strExtraUri", extraUri);
            }
            if (imageExtraUri != null && !imageExtraUri.isEmpty()) {
                intent.putExtra("strImageExtraUri", imageExtraUri);
            }
            if (!action.isEmpty()) {
                intent.putExtra("action", action);
            }
            if (!type.isEmpty()) {
                intent.putExtra("type", type);
            }

            // The task check comes first, so a task row that also has the INDIVIDUAL_CHAT view
            // type still opens TaskDetails for a non-admin.
            if (groupList.get(position).isTask() && !groupList.get(position).isAdmin() && !groupList.get(position).isSecondaryAdmin()) {
                intent.setClass(activity, TaskDetails.class);
            } else if ("INDIVIDUAL_CHAT".equals(groupList.get(position).getViewType())) {
                intent.setClass(activity, IndividualChat.class);
                intent.putExtra("userId", groupList.get(position).getUserId());
                intent.putExtra("userName", groupList.get(position).getName());
                intent.putExtra("individualChatId", groupList.get(position).getId());
                intent.putExtra("mobile", groupList.get(position).getMobileNo());
            } else {
                intent.setClass(activity, GroupPost.class);
            }

            // The whole row model is serialized with Gson under "data", so every target gets the
            // same GroupData fields, and "comingFrom" marks the launch as coming from the
            // dashboard.
            String data = new Gson().toJson(groupList.get(position));
            intent.putExtra("data", data);
            intent.putExtra("comingFrom", "Dashboard");
            activity.startActivity(intent);
            // Called right after startActivity so the slide animations replace the default
            // transition for this launch.
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
        }
    }

    /**
     * Asks Play services whether the device's location settings satisfy a default LocationRequest,
     * and opens the row at once only if they already do. If the user can fix the settings, a
     * system dialog is started on the activity with request code 1000, and its outcome goes to the
     * activity's onActivityResult, not back here. Any other status code leaves the row unopened.
     */
    private void enableLocationAndOpen(int position) {
        LocationRequest mLocationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        // setAlwaysShow(true) makes the dialog ask to turn location on without offering a "never"
        // choice.
        builder.setAlwaysShow(true);

        // Requires activity.googleApiClient to be set up. The callback runs later, using the
        // position captured when the card was tapped.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(activity.googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        openItem(position);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Ask the user to enable the location settings.
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // If the dialog cannot be launched, the exception is only printed and
                            // the row stays unopened.
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Stores an image URI to send as "strImageExtraUri" and overwrites the shared action and type;
     * these values stay until changed and go with every item opened later.
     */
    public void setImageExtras(String action, String type, String strUri) {
        this.action = action;
        this.type = type;
        imageExtraUri = strUri;
    }

    /**
     * Same as setImageExtras, but the URI goes to "strExtraUri"; action and type are the same
     * shared fields, so this call replaces values set by the other setter.
     */
    public void setUriExtras(String action, String type, String strUri) {
        this.action = action;
        this.type = type;
        extraUri = strUri;
    }

    @Override
    public int getItemCount() {
        return groupList == null ? 0 : groupList.size();
    }

    /**
     * Binds one row by its kind. Rows are recycled, so each branch sets the visibility of every
     * sub-layout it relies on instead of trusting the previous state. Any exception during binding
     * is caught and printed, which leaves the row partly bound instead of crashing the list.
     */
    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, final int position) {
        try {
            // Chat rows show only the individual layout and hide the group and task parts,
            // including the group badge, name and member line.
            if ("INDIVIDUAL_CHAT".equals(groupList.get(position).getViewType())) {
                holder.individualChatLayout.setVisibility(View.VISIBLE);
                holder.groupLayout.setVisibility(View.GONE);
                holder.taskLayout.setVisibility(View.GONE);
                holder.groupName.setVisibility(View.GONE);
                holder.groupMemberNo.setVisibility(View.GONE);
                holder.notificationCount.setVisibility(View.GONE);

                if (groupList.get(position).getName() != null)
                    holder.individualUserName.setText(groupList.get(position).getName());

                // The last-chat line reads "<type label> <by1 text> <poster>". An empty or missing
                // poster, or a type other than VIDEO, IMAGE, AUDIO or TEXT, leaves it blank.
                if (groupList.get(position).getPostedBy() != null && !groupList.get(position).getPostedBy().isEmpty()) {
                     postedBy = groupList.get(position).getPostedBy();
                    // Names longer than 26 characters are cut to their first 25 plus "...". For
                    // example, a 30-character name shows 25 characters and the ellipsis, while a
                    // name of exactly 26 is shown whole.
                    if (postedBy.length() > 26) {
                        postedBy = postedBy.substring(0, 25);
                        postedBy = postedBy + "...";
                    }

                    if ("VIDEO".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.lastChat.setText(activity.getResources().getString(R.string.video) + " " + activity.getString(R.string.by1) + " " + postedBy);

                    } else if ("IMAGE".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.lastChat.setText(activity.getResources().getString(R.string.image) + " " + activity.getString(R.string.by1) + " " + postedBy);

                    } else if ("AUDIO".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.lastChat.setText(activity.getResources().getString(R.string.audio) + " " + activity.getString(R.string.by1) + " " + postedBy);

                    } else if ("TEXT".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.lastChat.setText(activity.getResources().getString(R.string.text) + " " + activity.getString(R.string.by1) + " " + postedBy);

                    } else {
                        holder.lastChat.setText("");
                    }

                } else {
                    holder.lastChat.setText("");
                }

                // A count of zero hides the unread badge; any other value is shown as its number.
                if (groupList.get(position).getCount() == 0) {
                    holder.individualChatCount.setVisibility(View.GONE);
                } else {
                    holder.individualChatCount.setVisibility(View.VISIBLE);
                    holder.individualChatCount.setText(String.valueOf(groupList.get(position).getCount()));
                }

                // Glide loads the profile picture center-cropped with disk caching of all
                // variants, and shows the user icon as a placeholder while it loads.
                RequestBuilder<Drawable> builder = Glide.with(activity.getApplicationContext())
                        .load(groupList.get(position).getProfileDp());
                builder.thumbnail(0.5f);
                builder.centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ic_user).into(holder.individualUserImage);
            } else {
                // Group and task rows hide the chat layout; the isTask check below decides whether
                // the group layout or the task layout shows.
                holder.individualChatLayout.setVisibility(View.GONE);

                if (groupList.get(position).getName() != null)
                    holder.groupName.setText(groupList.get(position).getName());

                if (groupList.get(position).getCount() == 0) {
                    holder.notificationCount.setVisibility(View.GONE);
                } else {
                    holder.notificationCount.setVisibility(View.VISIBLE);
                    holder.notificationCount.setText(String.valueOf(groupList.get(position).getCount()));
                }

                // The member line needs all three values. For example, 3 active of 10 with owner
                // name O gives "3/10 " followed by the members_by text and O. If any value is
                // null, the line is blank.
                if (groupList.get(position).getActiveMemberCount() != null
                        && groupList.get(position).getGroupOwnerName() != null
                        && groupList.get(position).getTotalMemberCount() != null) {

                    String mGOwner = groupList.get(position).getGroupOwnerName();
                    // Uses the same 26/25 truncation as the chat poster name.
                    if (mGOwner.length() > 26) {
                        mGOwner = mGOwner.substring(0, 25);
                        mGOwner = mGOwner + "...";
                    }
                    holder.groupMemberNo.setText(groupList.get(position).getActiveMemberCount() + "/" + groupList.get(position).getTotalMemberCount()
                            + " " + activity.getString(R.string.members_by) + mGOwner);
                } else {
                    holder.groupMemberNo.setText("");
                }

                // Non-task rows show the group layout, with an icon and label for the latest post
                // type and a "by" subtitle naming the poster.
                if (!groupList.get(position).isTask()) {
                    holder.groupName.setVisibility(View.VISIBLE);
                    holder.groupMemberNo.setVisibility(View.VISIBLE);
                    holder.postTextSubTitle.setVisibility(View.VISIBLE);
                    holder.groupLayout.setVisibility(View.VISIBLE);
                    holder.taskLayout.setVisibility(View.GONE);
                    if (groupList.get(position).getPostedBy() != null) {
                        String mOwner = groupList.get(position).getPostedBy();
                        if (mOwner.length() > 26) {
                            mOwner = mOwner.substring(0, 25);
                            mOwner = mOwner + "...";
                        }
                        holder.postTextSubTitle.setText(activity.getString(R.string.by1) + " " + mOwner);
                        // A poster stored as the text "null", in any case, hides the subtitle
                        // instead of showing "by null".
                        if (mOwner.equalsIgnoreCase("null"))
                            holder.postTextSubTitle.setVisibility(View.GONE);
                        else
                            holder.postTextSubTitle.setVisibility(View.VISIBLE);
                    } else {
                        holder.postTextSubTitle.setText("");
                    }
                    // Each post type maps to an icon and label. The DOC_ and gallery variants
                    // share the icon of the plain type, and POLL_RESULT also clears the subtitle.
                    if ("TEXT".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.mipmap.text);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.text));

                    } else if ("VIDEO".equalsIgnoreCase(groupList.get(position).getType()) || "DOC_VIDEO".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.mipmap.video);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.video));

                    } else if ("IMAGE".equalsIgnoreCase(groupList.get(position).getType()) || "DOC_IMAGE".equalsIgnoreCase(groupList.get(position).getType())
                            || "GALLERY_IMAGE".equalsIgnoreCase(groupList.get(position).getType())
                            || "MY_CONTENT_GALLERY_IMAGE".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.mipmap.camera);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.image));

                    } else if ("AUDIO".equalsIgnoreCase(groupList.get(position).getType()) || "DOC_AUDIO".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.mipmap.audio);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.audio));

                    } else if ("DOC".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.mipmap.document);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.document));

                    } else if ("SURVEY".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.mipmap.survey);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.reporting));

                    } else if ("DOUBT".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.mipmap.doubt_);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.doubt));

                    } else if ("ASSESSMENT".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.mipmap.assessment);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.assessment));

                    } else if ("POLLING".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.drawable.polling);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.str_poll_title));

                    }else if ("POLL_RESULT".equalsIgnoreCase(groupList.get(position).getType())) {

                        holder.postIcon.setImageResource(R.drawable.polling);
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.str_poll_title));
                        holder.postTextSubTitle.setText("");

                    } else {
                        // An unknown or missing type shows the no-post label and the pattern icon,
                        // and hides the subtitle even if it was made visible above.
                        holder.postTextTitle.setText(activity.getResources().getString(R.string.no_post));
                        holder.postTextSubTitle.setVisibility(View.GONE);
                        holder.postIcon.setImageResource(R.mipmap.ic_pattern);
                    }
                } else {
                    // Task rows show the task layout with due date and status in place of the
                    // group post layout.
                    holder.individualChatLayout.setVisibility(View.GONE);
                    holder.taskLayout.setVisibility(View.VISIBLE);
                    holder.groupName.setVisibility(View.VISIBLE);
                    holder.groupMemberNo.setVisibility(View.VISIBLE);
                    holder.groupLayout.setVisibility(View.GONE);
                    // The due text is "Due On: ", then the slash-form date, then " | ", then the
                    // time, both derived by DateUtil from the same finish-date value.
                    holder.dueDate.setText("Due On: " + DateUtil.getTaskDateToSlashDate(groupList.get(position).getTaskFinishDate()) + " | " + DateUtil.getTaskTimeR(groupList.get(position).getTaskFinishDate()));

                    int mTaskStatus;

                    // Admins and secondary admins see the task's overall status; other members see
                    // their own status for it.
                    if (groupList.get(position).isAdmin() || groupList.get(position).isSecondaryAdmin()) {
                        mTaskStatus = groupList.get(position).getIntTaskStatus();
                    } else {
                        mTaskStatus = groupList.get(position).getIntUserTaskStatus();
                    }
                    Util.printLog("groupListAdapter", " ,status of task: " + mTaskStatus);
                    int mColor;
                    // Codes map to a label and color: 0 is Not Started, 1 Started, 2 and 5 In
                    // Progress, 3 Checked Out, and any other value, such as 4 or -1, Finished.
                    switch (mTaskStatus) {
                        case 0:
                            mColor = ContextCompat.getColor(activity, R.color.not_started);
                            holder.taskStatus.setText("Not Started");
                            break;

                        case 1:
                            mColor = ContextCompat.getColor(activity, R.color.started);
                            holder.taskStatus.setText("Started");
                            break;

                        case 3:
                            mColor = ContextCompat.getColor(activity, R.color.checked_out);
                            holder.taskStatus.setText("Checked Out");
                            break;

                        case 5:
                            mColor = ContextCompat.getColor(activity, R.color.in_progress);
                            holder.taskStatus.setText("In Progress");
                            break;

                        case 2:
                            mColor = ContextCompat.getColor(activity, R.color.in_progress);
                            holder.taskStatus.setText("In Progress");
                            break;

                        default:
                            mColor = ContextCompat.getColor(activity, R.color.finished);
                            holder.taskStatus.setText("Finished");
                            break;
                    }

                    // Both gradient colors are mColor, so the oval is filled with one solid status
                    // color whatever the view's position or size.
                    ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
                    mDrawable.getPaint().setShader(new LinearGradient(holder.statusCircle.getX(), holder.statusCircle.getY(), holder.statusCircle.getWidth(), holder.statusCircle.getHeight(), mColor, mColor, Shader.TileMode.REPEAT));
                    holder.statusCircle.setBackground(mDrawable);
                }
            }

            // The listener reads the row at the bound position when tapped. GPS is checked only
            // for groups with location tracking, and if it is off, the settings flow runs before
            // the row opens.
            holder.groupCardView.setOnClickListener(v -> {
                LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                if (groupList.get(position).isGroupLocationTracking()) {
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        enableLocationAndOpen(position);
                    } else {
                        openItem(position);
                    }
                } else {
                    openItem(position);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Every row uses the same layout, inflated without attaching because RecyclerView attaches it
     * itself. viewType is ignored, since row kinds are switched by visibility at bind time.
     */
    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater)
                activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.grouplist_adapter, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Not used for rows; each card gets its own click lambda in onBindViewHolder.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Inner rather than static so it can reach the adapter's activity for the App fonts; the
     * application object must be an App or the casts fail.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView notificationCount, groupName, groupMemberNo, dueDate, taskStatus, postTextTitle, postTextSubTitle;
        public TextView individualUserName, lastChat, individualChatCount;
        public CardView groupCardView;
        public ImageView individualUserImage, postIcon;
        public ImageView statusCircle;
        public RelativeLayout individualChatLayout, groupLayout, taskLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            notificationCount = itemView.findViewById(R.id.group_notification_count);
            individualUserName = itemView.findViewById(R.id.individualUserName);
            lastChat = itemView.findViewById(R.id.lastChat);
            individualUserImage = itemView.findViewById(R.id.individualUserImage);
            individualChatLayout = itemView.findViewById(R.id.individualChatLayout);
            individualChatCount = itemView.findViewById(R.id.individualChatCount);
            groupMemberNo = itemView.findViewById(R.id.groupMemberNo);
            groupName = itemView.findViewById(R.id.groupName);
            groupCardView = itemView.findViewById(R.id.group_card_view);
            postIcon = itemView.findViewById(R.id.postIcon);
            postTextTitle = itemView.findViewById(R.id.postTextTitle);
            postTextSubTitle = itemView.findViewById(R.id.postTextSubTitle);
            dueDate = itemView.findViewById(R.id.dueDate);
            taskStatus = itemView.findViewById(R.id.taskStatus);
            statusCircle = itemView.findViewById(R.id.statusCircle);
            groupLayout = itemView.findViewById(R.id.groupLayout);
            taskLayout = itemView.findViewById(R.id.taskLayout);

            LinearLayout dateLayout = itemView.findViewById(R.id.dateLayout);
            // Fonts are applied once per holder rather than per bind, since they do not depend on
            // the row's data.
            groupName.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            individualUserName.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            lastChat.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            individualChatCount.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            groupMemberNo.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
            dueDate.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            taskStatus.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            postTextTitle.setTypeface(((App) activity.getApplicationContext()).fontProximaRegular);
            postTextSubTitle.setTypeface(((App) activity.getApplicationContext()).fontProximaLight);
        }
    }
}
