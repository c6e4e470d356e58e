/*
 * Shows an image in a drawing view so the user can mark the area in question, and collects remarks
 * for it in the host AskDoubt activity's dataJson: at most one text remark plus one audio or one
 * video remark. Audio and video come back from recorder and camera activities through
 * onActivityResult (request codes 333 and 444) and are uploaded at once. The shared uploadType
 * field tells the single Retrofit callback which branch of handleUploadResponse to take: 0 audio,
 * 1 video, 2 the marked image. The menu action saves the drawing view as a PNG and uploads it.
 * Once that upload succeeds, the collected JSON, local path, type and sender id go into the
 * activity result and the activity finishes. Long-pressing a remark opens a DeleteDoubtRemark
 * dialog that holds both this fragment and the activity.
 */
package com.beltara.fragments;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ralleria.calendar.pro.files.StringKt;
import com.beltara.R;
import com.beltara.activities.AskDoubt;
import com.beltara.activities.AudioRecorderActivity;
import com.beltara.activities.CameraActivity;
import com.beltara.activities.PreviewActivity;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.application.App;
import com.beltara.dialog.DeleteDoubtRemark;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.Constants;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.DrawingView;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Lets the user highlight an area of an image and attach a text, audio or video remark to the doubt.
 */
public class AskDoubtFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, retrofit2.Callback<ResponseBody> {

    /**
     * A new Timer is created on each audio play, because a cancelled Timer cannot schedule again.
     * It is cancelled on pause, on completion and in stopPlayback.
     */
    private Timer progressTimer;
    /**
     * Audio position in milliseconds, shared by the timer tick, the seek bar and resume. It is
     * saved on pause and reset to 0 when playback completes.
     */
    int audioPosition;
    /**
     * Set just before each enqueue (0 audio, 1 video, 2 doubt image) and passed by onResponse and
     * onFailure to handleUploadResponse. The callback sees only the most recent value.
     */
    private int uploadType;
    /**
     * Set by uploadDoubtImage. Its absolute path is returned in the "url" extra when the image
     * upload succeeds.
     */
    private File imageFile;
    /**
     * Background of the drawing view. It comes from newInstance on first creation, or is decoded
     * from the cached PNG when the fragment is rebuilt.
     */
    private Bitmap bitmap;
    /**
     * Only one player exists at a time. showAudioRemark releases the old one before replacing it,
     * and onDestroy releases the last one.
     */
    private MediaPlayer audioPlayer;
    /**
     * Created in onCreateView and shown during uploads. It is dismissed by handleUploadResponse,
     * the 412/500 branch of onResponse, the video prepared listener, or a failure inside
     * uploadDoubtImage.
     */
    private ProgressDialog progressDialog;
    private APIInterface apiInterface;
    private SessionManager sessionManager;
    /**
     * The popup is dismissed at the start of every onClick, so picking any option in it closes it.
     */
    private PopupWindow remarkPopup;
    /**
     * Duration in milliseconds read when the player is prepared, used as the seek bar maximum.
     */
    private int audioDuration;
    /**
     * Returned unchanged in the "senderUserId" extra of the activity result.
     */
    private String senderUserId;
    /**
     * Belongs to the most recently opened popup, because showAddRemarkPopup reassigns it each
     * time.
     */
    private EditText remarkEditText;
    /**
     * Created in onCreateView. The list is cleared and refilled before each permission request,
     * and addPermission skips duplicates.
     */
    private AppPermissionsRunTime permissionHelper;
    private ArrayList<AppPermissionsRunTime.Permission> requiredPermissions;
    /**
     * Plain values after onCreate, or still null if reading or decrypting them threw. companyId is
     * both a folder name under filesDir and an API parameter, and the token is sent as a Bearer
     * header.
     */
    private String accessToken = null;
    private String companyId = null;
    /**
     * Raw bytes decoded from the Base64 session values. They are only filled on API levels above
     * LOLLIPOP_MR1.
     */
    private byte[] accessTokenIv, encryptedAccessToken, companyIdIv, encryptedCompanyId;
    private DeCryptor decryptor;
    /**
     * Button to open add remark popup window
     */
    private Button addRemarkButton;
    /**
     * Holds the ask doubt text remark
     */
    private TextView textRemarkView;
    /**
     * Container view to hold the text remark
     */
    private CardView textRemarkCard;
    /**
     * Holds the date of the text remark
     */
    private TextView textDateView;
    /**
     * Container view to hold the audio remark
     */
    private CardView audioRemarkCard;
    /**
     * Holds the date of the audio remark
     */
    private TextView audioDateView;
    /**
     * Container view to hold the video remark
     */
    private CardView videoRemarkCard;
    /**
     * Holds the date of the video remark
     */
    private TextView videoDateView;
    /**
     * Play/pause button of the audio remark
     */
    private ImageView audioRemarkImage;
    /**
     * Shows the playback progress of the audio remark
     */
    SeekBar audioSeekBar;
    /**
     * True while the user drags the seek bar. The timer tick skips its update then, so the drag is
     * not overwritten.
     */
    boolean seekBarTracking;
    /**
     * Plays the uploaded video remark
     */
    private VideoView videoView;
    /**
     * Input layout to show an error when the remark is empty
     */
    private TextInputLayout remarkInputLayout;
    /**
     * Host activity whose dataJson holds the remarks under "textRemark", "audioRemark" and
     * "videoRemark", plus "doubtImageOffline" and "doubtImageOnline" once the image is saved and
     * uploaded. It is reset to an empty object in each onCreateView.
     */
    public AskDoubt askDoubt;
    /**
     * The rendered drawing cache of this view, with the bitmap background and the user's marks, is
     * what uploadDoubtImage saves and uploads.
     */
    private DrawingView drawingView;

    /**
     * The bitmap and sender id are set on the instance. The sender id, and the path of the file
     * that onCreate first saves the bitmap to, are kept in the arguments Bundle, from which
     * onCreate restores both when the fragment is rebuilt. The bitmap itself is too large for the
     * saved state that holds the arguments.
     */
    public static Fragment newInstance(Bitmap bitmap, String senderUserId) {
        AskDoubtFragment askDoubtFragment = new AskDoubtFragment();
        askDoubtFragment.bitmap = bitmap;
        askDoubtFragment.senderUserId = senderUserId;
        Bundle args = new Bundle();
        args.putString("senderUserId", senderUserId);
        askDoubtFragment.setArguments(args);
        return askDoubtFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if no arguments were set, so the fragment must be built through
        // newInstance.
        Bundle args = requireArguments();
        senderUserId = args.getString("senderUserId");
        try {
            // A null bitmap means the system rebuilt the fragment without its fields, so the image
            // is read back from the cache file written on first creation.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(args.getString("bitmapPath"));
            } else {
                // A random UUID name gives each instance its own cache file. PNG is lossless, so
                // the quality value of 100 has no effect.
                File bitmapFile = new File(requireActivity().getCacheDir(), UUID.randomUUID().toString() + ".png");
                FileOutputStream bitmapStream = new FileOutputStream(bitmapFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitmapStream);
                bitmapStream.close();
                args.putString("bitmapPath", bitmapFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without this call the framework would not call onCreateOptionsMenu, and the askDoubt
        // action would not appear.
        setHasOptionsMenu(true);
        apiInterface = APIClient.createServerRetrofit(getActivity()).create(APIInterface.class);
        sessionManager = new SessionManager(requireActivity());
        try{
            // On API 23 and up the session keeps each value as Base64 ciphertext plus a separate
            // Base64 IV, which are decrypted under the aliases "accessToken" and "companyId". On
            // older levels the stored strings are used as they are.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                decryptor = new DeCryptor();
                encryptedAccessToken  = Base64.decode(sessionManager.getAccessToken(),Base64.DEFAULT);
                accessTokenIv  = Base64.decode(sessionManager.getAccessTokenIV(),Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken",encryptedAccessToken,accessTokenIv);

                encryptedCompanyId   = Base64.decode(sessionManager.getCompanyId(),Base64.DEFAULT);
                companyIdIv    = Base64.decode(sessionManager.getCompanyIdIV(),Base64.DEFAULT);
                companyId  = decryptor.decryptData("companyId",encryptedCompanyId,companyIdIv);
            }else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        }catch (Exception e){
            e.printStackTrace();
            Util.printLog("GroupTaskList","AccessTokenEncryptor Line 153  : "+e.getMessage());
        }

        requireActivity().setTitle(getString(R.string.Ask_Doubt));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ask_doubt, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit action. The upload starts only when at least one of the three remark keys is
        // present in dataJson; otherwise a validation message is shown.
        if (item.getItemId() == R.id.askDoubt) {
            // Storage permissions are requested before saving the image. If getPermission returns
            // false, nothing more happens here, and the permission result handler never starts the
            // upload itself.
            requiredPermissions.clear();
            addPermission(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
            addPermission(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionHelper.getPermission(requiredPermissions, getActivity())) {
                    if (askDoubt.dataJson.has("textRemark") || askDoubt.dataJson.has("audioRemark") || askDoubt.dataJson.has("videoRemark")) {
                        uploadDoubtImage();
                    } else {
                        Util.displayMessage(getString(R.string.validation_msg), requireActivity());
                    }
                }
            } else {
                // Below API 23 permissions are granted at install time, so the runtime check is
                // skipped.
                if (askDoubt.dataJson.has("textRemark") || askDoubt.dataJson.has("audioRemark") || askDoubt.dataJson.has("videoRemark")) {
                    uploadDoubtImage();
                } else {
                    Util.displayMessage(getString(R.string.validation_msg), requireActivity());
                }
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The permission objects are created here, so the menu and click handlers rely on the view
        // having been created first.
        permissionHelper = AppPermissionsRunTime.getInstance();
        requiredPermissions = new ArrayList<>();
        // The layout is built in code: a vertical layout with an instruction line, a card holding
        // the drawing view, then a ScrollView holding the inflated remark layout.
        ScrollView scrollView = new ScrollView(getActivity());
        ScrollView.LayoutParams scrollLayout = new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.setBackgroundResource(android.R.color.white);
        scrollLayout.setMargins(0, 10, 0, 0);

        LinearLayout layout1 = new LinearLayout(getActivity());
        layout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout1.setOrientation(LinearLayout.VERTICAL);
        layout1.setPadding(10, 5, 10, 5);
        layout1.setBackgroundResource(android.R.color.white);

        TextView textMessage = new TextView(getActivity());
        textMessage.setTextSize(18);
        textMessage.setGravity(Gravity.CENTER);
        textMessage.setText(Html.fromHtml("Please highlight the area where you have <b>a doubt</b>"));
        textMessage.setTypeface(((App) getActivity().getApplicationContext()).fontProximaRegular);
        layout1.addView(textMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        drawingView = new DrawingView(getActivity());
        // Fixed height of 500 pixels, not dp, so the image area's physical size varies with screen
        // density.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500);
        layoutParams.setMargins(5, 5, 5, 5);
        drawingView.setLayoutParams(layoutParams);

        CardView cardView = new CardView(getActivity());
        LinearLayout.LayoutParams layoutView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cardView.setCardElevation(5);
        cardView.setUseCompatPadding(true);
        cardView.addView(drawingView);
        layout1.addView(cardView, layoutView);

        // Inflated against layout1 with attachToRoot false, so XML layout params are created
        // without attaching the view. The scrollLayout params passed to addView below then replace
        // them.
        View rootView = inflater.inflate(R.layout.ask_doubt_fragment, layout1, false);
        addRemarkButton = rootView.findViewById(R.id.addRemark);
        textRemarkView = rootView.findViewById(R.id.textRemark);
        textRemarkCard = rootView.findViewById(R.id.textRemarkCard);
        textDateView = rootView.findViewById(R.id.textDate);
        audioRemarkCard = rootView.findViewById(R.id.audioRemarkCard);
        audioDateView = rootView.findViewById(R.id.audioDate);
        videoRemarkCard = rootView.findViewById(R.id.videoRemarkCard);
        videoDateView = rootView.findViewById(R.id.videoDate);
        audioRemarkImage = rootView.findViewById(R.id.audioRemark);
        audioSeekBar = rootView.findViewById(R.id.audioRemarkSeekBar);
        RelativeLayout videoRemarkLayout = rootView.findViewById(R.id.videoRemarkLayout);
        videoView = rootView.findViewById(R.id.videoRemark);

        scrollView.addView(rootView, scrollLayout);
        layout1.addView(scrollView);

        // Replaces the white background set on layout1 a few lines earlier.
        layout1.setBackgroundResource(R.color.doubt_background);
        // The image is the view's background, so the strokes DrawingView draws sit over it, and
        // the drawing cache later captures both together.
        drawingView.setBackground(new BitmapDrawable(getResources(), bitmap));

        // The cast throws ClassCastException unless the host activity is AskDoubt.
        askDoubt = ((AskDoubt) getActivity());
        // A fresh object on each view creation, so remarks collected under an earlier view are
        // dropped.
        askDoubt.dataJson = new JSONObject();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait_dots));

        addRemarkButton.setOnClickListener(this);
        videoRemarkLayout.setOnClickListener(this);
        // The remark cards route long presses to onLongClick, which maps each view id to the
        // remark key to delete.
        textRemarkCard.setOnLongClickListener(this);
        audioRemarkCard.setOnLongClickListener(this);
        audioRemarkImage.setOnLongClickListener(this);
        videoRemarkLayout.setOnLongClickListener(this);
        return layout1;
    }

    @Override
    public void onClick(View view) {
        try {
            if (remarkPopup != null && remarkPopup.isShowing()) {
                remarkPopup.dismiss();
            }
            switch (view.getId()) {
                case R.id.addRemark:
                    showAddRemarkPopup();
                    break;
                case R.id.textForward:
                    // An empty remark sets an error on the input layout and stores nothing.
                    if (remarkEditText.getText().toString().length() == 0) {
                        remarkInputLayout.setError(getString(R.string.txt_write_remark));
                        return;
                    } else {
                        // Stored as {"text", "date"} under "textRemark", replacing any earlier
                        // text remark.
                        String date = DateUtil.getTodayDate();
                        JSONObject object = new JSONObject();
                        object.put("text", remarkEditText.getText().toString());
                        object.put("date", date);
                        askDoubt.dataJson.put("textRemark", object);
                        showTextRemark(remarkEditText.getText().toString(), date);

                        // The add button is hidden only when a text remark and one media remark
                        // both exist, because the popup would then offer nothing.
                        // handleUploadResponse and hideRemark repeat the same check.
                        if (askDoubt.dataJson.has("textRemark") && (askDoubt.dataJson.has("audioRemark") || askDoubt.dataJson.has("videoRemark"))) {
                            addRemarkButton.setVisibility(View.GONE);
                        } else {
                            addRemarkButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                case R.id.audioLayout:
                    // Playback is paused before leaving for the recorder. Its result arrives under
                    // request code 333 and is uploaded as audio.
                    stopPlayback();
                    Intent intent = new Intent(getActivity(), AudioRecorderActivity.class);
                    intent.putExtra("embed", true);
                    startActivityForResult(intent, 333);
                    break;

                case R.id.videoLayout:
                    stopPlayback();
                    // Recording video needs the camera plus both storage permissions, and the list
                    // is rebuilt each time.
                    requiredPermissions.clear();
                    addPermission(AppPermissionsRunTime.Permission.CAMERA);
                    addPermission(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
                    addPermission(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (permissionHelper.getPermission(requiredPermissions, getActivity())) {
                            // openCamera starts CameraActivity for request code 444, whose result
                            // is uploaded as video.
                            openCamera(true);
                        }
                    } else {
                        openCamera(true);
                    }
                    break;

                case R.id.videoRemarkLayout:
                    stopPlayback();
                    try {
                        // getString returns the stored videoRemark object in string form, which is
                        // parsed again to read "location". That URL is passed as both the data and
                        // dataOnline extras, and any failure, such as having no video remark, is
                        // only printed.
                        JSONObject dataJson = new JSONObject(askDoubt.dataJson.getString("videoRemark"));
                        Intent intentPreview = new Intent();
                        intentPreview.setClass(requireActivity(), PreviewActivity.class);
                        intentPreview.putExtra("type", "VIDEO");
                        intentPreview.putExtra("data", dataJson.getString("location"));
                        intentPreview.putExtra("dataOnline", dataJson.getString("location"));
                        intentPreview.putExtra("dateTime", "");
                        intentPreview.putExtra("uuid", "'");
                        startActivity(intentPreview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showAddRemarkPopup() {
        // The soft keyboard is hidden first so it does not cover the popup shown at the bottom.
        View view1 = requireActivity().getCurrentFocus();
        if (view1 != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
        }
        // Inflated with a null parent because the PopupWindow, not a view group, hosts the
        // content.
        @SuppressLint("InflateParams") final View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.add_doubt_popup, null, false);
        RelativeLayout textRemarkLayout = popupView.findViewById(R.id.textRemarkRelative);
        remarkInputLayout = popupView.findViewById(R.id.textRemarkLayout);
        remarkEditText = popupView.findViewById(R.id.textRemark);
        ImageView sendTextDoubt = popupView.findViewById(R.id.textForward);
        RelativeLayout audioLayout = popupView.findViewById(R.id.audioLayout);
        RelativeLayout videoRemarkLayout = popupView.findViewById(R.id.videoLayout);
        TextView orLabel = popupView.findViewById(R.id.orLabel);

        // The text section appears only while there is no text remark. The audio, video and "or"
        // controls appear only while neither media remark exists, which keeps it to one media
        // remark.
        if (askDoubt.dataJson.has("textRemark")) {
            textRemarkLayout.setVisibility(View.GONE);
        } else {
            textRemarkLayout.setVisibility(View.VISIBLE);
        }
        if (!askDoubt.dataJson.has("audioRemark") && !askDoubt.dataJson.has("videoRemark")) {
            audioLayout.setVisibility(View.VISIBLE);
            videoRemarkLayout.setVisibility(View.VISIBLE);
            orLabel.setVisibility(View.VISIBLE);
        } else {
            audioLayout.setVisibility(View.GONE);
            videoRemarkLayout.setVisibility(View.GONE);
            orLabel.setVisibility(View.GONE);
        }

        remarkInputLayout.setHint(getString(R.string.write_your_comment_here));

        // All three controls use this fragment's onClick, which tells them apart by the ids
        // textForward, audioLayout and videoLayout.
        sendTextDoubt.setOnClickListener(this);
        audioLayout.setOnClickListener(this);
        videoRemarkLayout.setOnClickListener(this);
        remarkPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        remarkPopup.setContentView(popupView);
        // Outside touches dismiss the popup because a background drawable is set. Being focusable
        // lets the EditText take keyboard input.
        remarkPopup.setOutsideTouchable(true);
        remarkPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        remarkPopup.setFocusable(true);
        // Shown at the bottom of the window that holds addRemarkButton.
        remarkPopup.showAtLocation(addRemarkButton, Gravity.BOTTOM, 0, 0);
    }

    private void showVideoRemark(String url, String dateTime) {
        // Makes the video card visible and starts playing the uploaded URL straight away.
        videoRemarkCard.setVisibility(View.VISIBLE);
        videoDateView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        videoDateView.setText(dateTime);
        playVideo(url);
    }

    private void playVideo(String url) {
        Uri videoUri = Uri.parse(url);
        final MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        // Playback is requested at once. The prepared listener then dismisses the progress dialog
        // if it is still showing and shows the controls.
        videoView.setVideoURI(videoUri);
        videoView.setMediaController(mediaController);
        videoView.start();
        videoView.setOnPreparedListener(mediaPlayer -> {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            videoView.requestFocus();
            mediaController.show();
        });

    }

    /**
     * Creates a new MediaPlayer on every call and prepares it asynchronously, so a remote URL does
     * not block the calling thread. The stream type is set only for http and https sources.
     */
    private void showAudioRemark(String url, String dateTime) {
        audioRemarkCard.setVisibility(View.VISIBLE);
        audioDateView.setVisibility(View.VISIBLE);
        audioDateView.setText(dateTime);
        try {
            if (audioPlayer != null) audioPlayer.release();
            audioPlayer = new MediaPlayer();
            if (url.startsWith("https://") || url.startsWith("http://")) {
                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            audioPlayer.setDataSource(url); //can use either url or file location
            // Returning true marks every player error as handled, so MediaPlayer does not go on to
            // call the completion listener.
            audioPlayer.setOnErrorListener((mp, what, extra) -> true);
            audioPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The player is started and then paused immediately once prepared, which leaves it paused
        // at the beginning until the first tap. Its duration becomes the seek bar maximum.
        audioPlayer.setOnPreparedListener(mp -> {
            audioDuration = audioPlayer.getDuration();
            audioSeekBar.setMax(audioDuration);
            audioPlayer.start();
            audioPlayer.pause();
        });

        // A tap toggles playback. Pausing stores the position and stops the timer. Playing seeks
        // to the stored position, then a timer adds 100 to audioPosition every 100 ms, starting
        // with no delay. For example, resuming from 2500 gives 2600 on the first tick and 3500
        // after the tenth, about 900 ms later.
        audioRemarkImage.setOnClickListener(view -> {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
                progressTimer.cancel();
                audioPosition = audioPlayer.getCurrentPosition();
            } else {
                audioPlayer.seekTo(audioPosition);
                audioSeekBar.setProgress(0);
                audioSeekBar.setMax(audioDuration);
                audioPlayer.start();
                progressTimer = new Timer();
                progressTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!seekBarTracking) {
                            audioPosition += 100;
                            audioSeekBar.setProgress(audioPosition);
                        }
                    }
                }, 0, 100);

            }
        });
        // On completion the position returns to 0 and the timer stops, so the next tap plays from
        // the start.
        audioPlayer.setOnCompletionListener(mp -> {
            audioPosition = 0;
            progressTimer.cancel();
            audioSeekBar.setProgress(0);
        });

        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this flag is set the timer tick leaves both audioPosition and the bar
                // alone.
                seekBarTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb moves both the stored position and the player, whether
                // playback is running or paused.
                audioPosition = seekBar.getProgress();
                audioPlayer.seekTo(audioPosition);
                seekBarTracking = false;
            }
        });

    }

    private void showTextRemark(String remark, String dateTime) {
        // Shows the text remark card with its date.
        textRemarkCard.setVisibility(View.VISIBLE);
        textDateView.setVisibility(View.VISIBLE);
        textDateView.setText(dateTime);
        textRemarkView.setText(remark);
    }

    /**
     * Saves the drawing view (image plus highlight) as
     * filesDir/ralleria/images/<companyId>/<uuid>.png, records the local path, then uploads it as
     * multipart with uploadType 2. The network check comes first, so no dialog is shown while
     * offline.
     */
    private void uploadDoubtImage() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
                return;
            }
            progressDialog.show();
            // Pausing playback first keeps a playing video or audio from running behind the dialog
            // while the image uploads.
            stopPlayback();
            // The drawing cache holds the view as rendered. It is copied with createBitmap because
            // disabling the cache destroys it.
            drawingView.setDrawingCacheEnabled(true);
            Bitmap newBitmap = Bitmap.createBitmap(drawingView.getDrawingCache());
            drawingView.setDrawingCacheEnabled(false);
            String imageName = UUID.randomUUID().toString();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24 and up, a static no-argument StrictMode method is looked up by a name
                // read from a string resource and invoked.
                Method m = StrictMode.class.getMethod(getString(R.string.file_uri_exposure));
                m.invoke(null);
            }
            File path = new File(getActivity().getFilesDir(), "ralleria/images/" + companyId);
            if (!path.exists()) path.mkdirs();
            imageFile = new File(path, imageName + ".png");
            // Creates the empty file. The compressed PNG is written into it below, and the stream
            // is flushed and closed before the file is uploaded.
            imageFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            // The local path is recorded before the upload starts, so it is part of the JSON that
            // is returned on success.
            askDoubt.dataJson.put("doubtImageOffline", imageFile.getAbsolutePath());


            File file = new File(imageFile.getAbsolutePath());
            // The MIME type comes from StringKt.getMimeType applied to the path. The file goes in
            // the "fileUpload" part, and its name is also sent as the description body.
            RequestBody requestFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(file.getAbsolutePath())),
                    file);

            MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", file.getName(), requestFile);

            RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
            // Marks the response as the doubt image, so handleUploadResponse finishes the activity
            // rather than adding a remark.
            uploadType = 2;
            Call<ResponseBody> mediaCall = apiInterface.uploadFileAttachment(companyId, body, description, "Bearer " + accessToken);
            // The call runs asynchronously, and Retrofit on Android delivers onResponse or
            // onFailure on the main thread.
            mediaCall.enqueue(this);
        } catch (Exception e) {
            // Any failure while saving or building the request is printed, and the dialog that was
            // already shown is dismissed.
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Takes the raw body text. "EXCEPTION" (sent by onFailure) and "NO_INTERNET" each show a
     * message and return early. Any other text is parsed as JSON and its "S3url" is read, and a
     * parse failure, including on an empty body, is only printed.
     */
    public void handleUploadResponse(String responseBody, int uploadType) {
        progressDialog.dismiss();
        String imageURL;
        try {
            if (responseBody.equals("EXCEPTION")) {
                Util.displayMessage("Something went wrong", requireActivity());
                return;
            } else if (responseBody.equals("NO_INTERNET")) {
                Util.displayMessage("No Internet connection", requireActivity());
                return;
            } else {
                JSONObject mediaJSON = new JSONObject(responseBody);
                // For example, uploadType 0 with {"S3url": u} stores "audioRemark" as {"location":
                // u, "date": today} and loads u into the audio player. Type 1 does the same under
                // "videoRemark" and plays the video.
                if (uploadType == 0) {
                    String date = DateUtil.getTodayDate();
                    JSONObject objAudio = new JSONObject();
                    objAudio.put("location", mediaJSON.getString("S3url"));
                    objAudio.put("date", date);
                    askDoubt.dataJson.put("audioRemark", objAudio);
                    showAudioRemark(mediaJSON.getString("S3url"), date);
                } else if (uploadType == 1) {
                    String date = DateUtil.getTodayDate();
                    JSONObject objAudio = new JSONObject();
                    objAudio.put("location", mediaJSON.getString("S3url"));
                    objAudio.put("date", date);
                    askDoubt.dataJson.put("videoRemark", objAudio);
                    showVideoRemark(mediaJSON.getString("S3url"), date);
                } else if (uploadType == 2) {
                    // The uploaded image URL is stored next to the local path saved in
                    // uploadDoubtImage.
                    imageURL = mediaJSON.getString("S3url");

                    askDoubt.dataJson.put("doubtImageOnline", imageURL);

                    // The result holds the whole dataJson as a string, the local image path as
                    // "url", the type "DOUBT" and the sender id.
                    Intent data = new Intent();
                    data.putExtra("data", askDoubt.dataJson.toString());
                    data.putExtra("url", imageFile.getAbsolutePath());
                    data.putExtra("type", "DOUBT");
                    data.putExtra("senderUserId", senderUserId);
                    requireActivity().setResult(RESULT_OK, data);
                    requireActivity().finish();
                }
            }

            // This runs after every parsed response, even after finish(), so the add button tracks
            // the current set of remarks.
            if (askDoubt.dataJson.has("textRemark") && (askDoubt.dataJson.has("audioRemark") || askDoubt.dataJson.has("videoRemark"))) {
                addRemarkButton.setVisibility(View.GONE);
            } else {
                addRemarkButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addPermission(AppPermissionsRunTime.Permission permission) {
        // A permission is added only if it is not already in the list, so repeated requests do not
        // duplicate entries.
        if (!requiredPermissions.contains(permission))
            requiredPermissions.add(permission);
    }

    public void openCamera(boolean isVideo) {
        // Launches the camera screen. Its result arrives in onActivityResult under request code
        // 444.
        Intent i = new Intent(getActivity(), CameraActivity.class);
        startActivityForResult(i, 444);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled recording or capture leaves the
        // remarks unchanged. The recorded file's path is read from the "url" extra.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Audio recording result. When online, the file is uploaded the same way as the
                // doubt image but with uploadType 0. Showing the dialog after enqueue still works
                // because the callback runs on the main thread after this method returns.
                case 333:
                    if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                        Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
                    } else {
                        File file = new File(data.getStringExtra("url"));
                        RequestBody requestFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(file.getAbsolutePath())),
                                file);

                        MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", file.getName(), requestFile);

                        RequestBody description =
                                RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
                        uploadType = 0;
                        Call<ResponseBody> mediaCall = apiInterface.uploadFileAttachment(companyId, body, description, "Bearer " + accessToken);
                        mediaCall.enqueue(this);
                        progressDialog.show();
                    }
                    break;

                // Camera result, uploaded the same way with uploadType 1, so the response is
                // stored as the video remark.
                case 444:
                    if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                        Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
                    } else {
                        File file = new File(data.getStringExtra("url"));
                        RequestBody requestFile = RequestBody.create(MediaType.parse(StringKt.getMimeType(file.getAbsolutePath())),
                                file);

                        MultipartBody.Part body = MultipartBody.Part.createFormData("fileUpload", file.getName(), requestFile);
                        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), file.getName());
                        uploadType = 1;
                        Call<ResponseBody> mediaCall = apiInterface.uploadFileAttachment(companyId, body, description, "Bearer " + accessToken);
                        mediaCall.enqueue(this);
                        progressDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * The key is matched case-insensitively, and only the views are hidden. The button check below
     * reads dataJson, so it reflects the deletion only if the key has already been removed from
     * it.
     */
    public void hideRemark(String remarkKey) {
        if ("textRemark".equalsIgnoreCase(remarkKey)) {
            textRemarkCard.setVisibility(View.GONE);
            textDateView.setVisibility(View.GONE);
        } else if ("audioRemark".equalsIgnoreCase(remarkKey)) {
            audioRemarkCard.setVisibility(View.GONE);
            audioDateView.setVisibility(View.GONE);
        } else if ("videoRemark".equalsIgnoreCase(remarkKey)) {
            videoRemarkCard.setVisibility(View.GONE);
            videoDateView.setVisibility(View.GONE);
        }

        if (askDoubt.dataJson.has("textRemark") && (askDoubt.dataJson.has("audioRemark") || askDoubt.dataJson.has("videoRemark"))) {
            addRemarkButton.setVisibility(View.GONE);
        } else {
            addRemarkButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Audio and video are only paused and keep their position.
     */
    public void stopPlayback() {
        // The null check covers the case where no audio remark has been loaded yet. Saving the
        // position here lets the next tap resume from the same point.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            audioPosition = audioPlayer.getCurrentPosition();
            progressTimer.cancel();
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permissions that were granted are skipped. For a denied storage permission with a
        // rationale available, a deny alert is shown, and accepting it requests the whole list
        // again. A denial without a rationale opens the settings alert. Either alert returns at
        // once, so the remaining results are not checked.
        if (requestCode == Constants.REQUEST_CODE) {

            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (shouldShowRequestPermissionRationale(permission)) {
                            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                permissionHelper.showDenyMessageAlert(permission, getActivity(),
                                        false, new AppPermissionCallback() {
                                            @Override
                                            public void onAccept() {
                                                permissionHelper.getPermission(requiredPermissions, getActivity());
                                            }

                                            @Override
                                            public void onReject() {

                                            }
                                        });
                                return;
                            }
                        } else {
                            permissionHelper.showSettingAlert(getActivity());
                            return;
                        }
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The dialog gets the activity, this fragment and the remark key for the pressed view.
        // Both the audio button and the audio card map to "audioRemark".
        DeleteDoubtRemark deleteDoubtRemark = new DeleteDoubtRemark();
        deleteDoubtRemark.askDoubt = askDoubt;
        deleteDoubtRemark.askDoubtFragment = this;
        switch (v.getId()) {
            case R.id.textRemarkCard:
                deleteDoubtRemark.remarkId = "textRemark";
                break;
            case R.id.audioRemark:
            case R.id.audioRemarkCard:
                deleteDoubtRemark.remarkId = "audioRemark";
                break;
            case R.id.videoRemarkLayout:
                deleteDoubtRemark.remarkId = "videoRemark";
                break;
        }
        // Shown through the activity's fragment manager with no tag. Returning true consumes the
        // long press, so no click follows it.
        deleteDoubtRemark.show(requireActivity().getSupportFragmentManager(), null);
        return true;
    }


    @Override
    public void onResponse(@NotNull retrofit2.Call<ResponseBody> call, @NotNull retrofit2.Response<ResponseBody> response) {
        try {
            // 200 passes the body to handleUploadResponse. 401 and 406 pass the error body to
            // Util.logout and Util.updatePrivacyPolicy. 412 and 500 dismiss the dialog and show
            // the "message" field of the error JSON. Any other code passes the error body, or ""
            // if there is none, to handleUploadResponse with the current uploadType.
            switch (response.code()) {
                case 200:
                    // An OkHttp body can be read only once, so string() is called a single time
                    // here and the text is passed on.
                    handleUploadResponse(response.body() != null ? response.body().string() : "", uploadType);
                    break;
                case 401: {
                    Util.logout(getActivity(), response.errorBody() != null ? response.errorBody().string() : "");
                    break;
                }
                case 406:
                    Util.updatePrivacyPolicy(getActivity(), response.errorBody() != null ? response.errorBody().string() : "");

                    break;
                case 412:
                case 500:
                    progressDialog.dismiss();
                    try {
                        if (response.errorBody() != null) {
                            String errorResponse = response.errorBody().string();
                            JSONObject errorResponseJsonObj = new JSONObject(errorResponse);
                            String errMsg = errorResponseJsonObj.getString("message");
                            Util.displayMessage(errMsg, requireActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    handleUploadResponse(response.errorBody() != null ? response.errorBody().string() : "", uploadType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull retrofit2.Call<ResponseBody> call, @NotNull Throwable t) {
        // Network or conversion failures reach handleUploadResponse as the "EXCEPTION" sentinel,
        // which dismisses the dialog and shows a generic message.
        handleUploadResponse("EXCEPTION", uploadType);
    }

    /**
     * Playback is paused on every stop. The player is released when the fragment is destroyed,
     * and showAudioRemark releases the previous one before creating a fresh one.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen pauses both players, so audio or video does not keep playing in the
        // background.
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the last player created by showAudioRemark. The field is not cleared
        // afterwards.
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }
}
