/*
 * Shows one file in a single preview screen: an image, a video, an audio clip, or a paged
 * document. It also shows the remark the server holds for the page currently on screen. onCreate
 * reads the file details from the intent, decrypts the session token and company id, and binds the
 * views. onStart registers the broadcast receiver and calls loadPreview. loadPreview sends the
 * remark request, whose answer goes through onResponse, handleRemarkResponse and showRemarkPage,
 * and then renders the file by its type. For documents, the next and previous buttons move
 * pageIndex, rebuild the page URL and refresh the remark, because pageIndex is also the key into
 * remarksJson. Two MediaPlayers, each with a Timer driving its seek bar, are kept from playing
 * together through pauseMedia and pauseAllMedia, and onStop releases both.
 */
package com.beltara.activities;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.TouchImageView;
import com.beltara.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.internal.EverythingIsNonNull;

/**
 * Acts as the click listener for the page buttons and the video remark tile. It receives the
 * bitmap of a remote image through the download callback. It is also the Retrofit callback for the
 * remark request only, since the logout call uses its own anonymous callback.
 */
public class PreviewRemarkActivity extends AppCompatActivity implements View.OnClickListener, ConnectionUtil.DownloadImage.DownloadImageCallBack, Callback<ResponseBody> {
    private static final String TAG = PreviewRemarkActivity.class.getSimpleName();
    /**
     * Number of document pages, taken from the "noOfPages" extra; the image, video and audio
     * branches of loadPreview set it to 1. The next button stops at this value.
     */
    private int pageCount;
    /**
     * One-based page number, also used in its string form as the key into remarksJson, so page 3
     * looks up "3".
     */
    public int pageIndex = 1;
    /**
     * data is the local path or URL of the file, and onCreate swaps it for dataOnline when no
     * local file exists. For documents, dataOnline is a base to which the page number and a ".pdf"
     * or ".html" suffix are appended.
     */
    private String type, data, dataOnline, dateTime, extension, currentUrl;
    public String title;
    /**
     * Each timer adds 100 to its position every 100 ms to move a seek bar. A cancelled
     * java.util.Timer cannot schedule again, so a new one is created every time playback starts.
     */
    private Timer audioTimer, remarkAudioTimer;
    private ProgressBar progressBar;
    private WebView webView;
    private TouchImageView touchImageView;
    private MediaPlayer previewAudioPlayer, remarkAudioPlayer;
    private VideoView videoView, videoRemarkView;
    private ImageView playIcon, previousButton, nextButton, audioRemarkIcon;
    private TextView elapsedTimeText, remainingTimeText, remarkDateText, subTitleText, textRemarkView;
    SeekBar audioSeekBar, audioRemarkSeekBar;
    private RelativeLayout seekBarLayout, videoRemarkLayout, audioLayout;
    /**
     * Playback positions in milliseconds, advanced by the timers and overwritten when the user
     * releases a seek bar.
     */
    int audioPosition, remarkAudioPosition;
    private Button addRemarkButton;
    /**
     * isFirstNotification lets only the first system notification received by this activity
     * instance raise a dialog.
     */
    private boolean isAudioSeeking, isFirstNotification = true;
    /**
     * True while the user drags the remark seek bar, so the remark timer stops moving the bar
     * under the finger.
     */
    boolean isRemarkAudioTracking;
    /**
     * Server answer keyed by page-number strings; each entry holds "remarkType", "remark" and
     * "remarkDate", and the object may also carry a "message".
     */
    private JSONObject remarksJson;
    private int imageWidth, imageHeight, audioDuration, remarkAudioDuration;
    public String uuid;
    private CardView bottomCard;
    private String accessToken = null;
    private SessionManager sessionManager;
    private APIInterface apiInterface;
    /**
     * Passed to handleRemarkResponse as reqType; requestRemarkData sets it to 0, the only mode
     * that handler parses.
     */
    private int requestMode;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertext and IV of the stored access token, fed to DeCryptor in onCreate.
     */
    private byte[] accessTokenIv, accessTokenBytes;
    public ProgressDialog progressDialog;
    private LinearLayout topLayout;

    /**
     * Reacts to broadcasts with the "DASHBOARD_ACTIVITY" action according to their "type" extra.
     * It is registered in onStart and unregistered in onStop, so it is active only between those
     * two calls.
     */
    BroadcastReceiver systemBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The literal is the receiver of equalsIgnoreCase, so a broadcast without a "type"
            // extra matches no branch instead of throwing.
            if (("SYSTEM_NOTIFICATION_TYPE").equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The flag is never set back to true, so later notifications in the same activity
                // instance show no dialog.
                if (isFirstNotification) {
                    isFirstNotification = false;
                    new AlertDialog.Builder(PreviewRemarkActivity.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                Intent intent1 = new Intent(PreviewRemarkActivity.this, LeadInvitationActivity.class);
                                startActivity(intent1);
                            }).setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                        dialog.dismiss();
                    }).setCancelable(false).show();
                }
            } else if (("VIDEO_CALL").equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Copies the call details from the broadcast into the IncomingCallActivity intent
                // unchanged, with notificationId fixed at 0.
                String token = intent.getStringExtra("accessToken");
                String roomName = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent intent1 = new Intent(PreviewRemarkActivity.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", token);
                intent1.putExtra("room", roomName);
                intent1.putExtra("groupName", groupName);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", senderUserName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);
            } else if (("TEAM_ARCHIVED").equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The dialog cannot be cancelled, and its only button logs out of the company
                // named in the broadcast's "companyId" extra.
                new AlertDialog.Builder(PreviewRemarkActivity.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
                            logoutFromCompany(intent.getStringExtra("companyId"));
                        }).setCancelable(false).show();
            }
        }
    };
    private String companyId = null;

    /**
     * Posts {"fileId": uuid} to getDocumentRemark with the company id and bearer token. The answer
     * arrives asynchronously in this activity's onResponse or onFailure. Without a network it
     * shows a message and sends nothing.
     */
    private void requestRemarkData() {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                // progressDialog is created at the end of onCreate, which runs before onStart
                // calls loadPreview, so it is set by this point. It is shown only when not already
                // showing and the activity is still alive.
                if (!progressDialog.isShowing() && !isDestroyed() && !isFinishing())
                    progressDialog.show();
                JSONObject requestObject = new JSONObject();
                requestObject.put("fileId", uuid);
                // Set before the call is enqueued so that onResponse hands the body to
                // handleRemarkResponse as remark data.
                requestMode = 0;
                RequestBody body = RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"), requestObject.toString());
                apiInterface.getDocumentRemark(companyId, body, "Bearer " + accessToken).enqueue(this);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs the user out of the given company through logoutUser. The progress bar stays up and the
     * window ignores touches until either callback clears them.
     */
    private void logoutFromCompany(String companyId) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(this))
                Util.displayMessage(getString(R.string.no_internet_connection), this);
            else {
                progressBar.setVisibility(View.VISIBLE);
                getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                // The logout request carries an empty body under a JSON content type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                retrofit2.Call<ResponseBody> responseBodyCall = apiInterface.logoutUser(companyId, body, "Bearer " + accessToken);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @EverythingIsNonNull
                    @Override
                    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                        // A 2xx answer with a body clears the session and opens PhoneNumberKT as
                        // the only task, because CLEAR_TASK with NEW_TASK drops the back stack. A
                        // 2xx without a body only restores the UI, and any other status shows a
                        // generic error.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(PreviewRemarkActivity.this);
                                Intent intent = new Intent(PreviewRemarkActivity.this, PhoneNumberKT.class);
                                intent.putExtra("mComing", "logout");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), PreviewRemarkActivity.this);
                        }
                    }

                    @EverythingIsNonNull
                    @Override
                    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                        progressBar.setVisibility(View.INVISIBLE);
                        getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
                        Util.printLog(TAG, "Exception : " + t.getMessage());
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared by the main video and the inline video remark. start() is called before preparation;
     * VideoView begins playing once it is prepared. The prepared listener then hides the spinner
     * and shows the media controls.
     */
    private void playVideo(VideoView videoView, String videoUrl) {
        Uri uri = Uri.parse(videoUrl);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setVideoURI(uri);
        videoView.setMediaController(mediaController);
        videoView.start();
        videoView.setOnPreparedListener(mp -> {
            progressBar.setVisibility(View.GONE);
            videoView.requestFocus();
            mediaController.show();
            Util.printLog("AddRemarks", "video preview: " + audioDuration + " ----------- " + this.videoView.getDuration() + " ------ " + this.videoView.getCurrentPosition());
        });
    }

    /**
     * Switches the bottom card to the audio remark layout and replaces remarkAudioPlayer with a
     * new player prepared asynchronously. It then reattaches the icon, completion and seek-bar
     * listeners to that new player, which happens on every call.
     */
    private void showAudioRemark(String path, String timeStamp) {
        textRemarkView.setVisibility(View.GONE);
        videoRemarkLayout.setVisibility(View.GONE);
        audioLayout.setVisibility(View.VISIBLE);
        remarkDateText.setVisibility(View.VISIBLE);
        bottomCard.setVisibility(View.VISIBLE);
        remarkDateText.setText(timeStamp);
        try {
            // previewAudioPlayer holds the previewed file's own audio. It is stopped here so it
            // doesn't play together with the remark.
            if (previewAudioPlayer != null) {
                // Stopping rather than pausing the preview player resets it, and its seek bar is
                // rewound to match.
                if (previewAudioPlayer.isPlaying()) {
                    previewAudioPlayer.stop();
                    audioSeekBar.setProgress(0);
                }
            }
            // Releases the player of the previously shown remark before creating the next one, so
            // only one remark player holds native resources.
            if (remarkAudioPlayer != null)
                remarkAudioPlayer.release();
            remarkAudioPlayer = new MediaPlayer();
            // The music stream type is set only for http or https paths; local paths keep the
            // default.
            if (path.startsWith("https://") || path.startsWith("http://"))
                remarkAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            remarkAudioPlayer.setDataSource(path);
            // Returning true marks errors as handled, so MediaPlayer does not also call the
            // completion listener after an error.
            remarkAudioPlayer.setOnErrorListener((mp, what, extra) -> true);
            remarkAudioPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Once prepared, the seek bar max becomes the duration in milliseconds, and start followed
        // at once by pause leaves the player ready for the first tap.
        remarkAudioPlayer.setOnPreparedListener(mp -> {
            remarkAudioDuration = remarkAudioPlayer.getDuration();
            audioRemarkSeekBar.setMax(remarkAudioDuration);
            remarkAudioPlayer.start();
            remarkAudioPlayer.pause();
        });

        // Toggles the remark audio. Pausing cancels the timer and stores the exact position.
        // Playing first pauses the preview audio with pauseMedia(2), seeks to the stored position
        // and starts a new timer.
        audioRemarkIcon.setOnClickListener(v -> {
            if (remarkAudioPlayer.isPlaying()) {
                remarkAudioPlayer.pause();
                remarkAudioTimer.cancel();
                remarkAudioPosition = remarkAudioPlayer.getCurrentPosition();
            } else {
                pauseMedia(2);
                remarkAudioPlayer.seekTo(remarkAudioPosition);
                // The bar is reset to 0, and the first tick, which runs at once because the delay
                // is 0, moves it to the stored position plus 100. For example, 3000 jumps to 3100.
                audioRemarkSeekBar.setProgress(0);
                audioRemarkSeekBar.setMax(remarkAudioDuration);
                remarkAudioPlayer.start();
                remarkAudioTimer = new Timer();
                // Advances the seek bar by 100 ms every 100 ms unless the user is dragging it
                remarkAudioTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isRemarkAudioTracking) {
                            // After two seconds of playback about 20 ticks have added about 2000
                            // ms, so the bar follows the player without querying it. The ticks run
                            // on the Timer's own thread.
                            remarkAudioPosition = remarkAudioPosition + 100;
                            audioRemarkSeekBar.setProgress(remarkAudioPosition);
                        }
                    }
                }, 0, 100);
            }
        });

        // On completion the timer stops and the position and bar go back to 0, so the next tap
        // plays from the start.
        remarkAudioPlayer.setOnCompletionListener(mp -> {
            remarkAudioTimer.cancel();
            audioRemarkSeekBar.setProgress(0);
            remarkAudioPosition = 0;
        });

        audioRemarkSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isRemarkAudioTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the dragged position becomes the stored position and the player
                // seeks there. The tracking flag is cleared afterwards, so the timer resumes
                // counting from the new position.
                remarkAudioPosition = seekBar.getProgress();
                remarkAudioPlayer.seekTo(remarkAudioPosition);
                isRemarkAudioTracking = false;
            }
        });
    }

    /**
     * Looks up the entry for pageIndex and dispatches on "remarkType", ignoring case, to the
     * audio, video or text view, with "remarkDate" formatted by DateUtil. With no entry for the
     * page, the card and date are hidden. An unknown type only hides the add button and leaves the
     * card as it was. Missing fields, or a call before remarksJson has been set, end in the catch
     * block.
     */
    private void showRemarkPage() {
        try {
            if (remarksJson.has(String.valueOf(pageIndex))) {
                String date = "";
                addRemarkButton.setVisibility(View.GONE);
                date = DateUtil.getDateFormat1(remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remarkDate"));

                if (("AUDIO").equalsIgnoreCase(remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remarkType"))) {
                    showAudioRemark(remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remark"), date);
                } else if (("VIDEO").equalsIgnoreCase(remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remarkType"))) {
                    showVideoRemark(remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remark"), date);
                } else if (("TEXT").equalsIgnoreCase(remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remarkType"))) {
                    showTextRemark(remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remark"), date);
                }

            } else {
                bottomCard.setVisibility(View.GONE);
                remarkDateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the remark text and its date and hides the audio and video remark layouts.
     */
    private void showTextRemark(String remark, String timeStamp) {
        textRemarkView.setVisibility(View.VISIBLE);
        bottomCard.setVisibility(View.VISIBLE);
        remarkDateText.setVisibility(View.VISIBLE);
        remarkDateText.setText(timeStamp);
        textRemarkView.setText(remark);
        audioLayout.setVisibility(View.GONE);
        videoRemarkLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the video remark layout and plays the remark URL inline through playVideo; tapping the
     * layout opens it larger through onClick.
     */
    private void showVideoRemark(String remark, String dateStamp) {
        textRemarkView.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
        remarkDateText.setVisibility(View.VISIBLE);
        videoRemarkLayout.setVisibility(View.VISIBLE);
        videoRemarkView.setVisibility(View.VISIBLE);
        remarkDateText.setVisibility(View.VISIBLE);
        bottomCard.setVisibility(View.VISIBLE);
        remarkDateText.setText(dateStamp);
        playVideo(videoRemarkView, remark);
    }

    /**
     * Pauses both video views and both audio players, cancelling the timers of any audio that was
     * playing. It runs before a page change, before full screen or the video remark opens, and in
     * onStop. Positions are not read back from the players, so the timer-advanced values stay in
     * use.
     */
    private void pauseAllMedia() {
        if (videoRemarkView.isPlaying()) {
            videoRemarkView.pause();
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        }

        if (remarkAudioPlayer != null && remarkAudioPlayer.isPlaying()) {
            remarkAudioPlayer.pause();
            remarkAudioTimer.cancel();
        }
        if (previewAudioPlayer != null)
            if (previewAudioPlayer.isPlaying()) {
                previewAudioPlayer.pause();
                playIcon.setVisibility(View.VISIBLE);
                audioTimer.cancel();
            }
    }

    // 0/1 pause the remark audio, 2/3 pause the previewed audio
    private void pauseMedia(int type) {
        // Callers pass 0 when the preview audio starts and 2 when the remark audio starts. Any
        // value other than 0 to 3 changes nothing, and each branch acts only on a player that
        // exists and is playing.
        switch (type) {
            case 0:
            case 1:
                if (remarkAudioPlayer != null && remarkAudioPlayer.isPlaying()) {
                    remarkAudioPlayer.pause();
                    remarkAudioTimer.cancel();
                }
                break;
            case 2:
            case 3:
                if (previewAudioPlayer != null)
                    if (previewAudioPlayer.isPlaying()) {
                        previewAudioPlayer.pause();
                        playIcon.setVisibility(View.VISIBLE);
                        audioTimer.cancel();
                    }
                break;
        }
    }

    /**
     * Dismisses the progress dialog, then handles only reqType 0. For that mode it parses the
     * whole body into remarksJson, shows the current page's remark, and then displays any
     * "message" the server sent. onResponse also sends non-listed error bodies here. A body that
     * is not a JSON object throws before the assignment, so remarksJson keeps its previous value.
     */
    public void handleRemarkResponse(String response, int statusCode, int reqType) {
        if (progressDialog.isShowing() && !isDestroyed() && !isFinishing())
            progressDialog.dismiss();
        if (reqType == 0) {
            try {
                remarksJson = new JSONObject(response);
                showRemarkPage();
                if (remarksJson.has("message"))
                    Util.displayMessage(remarksJson.getString("message"), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on every onStart. A remote file without a network shows a message and stops before the
     * remark request. Otherwise it requests the remarks and renders the file by type. Image, video
     * and audio types count as one page, "DOC" uses the web view, and any other type gets only the
     * remark request.
     */
    protected void loadPreview() {
        if ((data.startsWith("https://") || data.startsWith("http://")) && !ConnectionUtil.isNetworkAvailable(this))
            Util.displayMessage("No Internet connection", this);
        else {
            requestRemarkData();
            if (data == null || data.length() <= 0) {
                Util.displayMessage(getString(R.string.txt_url_not_found), this);
            } else {
                // Remote images are downloaded with request code 1, and the result arrives in
                // downloadImageCallBack, which lifts the touch block set here. Local images are
                // decoded directly.
                if ("IMAGE".equalsIgnoreCase(type) || "DOC_IMAGE".equalsIgnoreCase(type)) {
                    pageCount = 1;
                    touchImageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    seekBarLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    if (data.startsWith("https://") || data.startsWith("http://")) {
                        if (!ConnectionUtil.isNetworkAvailable(this))
                            Util.displayMessageToast(getString(R.string.no_internet_connection), this);
                        else {
                            progressBar.setVisibility(View.VISIBLE);
                            getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                            new ConnectionUtil.DownloadImage(this, this, data, 1).execute();
                        }
                    } else {
                        // decodeFile returns null for an unreadable or non-image file, and the
                        // image view is then left unchanged.
                        Bitmap bitmap = BitmapFactory.decodeFile(data);
                        if (bitmap != null) {
                            imageWidth = bitmap.getWidth();
                            imageHeight = bitmap.getHeight();
                            if (imageWidth > 768) imageWidth = 786;
                            if (imageHeight > 1024) imageHeight = 1024;
                            imageWidth = Util.getScreenWidthInDPs(this);
                            imageHeight = Util.getScreenHeightInDPs(this);
                            touchImageView.setImageBitmap(bitmap);
                        }
                    }
                } else if ("VIDEO".equalsIgnoreCase(type) || "DOC_VIDEO".equalsIgnoreCase(type)) {
                    // Hides the image, seek bar, play icon and web view, then streams or plays the
                    // file through playVideo.
                    pageCount = 1;
                    touchImageView.setVisibility(View.GONE);
                    seekBarLayout.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                    playVideo(videoView, data);
                } else if ("AUDIO".equalsIgnoreCase(type) || "DOC_AUDIO".equalsIgnoreCase(type)) {
                    // The image view shows an audio icon and becomes the play button, with the
                    // seek bar and elapsed and remaining time shown under it.
                    pageCount = 1;
                    touchImageView.setVisibility(View.VISIBLE);
                    seekBarLayout.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    playIcon.setColorFilter(ContextCompat.getColor(this, android.R.color.black));
                    playIcon.setPadding(0, 50, 0, 0);
                    touchImageView.setImageResource(R.mipmap.ic_audio);
                    touchImageView.setBackgroundResource(R.color.audio_back_color);
                    try {
                        // A new player is built on each load; onStop releases the previous one and
                        // sets the field to null.
                        previewAudioPlayer = new MediaPlayer();
                        if (data.startsWith("https://") || data.startsWith("http://"))
                            previewAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        previewAudioPlayer.setDataSource(data);
                        previewAudioPlayer.setOnErrorListener((mp, what, extra) -> true);
                        previewAudioPlayer.prepareAsync();
                        // Preparation fixes the duration, sets the time texts to zero elapsed and
                        // full remaining, and primes the player with start then pause. Only then
                        // is the tap handler attached to the image view.
                        previewAudioPlayer.setOnPreparedListener(mp -> {
                            audioSeekBar.setProgress(0);
                            // The seek bar max is the duration in milliseconds, the unit of the
                            // timer adding 100 each 100 ms tick and of seekTo.
                            audioDuration = mp.getDuration();
                            remainingTimeText.setText(Util.timer(mp.getDuration()));
                            elapsedTimeText.setText(Util.timer(0));
                            audioSeekBar.setMax(audioDuration);
                            previewAudioPlayer.start();
                            previewAudioPlayer.pause();
                            touchImageView.setOnClickListener(v -> {
                                // Pausing cancels the timer and shows the play icon again. Playing
                                // first pauses the remark audio with pauseMedia(0) and resumes
                                // where the player stopped. A new timer then continues from
                                // audioPosition, so the bar jumps from 0 to audioPosition plus 100
                                // on the first tick.
                                if (previewAudioPlayer.isPlaying()) {
                                    previewAudioPlayer.pause();
                                    audioTimer.cancel();
                                    playIcon.setVisibility(View.VISIBLE);
                                } else {
                                    pauseMedia(0);
                                    audioSeekBar.setProgress(0);
                                    previewAudioPlayer.start();
                                    audioDuration = previewAudioPlayer.getDuration();
                                    audioSeekBar.setMax(audioDuration);
                                    audioTimer = new Timer();
                                    // Advances the seek bar by 100 ms every 100 ms
                                    audioTimer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            audioPosition = audioPosition + 100;
                                            audioSeekBar.setProgress(audioPosition);
                                        }
                                    }, 0, 100);
                                    playIcon.setVisibility(View.GONE);
                                }
                            });
                        });
                        // On completion the timer stops, the bar and position return to 0, and the
                        // play icon reappears.
                        previewAudioPlayer.setOnCompletionListener(mp -> {
                            audioTimer.cancel();
                            audioSeekBar.setProgress(0);
                            audioPosition = 0;
                            playIcon.setVisibility(View.VISIBLE);
                        });
                        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Runs for timer updates as well as drags. With a duration of
                                // 90000 and progress of 30000, the remaining text shows 60000 ms
                                // and the elapsed text 30000 ms, both formatted by Util.timer.
                                remainingTimeText.setText(Util.timer(audioDuration - progress));
                                elapsedTimeText.setText(Util.timer(progress));
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                                isAudioSeeking = true;
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Releasing the bar seeks the player to the dragged position and
                                // makes it the timer's new base.
                                audioPosition = seekBar.getProgress();
                                previewAudioPlayer.seekTo(audioPosition);
                                isAudioSeeking = false;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if ("DOC".equalsIgnoreCase(type)) {
                    // Each document page is loaded as a server-made file. The "pdf", "doc" and
                    // "ppt" families are shown through an embedded document viewer on dataOnline
                    // plus page plus ".pdf". Any other extension loads dataOnline plus page plus
                    // ".html" directly. Matching uses contains, so "docx" already matches "doc".
                    touchImageView.setVisibility(View.GONE);
                    seekBarLayout.setVisibility(View.GONE);
                    videoView.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    // A one-page document uses the base without a page number, as B + ".html".
                    // Otherwise the page number is inserted, so page 2 of an "xlsx" file loads B +
                    // "2.html".
                    if (pageCount == 1) {
                        if (extension.contains("pdf") || extension.contains("doc") || extension.contains("docx") || extension.contains("ppt") || extension.contains("ppts") || extension.contains("pptx"))
                            currentUrl = "https://docs.google.com/gview?embedded=true&url=" + dataOnline + ".pdf";
                        else if (extension.contains("xls") || extension.contains("xlsx")) {
                            currentUrl = dataOnline + ".html";
                        } else currentUrl = dataOnline + ".html";
                        webView.loadUrl(currentUrl);
                        // The subtitle reads "1/1" for a single page and "pageIndex/pageCount",
                        // such as "2/5", otherwise.
                        subTitleText.setText(String.format(Locale.getDefault(), "%s%s", pageIndex, "/1"));
                    } else {
                        if (extension.contains("pdf") || extension.contains("doc") || extension.contains("docx") || extension.contains("ppt") || extension.contains("ppts") || extension.contains("pptx"))
                            currentUrl = "https://docs.google.com/gview?embedded=true&url=" + dataOnline + pageIndex + ".pdf";
                        else if (extension.contains("xls") || extension.contains("xlsx")) {
                            currentUrl = dataOnline + pageIndex + ".html";
                        } else currentUrl = dataOnline + pageIndex + ".html";
                        webView.loadUrl(currentUrl);
                        subTitleText.setText(String.format(Locale.getDefault(), "%s%s%s", pageIndex, "/", pageCount));
                    }
                    // Zoom works by pinch without on-screen buttons. JavaScript is on for the
                    // remote viewer, file access is off, and pages open at 90 percent scale.
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDisplayZoomControls(false);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccess(false);
                    webView.setInitialScale(90);
                    webView.setWebViewClient(new WebClient());
                    // The spinner shows and touches are blocked until WebClient.onPageFinished
                    // clears both.
                    progressBar.setVisibility(View.VISIBLE);
                    getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                }
            }
        }
    }

    /**
     * Always removes the spinner and the touch block set in loadPreview, even when the download
     * gave no bitmap; a null bitmap leaves the view empty.
     */
    @Override
    public void downloadImageCallBack(Bitmap bitmap, int requestCode) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            if (imageWidth > 768) imageWidth = 786;
            if (imageHeight > 1024) imageHeight = 1024;
            imageWidth = Util.getScreenWidthInDPs(this);
            imageHeight = Util.getScreenHeightInDPs(this);
            touchImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exits with the same slide-down animation used after logout.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    /**
     * Next and previous keep pageIndex within 1 to pageCount, so with 5 pages a tap on next at
     * page 5 does nothing. A move pauses all media, blocks touches until the page finishes
     * loading, and rebuilds the URL with loadPreview's multi-page rule. It then updates the
     * subtitle and shows that page's remark.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next: {
                if (pageIndex < pageCount) {
                    pauseAllMedia();
                    pageIndex++;
                    progressBar.setVisibility(View.VISIBLE);
                    getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                    if (extension.contains("pdf") || extension.contains("doc") || extension.contains("docx") || extension.contains("ppt") || extension.contains("ppts") || extension.contains("pptx"))
                        currentUrl = "https://docs.google.com/gview?embedded=true&url=" + dataOnline + pageIndex + ".pdf";
                    else if (extension.contains("xls") || extension.contains("xlsx")) {
                        currentUrl = dataOnline + pageIndex + ".html";
                    } else currentUrl = dataOnline + pageIndex + ".html";
                    webView.loadUrl(currentUrl);
                    subTitleText.setText(String.format(Locale.getDefault(), "%s%s%s", pageIndex, "/", pageCount));
                    showRemarkPage();
                }
                break;
            }
            case R.id.previous: {
                if (pageIndex > 1) {
                    pauseAllMedia();
                    pageIndex--;
                    progressBar.setVisibility(View.VISIBLE);
                    getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
                    if (extension.contains("pdf") || extension.contains("doc") || extension.contains("docx") || extension.contains("ppt") || extension.contains("ppts") || extension.contains("pptx"))
                        currentUrl = "https://docs.google.com/gview?embedded=true&url=" + dataOnline + pageIndex + ".pdf";
                    else if (extension.contains("xls") || extension.contains("xlsx")) {
                        currentUrl = dataOnline + pageIndex + ".html";
                    } else currentUrl = dataOnline + pageIndex + ".html";
                    webView.loadUrl(currentUrl);
                    subTitleText.setText(String.format(Locale.getDefault(), "%s%s%s", pageIndex, "/", pageCount));
                    showRemarkPage();
                }
                break;
            }case R.id.videoRemarkLayout: {
                try {
                    pauseAllMedia();
                    Intent intent = new Intent();
                    intent.setClass(this, PreviewActivity.class);
                    intent.putExtra("type", "VIDEO");
                    intent.putExtra("data", remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remark"));
                    intent.putExtra("dataOnline", remarksJson.getJSONObject(String.valueOf(pageIndex)).getString("remark"));
                    intent.putExtra("dateTime", "");
                    intent.putExtra("uuid", "'");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Blocks screenshots and screen recording with FLAG_SECURE when the session disallows
     * screenshots, and colours the status bar on Lollipop and later.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.add_remrks);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }
        Retrofit retrofit = APIClient.createServerRetrofit(this);
        apiInterface = retrofit.create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the token and company id are stored as Base64 ciphertext plus IV and
            // decrypted under the aliases "accessToken" and "companyId". On older versions they
            // are stored as plain strings. A failure leaves them null and is only logged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                deCryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = deCryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
                byte[] companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                byte[] companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // Each field is copied only when its extra is present, so missing extras leave the fields
        // null and pageCount at 0.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("type"))
                type = getIntent().getStringExtra("type");
            if (intent.hasExtra("data"))
                data = getIntent().getStringExtra("data");
            if (intent.hasExtra("dataOnline"))
                dataOnline = getIntent().getStringExtra("dataOnline");
            if (intent.hasExtra("dateTime"))
                dateTime = getIntent().getStringExtra("dateTime");
            if (intent.hasExtra("uuid"))
                uuid = getIntent().getStringExtra("uuid");
            if (intent.hasExtra("title"))
                title = getIntent().getStringExtra("title");
            if (intent.hasExtra("noOfPages"))
                pageCount = getIntent().getIntExtra("noOfPages", 0);
            if (intent.hasExtra("extension"))
                extension = getIntent().getStringExtra("extension");

            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(getString(R.string.preview));
        }

        // Fall back to the online copy when the local file is missing
        File file = new File(data);
        if (!file.exists()) {
            data = dataOnline;
        }
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        remarkDateText = findViewById(R.id.remarkDate);
        subTitleText = findViewById(R.id.subTitle);
        touchImageView = findViewById(R.id.imageView);
        // Limits pinch zoom on the image to four times.
        touchImageView.setMaxZoom(4f);
        videoView = findViewById(R.id.videoView);
        webView = findViewById(R.id.webView);
        bottomCard = findViewById(R.id.bottom);
        textRemarkView = findViewById(R.id.textRemark);
        audioRemarkIcon = findViewById(R.id.audioRemark);
        audioRemarkSeekBar = findViewById(R.id.audioRemarkSeekBar);
        audioLayout = findViewById(R.id.audioLayout);
        videoRemarkView = findViewById(R.id.videoRemark);
        videoRemarkLayout = findViewById(R.id.videoRemarkLayout);
        playIcon = findViewById(R.id.playIcon);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        elapsedTimeText = findViewById(R.id.timer1);
        remainingTimeText = findViewById(R.id.timer2);
        audioSeekBar = findViewById(R.id.seek_bar);
        addRemarkButton = findViewById(R.id.addRemark);
        progressBar = findViewById(R.id.progress_bar);
        topLayout = findViewById(R.id.top);
        // The top layout is shown only for documents, which also take their title from the intent;
        // other types are titled with the generic preview string.
        if ("DOC".equalsIgnoreCase(type)) {
            topLayout.setVisibility(View.VISIBLE);
            setTitle(title);
        } else {
            topLayout.setVisibility(View.GONE);
            setTitle(R.string.preview);
        }
        videoView.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        videoRemarkLayout.setOnClickListener(this);

        // The dialog cannot be cancelled by the user and is shown while the remark request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.txt_please_wait));
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Post and mark-as-seen are hidden, leaving full screen and home as the actions handled
        // here.
        getMenuInflater().inflate(R.menu.document_preview, menu);
        menu.findItem(R.id.post).setVisible(false);
        menu.findItem(R.id.markAsSeen).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Dismisses a dialog still showing when the activity is destroyed, so it does not
            // outlive its window.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @EverythingIsNonNull
    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
        // Dismisses the dialog and logs the failure; remarksJson and the shown remark stay as they
        // were.
        if (progressDialog.isShowing() && !isDestroyed() && !isFinishing())
            progressDialog.dismiss();
        Util.printLog(TAG, "Exception : " + t.getMessage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Documents open in FullScreen with the page base, current page, page count and
            // "title.extension" as the name. Other types reopen in PreviewActivity with the same
            // type and the resolved data path, passed as both data and dataOnline.
            case R.id.fullScreen: {
                pauseAllMedia();
                Intent intent = new Intent();
                if ("DOC".equalsIgnoreCase(type)) {
                    intent.setClass(this, FullScreen.class);
                    intent.putExtra("baseURL", dataOnline);
                    intent.putExtra("count", pageIndex);
                    intent.putExtra("noOfPages", pageCount);
                    intent.putExtra("documentName", title + "." + extension);
                } else {
                    intent.setClass(this, PreviewActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("data", data);
                    intent.putExtra("dataOnline", data);
                    intent.putExtra("dateTime", dateTime);
                    intent.putExtra("uuid", uuid);
                }
                startActivity(intent);
                break;
            }
            case android.R.id.home: {
                // Home behaves like back, including the slide-down animation.
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @EverythingIsNonNull
    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
        // Dispatches on the HTTP status of the remark request. 200 sends the body to
        // handleRemarkResponse, 401 hands the error body to Util.logout, and 406 hands it to
        // Util.updatePrivacyPolicy. 412 and 500 show the body's "message". Any other code sends
        // the error body through handleRemarkResponse. Each body is read once with string(), and
        // read errors end in the IOException catch.
        if (progressDialog.isShowing() && !isDestroyed() && !isFinishing())
            progressDialog.dismiss();
        try {
            switch (response.code()) {
                case 200: {
                    if (response.body() != null) {
                        handleRemarkResponse(response.body().string(), response.code(), requestMode);
                    }
                    break;
                }
                case 401: {
                    if (response.errorBody() != null)
                        Util.logout(this, response.errorBody().string());
                    break;
                }
                case 406: {
                    if (response.errorBody() != null)
                        Util.updatePrivacyPolicy(this, response.errorBody().string());
                    break;
                }
                case 412:
                case 500: {
                    progressDialog.dismiss();
                    try {
                        if (response.errorBody() != null) {
                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                            Util.displayMessage(jsonObject.getString("message"), this);
                        }
                    } catch (Exception ex) {
                        Util.printLog(TAG, "Exception : " + ex.getMessage());
                    }
                    break;
                }
                default: {
                    if (response.errorBody() != null)
                        handleRemarkResponse(response.errorBody().string(), response.code(), requestMode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered as not exported, so only broadcasts from this app reach the receiver; the
        // registration is paired with the unregister in onStop.
        ContextCompat.registerReceiver(this, systemBroadcastReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // Reloading on each start rebuilds the released audio player and refreshes remarks after
        // returning from full screen or another screen.
        loadPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses media and releases both players, setting them to null so the guards in pauseMedia
        // and pauseAllMedia skip them until loadPreview builds new ones.
        pauseAllMedia();

        if (remarkAudioPlayer != null) {
            remarkAudioPlayer.release();
            remarkAudioPlayer = null;
        }
        if (previewAudioPlayer != null) {
            previewAudioPlayer.release();
            previewAudioPlayer = null;
        }
        if (systemBroadcastReceiver != null)
            unregisterReceiver(systemBroadcastReceiver);
    }

    /**
     * Clears the spinner and the touch block after every page load, including pages opened by next
     * and previous. URL loading falls back to the default WebViewClient behaviour, which keeps
     * links inside this WebView.
     */
    class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
