package com.beltara.activities;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.AddTrace;
import com.google.firebase.perf.metrics.Trace;
import com.beltara.R;
import com.beltara.adapter.HorizontalUserListAdapter;
import com.beltara.adapter.VerticalUserListAdapter;
import com.beltara.models.GroupData;
import com.beltara.models.IdNamePojo;
import com.beltara.models.PostDataColumns;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;
import java.util.ArrayList;
import java.util.Objects;
import okhttp3.ResponseBody;
import retrofit2.Callback;

/**
 * Group chat screen. Attach popup choices start child screens whose results come back through
 * onActivityResult as messages to send.
 */
public class GroupPost extends AppCompatActivity implements View.OnClickListener, Callback<ResponseBody>, SearchView.OnQueryTextListener, VerticalUserListAdapter.SelectedUser, HorizontalUserListAdapter.DeletedUser {
    /**
     * Static, so it's shared by every GroupPost instance. All handlers here read it without a null
     * check.
     */
    public static GroupData groupData;
    private ImageView galleryIcon2, attachmentImage2, assessmentIcon, audioIcon, audioIcon1, audioIcon2, attachImage, imageViewGallery, attachmentImage, attachButton, backButton, galleryButton, documentIcon1, documentButton;
    private ImageView imageViewVoice, imageViewCamera;
    private ImageView imageViewAttach, emojiButton;
    private RecyclerView recyclerView;
    private ImageView attachAnchor;
    private RelativeLayout adminLayout, replyContainer, attachmentContainer;
    private BottomSheetBehavior bottomSheetBehavior;
    private EditText messageInput;
    private ArrayList<PostDataColumns> posts;
    private String currentPhotoPath;
    private TextView galleryLabel, galleryLabel1, galleryLabel2;
    private PopupWindow attachPopup;
    private SessionManager sessionManager;
    /**
     * Empty defaults let the equals calls in onClick run before any value is assigned.
     */
    private String documentType = "";
    private String docApprovalStatus = "";

    private Adapter adapter;
    /**
     * -1 means no post is selected; onBackPressed relies on that.
     */
    private int selectedPosition = -1;

    private AppPermissionsRunTime permissionsRunTime;
    private ArrayList<AppPermissionsRunTime.Permission> permissionList;

    /**
     * Above 0 the camera button sends the typed text; 0 or below it opens the camera.
     */
    private int inputMode;

    /**
     * Builds the attach popup and wires all its buttons to onClick. It isn't shown here; the
     * attach click shows it.
     */
    @AddTrace(name = "attachWindowGroupChat")
    public void showAttachPopup() {
        final Trace myTrace = FirebasePerformance.d("attachWindowGroupChat");
        View popupView = LayoutInflater.from(this).inflate(R.layout.attach_popup, null, false);
        audioIcon = popupView.findViewById(R.id.audio);
        attachImage = popupView.findViewById(R.id.video);
        galleryButton = popupView.findViewById(R.id.photo);
        assessmentIcon = popupView.findViewById(R.id.assessment);
        documentButton = popupView.findViewById(R.id.document);
        documentIcon1 = popupView.findViewById(R.id.document1);
        audioIcon1 = popupView.findViewById(R.id.audio1);
        audioIcon2 = popupView.findViewById(R.id.audio2);
        attachmentImage2 = popupView.findViewById(R.id.video1);
        imageViewAttach = popupView.findViewById(R.id.video2);
        imageViewVoice = popupView.findViewById(R.id.photo1);
        imageViewCamera = popupView.findViewById(R.id.photo2);
        imageViewGallery = popupView.findViewById(R.id.survey);
        attachmentImage = popupView.findViewById(R.id.survey1);
        galleryLabel = popupView.findViewById(R.id.gallery_label);
        galleryLabel1 = popupView.findViewById(R.id.tv_gallery1);
        galleryLabel2 = popupView.findViewById(R.id.tv_gallery2);
        backButton = popupView.findViewById(R.id.item_gallery);
        attachButton = popupView.findViewById(R.id.item_gallery1);
        galleryIcon2 = popupView.findViewById(R.id.item_gallery2);
        adminLayout = popupView.findViewById(R.id.adminLayout);
        replyContainer = popupView.findViewById(R.id.userLayout);
        attachmentContainer = popupView.findViewById(R.id.myContentLayout);
        emojiButton = popupView.findViewById(R.id.iv_polling);

        documentIcon1.setOnClickListener(this);
        audioIcon1.setOnClickListener(this);
        audioIcon2.setOnClickListener(this);
        attachmentImage2.setOnClickListener(this);
        imageViewAttach.setOnClickListener(this);
        imageViewVoice.setOnClickListener(this);
        imageViewCamera.setOnClickListener(this);
        attachmentImage.setOnClickListener(this);
        audioIcon.setOnClickListener(this);
        attachImage.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        assessmentIcon.setOnClickListener(this);
        documentButton.setOnClickListener(this);
        imageViewGallery.setOnClickListener(this);
        backButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        galleryIcon2.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        // Full width, height of its content. Outside-touchable, focusable and a background
        // drawable together let a touch outside close it.
        attachPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        attachPopup.setContentView(popupView);
        attachPopup.setOutsideTouchable(true);
        attachPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        attachPopup.setFocusable(true);
        // Stopped once the popup is built and wired, so the trace doesn't cover showing it.
        myTrace.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All result handling, the survey branch included, runs one second after the result
        // arrives, posted to the calling thread's looper. resultCode and data are captured, so
        // they stay fixed while fields such as currentPhotoPath or posts may have changed by then.
        new Handler().postDelayed(() -> {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case 1111:
                        Util.displayMessageToast(getString(R.string.txt_sending_msg), GroupPost.this);
                        // Scrolls to the last post; an empty list gives index -1.
                        recyclerView.scrollToPosition(posts.size() - 1);
                        break;
                    case 1100:      // For Gallery Image
                        if (data != null) {
                            Uri imageUri = data.getData();
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            // requireNonNull throws if the picker result has no URI. Only the
                            // first row's DATA column is read for the file path.
                            Cursor cursor = getContentResolver().query(Objects.requireNonNull(imageUri), filePathColumn, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                String picturePath = cursor.getString(columnIndex);
                                cursor.close();

                                sendImageMessage("GALLERY_IMAGE", picturePath, null, null, null);
                            }
                        }
                        break;
                    case 1234:      // For Camera Image
                        // Uses whatever currentPhotoPath holds when the delayed runnable runs.
                        sendImageMessage("IMAGE", currentPhotoPath, null, null, null);
                        break;
                    case 2341:      // For Audio
                        sendAudio("AUDIO", data.getStringExtra("url"), null, null);
                        break;
                    case 3111:      // For Assessment
                        sendAssessment(data.getStringExtra("testId"), data.getStringExtra("startFrom"), data.getStringExtra("validTill"), data.getStringExtra("testName"));
                        break;
                    case 4321:      // For Video
                        final String videoUrl = data.getStringExtra("url");
                        sendVideoMessage("VIDEO", videoUrl, null, null);
                        break;
                    case 3311:      // For Doubt Image
                        final String imageUrl = data.getStringExtra("url");
                        final String uriData = data.getStringExtra("data");
                        final String senderUserId = data.getStringExtra("senderUserId");
                        sendImageMessage("DOUBT", imageUrl, uriData, null, senderUserId);
                        break;
                    case 3341:
                        final String docType = data.getStringExtra("type");
                        String baseUrl = data.getStringExtra("baseURL");
                        String fileUrl = data.getStringExtra("data");
                        // Every "." is removed, not just the leading one, e.g. ".pdf" gives "pdf".
                        String fileExtension = data.getStringExtra("extension").replace(".", "");
                        int pageCount = data.getIntExtra("noOfPages", 0);
                        String fileId = data.getStringExtra("fileId");

                        // docType is matched case-insensitively; any other value sends nothing.
                        if ("DOC_IMAGE".equalsIgnoreCase(docType)) {
                            sendImageMessage(docType, fileUrl, baseUrl, fileId, null);
                        } else if ("DOC_VIDEO".equalsIgnoreCase(docType)) {
                            sendVideoMessage(docType, fileUrl, baseUrl, fileId);
                        } else if ("DOC_AUDIO".equalsIgnoreCase(docType)) {
                            sendAudio(docType, fileUrl, baseUrl, fileId);
                        } else if ("DOC".equalsIgnoreCase(docType)) {
                            sendDocument(data.getStringExtra("title"), baseUrl, pageCount, fileId, fileExtension);
                        }
                        break;
                }
            } else if (resultCode == 3331) {
                // Each checked survey is sent as its own message, in list order.
                final ArrayList<IdNamePojo> tempBirthdayWishesList = data.getParcelableArrayListExtra("checkedSurveyData");
                if (tempBirthdayWishesList.size() != 0) {
                    for (int i = 0; i < tempBirthdayWishesList.size(); i++) {
                        sendSurveyMessage(tempBirthdayWishesList.get(i).getId(), tempBirthdayWishesList.get(i).getName());
                    }
                }
            }
        }, 1000L);
    }

    @Override
    public void onBackPressed() {
        // A selected item (selectedPosition >= 0) makes back clear the selection, restore the
        // group title and rebuild the menu without leaving the screen. -1 means nothing is
        // selected.
        if (selectedPosition >= 0) {
            adapter.notifyItemChanged(selectedPosition);
            selectedPosition = -1;
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(groupData.getName());
            invalidateOptionsMenu();
            return;
        }
        // Collapsing the bottom sheet doesn't consume the back press; the activity still finishes
        // below.
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        super.onBackPressed();
        // Runs after the finish to set the slide-out exit animation.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        Util.printLog("OnClick", "onclick:before: " + documentType);
        // The popup is dismissed on every click, including clicks on its own buttons, before the
        // click is routed.
        if (attachPopup != null && attachPopup.isShowing())
            attachPopup.dismiss();
        // Non-admin members of a task group can't attach or use the camera while their task status
        // is 0 (shows the start-task message) or 4 (shows the completed-task message). The camera
        // only counts when inputMode <= 0; when it acts as a send button, sending text stays
        // allowed.
        if (!groupData.isAdmin() && !groupData.isSecondaryAdmin() && groupData.isTask() && groupData.getIntUserTaskStatus() == 0 && (v.getId() == R.id.attach || (v.getId() == R.id.camera && inputMode <= 0))) {
            Util.displayMessage(getString(R.string.start_task_err_msg), this);
            return;
        }
        if (!groupData.isAdmin() && !groupData.isSecondaryAdmin() && groupData.isTask() && groupData.getIntUserTaskStatus() == 4 && (v.getId() == R.id.attach || (v.getId() == R.id.camera && inputMode <= 0))) {
            Util.displayMessage(getString(R.string.completed_task_err_msg), this);
            return;
        }
        switch (v.getId()) {
            case R.id.attach:
                if (docApprovalStatus.equalsIgnoreCase("deleted")){
                    Util.displayMessage(getString(R.string.txt_not_perform), this);
                    return;
                }
                // Document owner or approver roles take precedence over the admin flags and get
                // their own layout. documentType is matched case-sensitively, unlike
                // docApprovalStatus.
                if (documentType.equals("DocumentOwner") || documentType.equals("DocumentApprover")) {
                    adminLayout.setVisibility(View.GONE);
                    attachmentContainer.setVisibility(View.VISIBLE);
                    replyContainer.setVisibility(View.GONE);
                    // The gallery entry needs the team gallery option. For admins and regular
                    // members it also needs either a task group or gallery chat enabled; owners
                    // and approvers only need the option.
                    if (sessionManager.getTeamGalleryOption()) {
                        galleryIcon2.setVisibility(View.VISIBLE);
                        galleryLabel2.setVisibility(View.VISIBLE);
                    } else {
                        galleryIcon2.setVisibility(View.GONE);
                        galleryLabel2.setVisibility(View.GONE);
                    }
                    // getCurrentFocus can be null, in which case there is no keyboard to hide.
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else if (groupData.isAdmin() || groupData.isSecondaryAdmin()) {
                    adminLayout.setVisibility(View.VISIBLE);
                    replyContainer.setVisibility(View.GONE);
                    attachmentContainer.setVisibility(View.GONE);
                    if (sessionManager.getTeamGalleryOption()) {
                        if (groupData.isTask()) {
                            attachButton.setVisibility(View.VISIBLE);
                            galleryLabel1.setVisibility(View.VISIBLE);
                        } else if (groupData.isGalleryChatEnable()) {
                            attachButton.setVisibility(View.VISIBLE);
                            galleryLabel1.setVisibility(View.VISIBLE);
                        } else {
                            attachButton.setVisibility(View.GONE);
                            galleryLabel1.setVisibility(View.GONE);
                        }
                    } else {
                        attachButton.setVisibility(View.GONE);
                        galleryLabel1.setVisibility(View.GONE);
                    }
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } else {
                    adminLayout.setVisibility(View.GONE);
                    replyContainer.setVisibility(View.VISIBLE);
                    attachmentContainer.setVisibility(View.GONE);
                    if (sessionManager.getTeamGalleryOption()) {
                        if (groupData.isTask()) {
                            backButton.setVisibility(View.VISIBLE);
                            galleryLabel.setVisibility(View.VISIBLE);
                        } else if (groupData.isGalleryChatEnable()) {
                            backButton.setVisibility(View.VISIBLE);
                            galleryLabel.setVisibility(View.VISIBLE);
                        } else {
                            backButton.setVisibility(View.GONE);
                            galleryLabel.setVisibility(View.GONE);
                        }
                    } else {
                        backButton.setVisibility(View.GONE);
                        galleryLabel.setVisibility(View.GONE);
                    }
                    View view = this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                // The popup is only shown while the activity is neither finishing nor destroyed.
                // attachPopup and the layout fields it toggles are set in showAttachPopup, which
                // has to run before attach is handled.
                if (!isFinishing() && !isDestroyed())
                    attachPopup.showAtLocation(attachAnchor, Gravity.BOTTOM, 0, 0);
                return;

            case R.id.assessment:
                startActivityForResult(new Intent(GroupPost.this, AssessmentPost.class), 3111);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                return;

            case R.id.audio:
            case R.id.audio1:
            case R.id.audio2:
                startActivityForResult(new Intent(GroupPost.this, AudioRecorderActivity.class), 2341);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                return;

            // Camera is the only case that breaks out of the switch; every other case returns, so
            // only camera, and survey1 without permission, reach the handling below.
            case R.id.camera:
                break;

            case R.id.document:
            case R.id.document1:
                startActivityForResult(new Intent(GroupPost.this, DropBoxPost.class), 3341);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                return;

            case R.id.item_gallery:
            case R.id.item_gallery1:
            case R.id.item_gallery2: {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Picks from the internal image store; the result comes back as request code 1100.
                intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1100);
                return;
            }

            case R.id.iv_polling: {
                Intent intent = new Intent(GroupPost.this, CreatePollActivity.class);
                intent.putExtra("groupId", groupData.getId());
                intent.putExtra("groupName", groupData.getName());
                intent.putExtra("groupData", groupData);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                return;
            }

            case R.id.photo:
            case R.id.photo1:
            case R.id.photo2:
                openCamera();
                return;

            case R.id.survey: {
                prepareSurveyLaunch();
                Intent intent = new Intent(GroupPost.this, ReportListActivity.class);
                intent.putExtra("isAdmin", groupData.isAdmin());
                intent.putExtra("isSecondaryAdmin", groupData.isSecondaryAdmin());
                intent.putExtra("groupId", groupData.getId());
                startActivityForResult(intent, 3331);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                return;
            }

            case R.id.survey1: {
                // Permissions are added to permissionList before the check; addPermission decides
                // how repeats are handled.
                addPermission(AppPermissionsRunTime.Permission.CAMERA);
                addPermission(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
                addPermission(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);
                prepareSurveyLaunch();
                // Runtime permissions only apply from API 23. Below that the survey list opens
                // directly without the check.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (permissionsRunTime.getPermission(permissionList, this)) {
                        Intent intent = new Intent(GroupPost.this, SurveyListUser.class);
                        intent.putExtra("isAdmin", groupData.isAdmin());
                        intent.putExtra("isSecondaryAdmin", groupData.isSecondaryAdmin());
                        intent.putExtra("groupId", groupData.getId());
                        intent.putExtra("groupName", groupData.getName());
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                        return;
                    }
                    // Without the permissions this continues with the camera button handling below
                    break;
                }
                Intent intent = new Intent(GroupPost.this, SurveyListUser.class);
                intent.putExtra("isAdmin", groupData.isAdmin());
                intent.putExtra("isSecondaryAdmin", groupData.isSecondaryAdmin());
                intent.putExtra("groupId", groupData.getId());
                intent.putExtra("groupName", groupData.getName());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay_still);
                return;
            }

            case R.id.video:
            case R.id.video1:
            case R.id.video2:
                addPermission(AppPermissionsRunTime.Permission.CAMERA);
                addPermission(AppPermissionsRunTime.Permission.RECORD_AUDIO);
                addPermission(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
                addPermission(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);
                // When getPermission returns false, the recorder is not opened and nothing else
                // happens here.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (permissionsRunTime.getPermission(permissionList, this)) {
                        openVideoRecorder();
                    }
                    return;
                }
                openVideoRecorder();
                return;

            default:
                return;
        }
        // Camera button: sends the typed text if there is input, otherwise opens the camera
        if (docApprovalStatus.equalsIgnoreCase("deleted")) {
            Util.displayMessage(getString(R.string.txt_not_perform), this);
        } else if (inputMode > 0) {
            // Whitespace-only input is not sent and the field is kept. Non-blank text is sent
            // untrimmed, then cleared.
            if (messageInput.getText().toString().trim().length() > 0) {
                sendTextMessage("TEXT", messageInput.getText().toString());
                messageInput.setText("");
            }
        } else {
            openCamera();
        }
    }
}
