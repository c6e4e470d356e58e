/*
 * Shows the remarks attached to a doubt: a text note, an audio clip with a play button and seek
 * bar, a video, and an image read from a local file or downloaded. onCreate reads the session
 * token and keeps the "dataOnline" JSON extra. Each onStart parses that JSON and hands each
 * present remark to showTextRemark, playAudio or showVideoRemark, or starts an image download
 * whose result returns through downloadImageCallBack. The audio player, its progress timer and
 * audioPosition are shared by the tap, completion and seek listeners, and onStop pauses and
 * releases them. While started, a receiver also reacts to dashboard broadcasts about new leads,
 * incoming video calls and archived teams.
 */
package com.beltara.activities;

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
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DoubtPreview extends AppCompatActivity implements View.OnClickListener, ConnectionUtil.DownloadImage.DownloadImageCallBack {
    /**
     * Raw JSON string from the "dataOnline" extra, parsed again on every onStart rather than once
     * in onCreate.
     */
    private String onlineData;
    /**
     * Written on each image load, and in both paths they end up holding the screen size in dp
     * reported by Util.
     */
    private int imageWidth, imageHeight;

    private APIInterface apiInterface;
    private SessionManager sessionManager;
    /**
     * Decryption inputs for the stored session values; they are filled only on API levels above
     * 22, where the stored values are Base64 ciphertext with a separate IV.
     */
    private DeCryptor decryptor;
    private byte[] accessTokenIV;
    private byte[] accessTokenBytes;
    private byte[] companyIdIV;
    private byte[] companyIdBytes;
    /**
     * The parsed doubt JSON, kept so onClick can read the video location later; it stays null
     * until onStart parses the extra successfully.
     */
    public JSONObject remarks;

    // Text Remark
    private CardView textRemarkCard;
    private TextView textDate, audioDate, videoDate,textRemark;
    // Audio Remark
    private CardView audioRemarkCard;
    private ImageView audioRemark;
    SeekBar audioSeekBar;
    /**
     * Playback position in ms, kept by hand: the timer adds 100 every 100 ms, a pause reads the
     * player's real position, and a seek or completion overwrites it.
     */
    int audioPosition;
    private int audioDuration;
    /**
     * True while the user drags the seek bar, so the timer stops moving the thumb under their
     * finger until the drag ends.
     */
    boolean isSeekTracking;


    // Video Remark
    private CardView videoRemarkCard;
    private VideoView videoRemark;
    private ImageView doubtImage;

    private ProgressBar progressBar;
    private MediaPlayer mediaPlayer;
    /**
     * A new Timer is made on each resume tap and cancelled on pause, completion and pauseMedia,
     * because a cancelled Timer cannot be scheduled again.
     */
    private Timer progressTimer;
    private boolean isDialogEnabled = true;

    /**
     * Handles broadcasts on the DASHBOARD_ACTIVITY action, registered in onStart as not exported,
     * and branches on the "type" extra compared without case; any other type is ignored.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // Keeps a second lead notification from stacking another dialog. View and Cancel
                // both set the flag back to true.
                if (isDialogEnabled) {
                    isDialogEnabled = false;
                    new AlertDialog.Builder(DoubtPreview.this, R.style.AlertDialogTheme)
                            .setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) -> {
                                isDialogEnabled = true;
                                startActivity(new Intent(DoubtPreview.this, LeadInvitationActivity.class));
                            })
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                isDialogEnabled = true;
                                dialog.dismiss();
                            })
                            .setCancelable(false)
                            .show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // The call extras are forwarded unchanged to IncomingCallActivity, with
                // notificationId fixed at 0; a missing isAdmin extra becomes false.
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");

                Intent incomingCall = new Intent(DoubtPreview.this, IncomingCallActivity.class);
                incomingCall.putExtra("accessToken", accessToken);
                incomingCall.putExtra("room", room);
                incomingCall.putExtra("groupName", groupName);
                incomingCall.putExtra("notificationId", 0);
                incomingCall.putExtra("groupId", groupId);
                incomingCall.putExtra("isAdmin", isAdmin);
                incomingCall.putExtra("senderUserName", senderUserName);
                incomingCall.putExtra("callId", callId);
                startActivity(incomingCall);
            } else if ("TEAM_ARCHIVED".equalsIgnoreCase(intent.getStringExtra("type"))) {
                // This dialog can only be closed with OK, and OK logs out of the company named in
                // the broadcast rather than one read from the session.
                new AlertDialog.Builder(DoubtPreview.this, R.style.AlertDialogTheme)
                        .setTitle(R.string.your_team_confirm_msg)
                        .setPositiveButton(getString(R.string.ok), (dialog, i) -> {
                            String companyId = intent.getStringExtra("companyId");
                            logout(companyId);
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    };
    /**
     * Bearer token decrypted in onCreate; it stays null if reading or decrypting the session
     * values failed.
     */
    private String accessToken = null;

    /**
     * Sends the logout request for the given company and, on success, clears the session and
     * restarts the app at the phone number screen.
     */
    private void logout(String companyForLogout) {
        try {
            if (!ConnectionUtil.isNetworkAvailable(DoubtPreview.this))
                Util.displayMessage(getString(R.string.no_internet_connection), DoubtPreview.this);
            else {

                // The request carries an empty JSON body; the company and the token travel as
                // separate arguments of logoutUser.
                RequestBody logoutBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), "");
                Call<ResponseBody> logoutCall = apiInterface.logoutUser(companyForLogout, logoutBody, "Bearer " + accessToken);
                logoutCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
                        // Only a successful response with a body ends the session; a successful
                        // response without a body leaves the screen as it is.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                Util.clearSessionData(DoubtPreview.this);
                                Intent i = new Intent(DoubtPreview.this, PhoneNumberKT.class);
                                i.putExtra("mComing", "logout");
                                // CLEAR_TASK with NEW_TASK drops every activity in the task, so
                                // Back cannot return here once the user is logged out.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                finish();
                                overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                            }
                        } else {
                            Util.displayMessage(getString(R.string.something_went_wrong), DoubtPreview.this);
                        }
                    }

                    // A failed request shows a message and leaves the session in place.
                    @Override
                    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
                        Util.displayMessage(getString(R.string.something_went_wrong), DoubtPreview.this);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays the given path or URL in the VideoView with a MediaController anchored to it; the
     * listeners set here end the loading state that showVideoRemark begins.
     */
    private void playVideo(String videoPath) {
        Uri vidURI = Uri.parse(videoPath);
        MediaController mVideoController = new MediaController(DoubtPreview.this);
        mVideoController.setAnchorView(videoRemark);
        videoRemark.setVideoURI(vidURI);
        videoRemark.setMediaController(mVideoController);
        videoRemark.start();
        // When the video is ready, hide the spinner and lift the touch block set in
        // showVideoRemark. Until then, or until the error listener below, the whole window ignores
        // touches.
        videoRemark.setOnPreparedListener(mediaPlayer -> {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            videoRemark.requestFocus();
            mVideoController.show();
        });
        // A source that fails to load or prepare lifts the block too; returning false keeps the
        // VideoView's own error message.
        videoRemark.setOnErrorListener((mediaPlayer, what, extra) -> {
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            return false;
        });
    }

    /**
     * Builds the audio player from a JSON string with "date" and "location" keys and wires the
     * play button, the completion handler and the seek bar around the shared audioPosition.
     */
    private void playAudio(String audioDetails) {
        try {
            audioRemarkCard.setVisibility(View.VISIBLE);
            audioDate.setVisibility(View.VISIBLE);

            JSONObject jsonObject = new JSONObject(audioDetails);
            audioDate.setText(jsonObject.getString("date"));

            try {
                mediaPlayer = new MediaPlayer();

               // Only http and https locations set the music stream type; any other location goes
               // straight to setDataSource.
               if(jsonObject.getString("location").startsWith("https://") || jsonObject.getString("location").startsWith("http://") ){
                   mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
               }
                mediaPlayer.setDataSource(jsonObject.getString("location"));
                // Prepared asynchronously, so a remote source does not block the screen. Its
                // errors are ignored, so the listeners below are still attached.
                mediaPlayer.setOnErrorListener((mp, what, extra) -> true);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starting and at once pausing leaves the player prepared and paused at the beginning,
            // and the seek bar's maximum becomes the clip length in ms.
            mediaPlayer.setOnPreparedListener(mp -> {
                audioDuration = mediaPlayer.getDuration();
                audioSeekBar.setMax(audioDuration);
                mediaPlayer.start();
                mediaPlayer.pause();
            });


            // Each tap toggles playback: pausing saves the player's real position, and resuming
            // seeks there and restarts the progress timer.
            audioRemark.setOnClickListener(view -> {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    progressTimer.cancel();
                    audioPosition = mediaPlayer.getCurrentPosition();
                } else {
                    mediaPlayer.seekTo(audioPosition);
                    // The bar is reset, then the timer's first tick, which has no delay, moves it
                    // to audioPosition plus 100; resuming at 2500 ms shows 2600 at once and 3600
                    // one second later.
                    audioSeekBar.setProgress(0);
                    audioSeekBar.setMax(audioDuration);
                    mediaPlayer.start();
                    progressTimer = new Timer();
                    progressTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!isSeekTracking) {
                                audioPosition = audioPosition + 100;
                                audioSeekBar.setProgress(audioPosition);
                            }
                        }
                    }, 0, 100);


                }
            });

            // At the end of the clip the position goes back to 0, so the next tap plays from the
            // start.
            mediaPlayer.setOnCompletionListener(mp -> {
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
                    isSeekTracking = true;
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    try {
                        // The dropped thumb's value becomes the new position, and the timer keeps
                        // counting from there once isSeekTracking is cleared.
                        audioPosition = seekBar.getProgress();
                        mediaPlayer.seekTo(audioPosition);
                        isSeekTracking = false;
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the text card from a JSON string with "text" and "date" keys; invalid JSON throws
     * before the card is shown, but a missing key throws after it is already visible.
     */
    private void showTextRemark(String textDetails) {
        try {
            JSONObject jsonObject = new JSONObject(textDetails);
            textRemarkCard.setVisibility(View.VISIBLE);
            textDate.setVisibility(View.VISIBLE);

            textRemark.setText(jsonObject.getString("text"));
            textDate.setText(jsonObject.getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the video card, its date and the video from a JSON string with "date" and "location"
     * keys, and starts playback through playVideo.
     */
    private void showVideoRemark(String videoDetails) {
        try {

            progressBar.setVisibility(View.VISIBLE);
            // Blocks every touch on the window until the video is prepared or fails; playVideo's
            // listeners or the catch below clear it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            videoRemarkCard.setVisibility(View.VISIBLE);
            videoDate.setVisibility(View.VISIBLE);
            videoRemark.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(videoDetails);
            videoDate.setText(jsonObject.getString("date"));
            playVideo(jsonObject.getString("location"));
        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Pauses whichever media is playing; it is called before leaving for the preview and from
     * onStop.
     */
    public void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // The player only plays after a tap on the audio icon, and that tap always creates
            // progressTimer, so a timer exists whenever this line runs.
            progressTimer.cancel();
        }
        if (videoRemark.isPlaying()) {
            videoRemark.pause();
        }
    }

    /**
     * Receives the downloaded image started in onStart and ends its loading state, hiding the
     * spinner and lifting the touch block; a null bitmap leaves the image view empty.
     */
    @Override
    public void downloadImageCallBack(Bitmap bitmap, int imageCode) {
        progressBar.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();

            if (imageWidth > 768) {
                imageWidth = 786;
            }
            if (imageHeight > 1024) {
                imageHeight = 1024;
            }

            // The fields end holding the screen size in dp, while the bitmap itself is shown as
            // downloaded.
            imageWidth = Util.getScreenWidthInDPs(DoubtPreview.this);
            imageHeight = Util.getScreenHeightInDPs(DoubtPreview.this);
            doubtImage.setImageBitmap(bitmap);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide-down animation replaces the default exit transition.
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    /**
     * A tap on the video area pauses local playback and opens the video location in
     * PreviewActivity; if remarks is null or has no videoRemark, the exception is caught and
     * nothing opens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.videoRemarkLayout) {
            try {
                pauseMedia();

                Intent intent = new Intent();
                intent.setClass(DoubtPreview.this, PreviewActivity.class);
                intent.putExtra("type", "VIDEO");
                intent.putExtra("data", remarks.getJSONObject("videoRemark").getString("location"));
                intent.putExtra("dataOnline", remarks.getJSONObject("videoRemark").getString("location"));
                intent.putExtra("dateTime", "");
                intent.putExtra("uuid", "'");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new SessionManager(this);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings whenever the
        // session disallows screenshots.
        if (!sessionManager.getScreenshotEnabled())
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.doubt_preview);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiInterface = APIClient.createServerRetrofit(this).create(APIInterface.class);
        new EnCryptor();

        try {
            // Above API 22 the token is Base64 ciphertext with its own IV and is decrypted under
            // the name "accessToken"; on older levels the stored string is used as is.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIV = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIV);

                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIV = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                decryptor.decryptData("companyId", companyIdBytes, companyIdIV);
            } else {
                accessToken = sessionManager.getAccessToken();
                sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }


        doubtImage = findViewById(R.id.doubtImage);
        progressBar = findViewById(R.id.progressBar);


        textRemark = findViewById(R.id.textRemark);
        textRemarkCard = findViewById(R.id.textRemarkCard);
        textDate = findViewById(R.id.textDate);

        audioRemarkCard = findViewById(R.id.audioRemarkCard);
        audioDate = findViewById(R.id.audioDate);

        videoRemarkCard = findViewById(R.id.videoRemarkCard);
        videoDate = findViewById(R.id.videoDate);

        audioRemark = findViewById(R.id.audioRemark);
        audioSeekBar = findViewById(R.id.audioRemarkSeekBar);

        RelativeLayout videoRemarkLayout = findViewById(R.id.videoRemarkLayout);
        videoRemark = findViewById(R.id.videoRemark);

        // The extra is only stored here, and onStart parses it.
        if (getIntent() != null) {
            if (getIntent().hasExtra("dataOnline"))
                onlineData = getIntent().getStringExtra("dataOnline");
        }

        // Only the video area has a click handler; onClick tells it apart by view id.
        videoRemarkLayout.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow behaves exactly like Back, animation included.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the receiver, then rebuilds every remark from onlineData, so returning from the
     * preview recreates the audio player that onStop released.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("DASHBOARD_ACTIVITY");
        ContextCompat.registerReceiver(this, notificationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // If the extra is absent or is not valid JSON, the parse throws, the catch swallows it,
        // and no remark is filled in.
        try {
            // Online
            JSONObject doubtInfo = new JSONObject(onlineData);
            remarks = doubtInfo;

            // Text Remark Online
            if (doubtInfo.has("textRemark"))
                showTextRemark(doubtInfo.getString("textRemark"));

            // Audio Remark Online
            if (doubtInfo.has("audioRemark"))
                playAudio(doubtInfo.getString("audioRemark"));


            // Video Remark Online
            if (doubtInfo.has("videoRemark"))
                showVideoRemark(doubtInfo.getString("videoRemark"));


            // Image Remark Offline
            if (doubtInfo.has("doubtImageOffline") && new File(doubtInfo.getString("doubtImageOffline")).exists()) {
                // A local file takes precedence; the online branch runs only when that key is
                // absent or the file no longer exists.
                Bitmap bMap = BitmapFactory.decodeFile(doubtInfo.getString("doubtImageOffline"));
                imageWidth = bMap.getWidth();
                imageHeight = bMap.getHeight();

                if (imageWidth > 768) {
                    imageWidth = 786;
                }
                if (imageHeight > 1024) {
                    imageHeight = 1024;
                }

                imageWidth = Util.getScreenWidthInDPs(DoubtPreview.this);
                imageHeight = Util.getScreenHeightInDPs(DoubtPreview.this);
                doubtImage.setImageBitmap(bMap);

            }

            // Image Remark Online
            else if (doubtInfo.has("doubtImageOnline")) {
                // Without a network only a toast is shown, so no spinner appears and touches stay
                // enabled.
                if (!ConnectionUtil.isNetworkAvailable(DoubtPreview.this))
                    Util.displayMessageToast(getString(R.string.no_internet_connection), DoubtPreview.this);
                else {
                    progressBar.setVisibility(View.VISIBLE);
                    // Touches stay blocked until downloadImageCallBack clears them, and 10 is the
                    // image code the download hands back to that callback.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

                    ConnectionUtil.DownloadImage downloadImage = new ConnectionUtil.DownloadImage(DoubtPreview.this,
                            DoubtPreview.this, doubtInfo.getString("doubtImageOnline"), 10);
                    downloadImage.execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the receiver, then pauses and releases the audio player; the released player is
     * replaced by a new one when onStart calls playAudio again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (notificationReceiver != null)
            unregisterReceiver(notificationReceiver);
        pauseMedia();
        if (mediaPlayer != null)
            mediaPlayer.release();
    }
}
