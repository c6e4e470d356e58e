/*
 * Records a voice clip from the microphone into a 3GP file in app-private storage, lets the user
 * play it back, and returns the file's path to the calling screen. A tap on the record button
 * passes a runtime permission check, then toggleRecording starts or stops the MediaRecorder, a
 * one-second Timer and a blinking counter. The play text drives a MediaPlayer over the last
 * finished file. The flags isRecording, hasRecording and isPlaying are shared by these paths and
 * decide which taps take effect. While the screen is visible, two receivers react to phone calls,
 * which discard an active recording, and to app broadcasts, which open a lead dialog or an
 * incoming video call.
 */
package com.beltara.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.application.App;
import com.beltara.interfaces.AppPermissionCallback;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.Constants;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles clicks for both the record button and the play text through one onClick switch, so both
 * views register this activity as their listener in onCreate.
 */
public class AudioRecorderActivity extends AppCompatActivity implements View.OnClickListener {

    //region Field Declaration
    private TextView timerText, pressRecordText, recordHintText, playAudioText;
    private ImageView recordButton;
    private MediaRecorder mediaRecorder;
    private MediaPlayer mediaPlayer;
    /**
     * isRecording is true only between a recorder start and stop. hasRecording is true only after
     * a recording has been stopped, and it gates both Send and playback. isPlaying tracks whether
     * the player is running rather than paused.
     */
    private boolean isRecording = false, hasRecording = false, isPlaying = false;
    /**
     * Millisecond offset saved when playback is paused, used by seekTo on resume. It is reset to 0
     * when playback completes.
     */
    private int playbackPosition = 0;
    private Timer timer;
    /**
     * Elapsed recording time, advanced once per timer tick on the main thread and reset to zero at
     * each new recording.
     */
    private int hours, minutes, seconds;
    private Handler handler;
    private AppPermissionsRunTime permissionHelper;
    private ArrayList<AppPermissionsRunTime.Permission> permissions;
    private File audioFile;
    private SessionManager sessionManager;
    private DeCryptor deCryptor;
    /**
     * Base64-decoded ciphertext and IV of the stored company id, used only on API 23 and above.
     */
    private byte[] companyIdBytes, companyIdIv;
    /**
     * Company id, used as the last folder of the recordings directory. It stays empty when
     * decryption throws.
     */
    private String companyId = "";
    private PhoneStateListener callStateListener;
    /**
     * The first PHONE_STATE broadcast while visible adds a call-state listener, removed in onDestroy.
     * If a call is answered during recording, the partial file is deleted and the screen closes
     * without returning a result.
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (callStateListener != null) {
                // Only one listener is ever attached per instance, so repeated PHONE_STATE
                // broadcasts do not stack listeners.
                return;
            }
            telephony.listen(callStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {

                    // Discard the recording when a call is picked up
                    if (state == TelephonyManager.CALL_STATE_OFFHOOK && isRecording) {

                        try
                        {
                            audioFile.delete();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        // Nulling the recorder and clearing isRecording keeps onDestroy from
                        // stopping or releasing it a second time.
                        mediaRecorder = null;
                        isRecording = false;
                        finish();
                        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                    }
                }
            }, PhoneStateListener.LISTEN_CALL_STATE);
        }
    };
    /**
     * Cleared on the first lead notification and never set again, so at most one lead dialog
     * appears per activity instance.
     */
    private boolean leadDialogPending = true;
    /**
     * Listens for the app's DASHBOARD_ACTIVITY broadcast. The "type" extra, compared without
     * regard to case, picks between a new-lead dialog and forwarding an incoming video call.
     */
    BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Intent intent1;
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    // The dialog cannot be cancelled by tapping outside it, so the user must
                    // choose View, which opens LeadInvitationActivity, or Cancel.
                    new AlertDialog.Builder(AudioRecorderActivity.this, R.style.AlertDialogTheme).setTitle(R.string.new_lead_assigned).setPositiveButton(getString(R.string.view), (dialog, which1) -> {

                        startActivity(new Intent(AudioRecorderActivity.this, LeadInvitationActivity.class));

                    }).setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.dismiss()).setCancelable(false).show();


                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {

                String accountToken, room, groupName, groupId, userName, callId;
                boolean isAdmin;
                accountToken = intent.getStringExtra("accessToken");
                room = intent.getStringExtra("room");
                groupName = intent.getStringExtra("groupName");
                groupId = intent.getStringExtra("groupId");
                isAdmin = intent.getBooleanExtra("isAdmin", false);
                userName = intent.getStringExtra("senderUserName");
                callId = intent.getStringExtra("callId");
                // Copies the call extras one by one into the intent for IncomingCallActivity and
                // adds a fixed notificationId of 0.
                intent1 = new Intent(AudioRecorderActivity.this, IncomingCallActivity.class);
                intent1.putExtra("accessToken", accountToken);
                intent1.putExtra("room", room);
                intent1.putExtra("groupName", groupName);
                intent1.putExtra("notificationId", 0);
                intent1.putExtra("groupId", groupId);
                intent1.putExtra("isAdmin", isAdmin);
                intent1.putExtra("senderUserName", userName);
                intent1.putExtra("callId", callId);
                startActivity(intent1);
            }

        }
    };
    //endregion

    //region onCreate
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        // FLAG_SECURE is set before setContentView and stops screenshots and screen recording of
        // this window while the screenshot setting is off.
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.audio_recorder_activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorSecondary));
        }


        try
        {
            // On API 23 and above the session stores the company id as Base64 ciphertext plus IV,
            // decrypted under the alias "companyId". Below that, the stored value is used
            // directly. Any exception is logged and leaves companyId at its default.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                deCryptor = new DeCryptor();
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(),Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(),Base64.DEFAULT);
                companyId = deCryptor.decryptData("companyId",companyIdBytes,companyIdIv);
            }
            else
            {
                companyId = sessionManager.getCompanyId();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        permissionHelper = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();

        timerText = findViewById(R.id.timer);
        pressRecordText = findViewById(R.id.press_record);
        recordHintText = findViewById(R.id.press_record1);
        playAudioText = findViewById(R.id.play_audio);
        recordButton = findViewById(R.id.record_button);
        // The Handler is created on the main thread, so the timer's background task can post UI
        // updates through it.
        handler = new Handler();
        recordButton.setOnClickListener(this);
        playAudioText.setOnClickListener(this);
    }

    //endregion

    //region onCreateOptionsMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.audio, menu);
        // An "embed" extra only renames the Send menu item. The result returned on Send is the
        // same either way.
        if (getIntent() != null && getIntent().hasExtra("embed")) {
            menu.findItem(R.id.send).setTitle(getString(R.string.txt_embeded));
        }
        return super.onCreateOptionsMenu(menu);
    }

    //endregion

    //region onOptionsItemSelected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.send:

                // Send is ignored until a recording has been stopped. It then frees any player and
                // returns the absolute file path under the "url" extra with RESULT_OK.
                if (hasRecording) {

                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("url", audioFile.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);

                }
                break;
        }
        // Returns true for every item, so the menu event is always treated as handled here.
        return true;
    }

    //endregion

    //region onBackPressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Playback is stopped and released when leaving by Back or the home arrow, which calls
        // this method.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }
    //endregion

    //region onClick
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_button:
                // On API below 23, permissions are granted at install, so recording starts
                // directly. Otherwise, when getPermission returns false, toggleRecording is reached later
                // through onRequestPermissionsResult.
                permissions.add(AppPermissionsRunTime.Permission.RECORD_AUDIO);
                permissions.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
                permissions.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // getPermission returning true means all three permissions are already
                    // granted, so recording toggles at once.
                    if (permissionHelper.getPermission(permissions, this)) {
                        toggleRecording();
                    }
                } else {
                    toggleRecording();
                }
                break;

            case R.id.play_audio:

                // Taps on the play text do nothing until a finished recording exists.
                if (hasRecording) {
                    try {
                        // With no player, the first tap builds one over the current file and plays
                        // from the start. prepare runs synchronously, so start can follow it
                        // directly.
                        if (mediaPlayer == null) {

                            isPlaying = true;
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setDataSource(audioFile.getAbsolutePath());
                            // On completion the position resets to zero and the player is freed,
                            // so the next tap builds a fresh player and plays from the beginning.
                            mediaPlayer.setOnCompletionListener(mediaPlayer1 -> {

                                playbackPosition = 0;
                                isPlaying = false;
                                playAudioText.setText(getString(R.string.play_the_audio));
                                mediaPlayer.release();
                                mediaPlayer = null;
                            });
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            playAudioText.setText(getString(R.string.pause_the_audio));
                        } else {

                            // With an existing player, taps alternate between resume, which seeks
                            // to the saved position, and pause, which stores the current position.
                            if (!isPlaying) {
                                mediaPlayer.seekTo(playbackPosition);
                                mediaPlayer.start();
                                playAudioText.setText(getString(R.string.pause_the_audio));
                                isPlaying = true;
                            } else {
                                mediaPlayer.pause();
                                playAudioText.setText(getString(R.string.resume_the_audio));
                                playbackPosition = mediaPlayer.getCurrentPosition();
                                isPlaying = false;

                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                break;
        }

    }

    //endregion

    //region PermissionCheck
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        // Worked case: results GRANTED, DENIED, GRANTED. At index 1, if a rationale may be shown,
        // the deny alert appears and the loop breaks, so nothing starts. If no rationale may be
        // shown, the settings alert appears and the loop continues, ending with result true but
        // anyDenied true, so recording still does not start. An empty results array leaves result
        // false.
        if (requestCode == Constants.REQUEST_CODE) {

            // result holds the outcome of the last permission examined, and anyDenied records
            // whether any was refused. The loop stops early after showing a deny explanation.
            boolean result = false;
            boolean anyDenied = false;
            for (int i = 0; i < permissions.length; i++) {

                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    result = true;

                }
                else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    result = false;
                    anyDenied = true;

                    if (!shouldShowRequestPermissionRationale(permission)) {
                        permissionHelper.showSettingAlert(this);

                    }
                    else
                    {
                        if (permission.equals(Manifest.permission.RECORD_AUDIO) || permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            permissionHelper.showDenyMessageAlert(permission, this, false, new AppPermissionCallback() {
                                @Override
                                public void onAccept() {
                                    // Uses the activity's own permission list, not the method
                                    // parameter of the same name, to ask again after the user
                                    // accepts the explanation.
                                    permissionHelper.getPermission(AudioRecorderActivity.this.permissions, AudioRecorderActivity.this);
                                }

                                @Override
                                public void onReject() {

                                }
                            });

                            break;
                        }
                    }
                }
            }
            if (result && !anyDenied) {
                toggleRecording();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
    //endregion

    @Override
    protected void onStart() {
        super.onStart();
        // Receivers are registered only while the activity is visible and are removed in onStop.
        // The app-internal receiver is registered as not exported.
        registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        ContextCompat.registerReceiver(this, systemReceiver, new IntentFilter("DASHBOARD_ACTIVITY"), ContextCompat.RECEIVER_NOT_EXPORTED);

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(phoneStateReceiver);
        if (systemReceiver != null)
            unregisterReceiver(systemReceiver);
    }

    @Override
    protected void onDestroy() {
        // The call-state listener outlives onStop, so it is detached here with LISTEN_NONE.
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        if (mediaRecorder != null) {
            try {
                // stop is called only while recording, and any exception from it is caught so that
                // release still runs and frees the recorder.
                if (isRecording) {
                    mediaRecorder.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    //region toggleRecording
    public void toggleRecording() {

        try {

            // Allow file:// URIs on Android N and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The method is looked up by reflection. Any failure here goes to the outer catch,
                // which only logs, and the rest of the toggle is skipped.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }
            try {

                // A new recorder and a new file are made only when none exists, which is the case
                // at the first tap and after each stop.
                if (mediaRecorder == null) {

                    File directory = new File(getFilesDir(), "ralleria/audios/" + companyId);
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    try {

                        // The name is the current time in milliseconds, followed by digits that
                        // createTempFile adds to keep it unique, with a .3gp suffix. If creation
                        // throws, audioFile keeps its previous value.
                        audioFile = File.createTempFile(new Date().getTime() + "", ".3gp", directory);
                    } catch (IOException e) {

                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The source, output format, encoder and output file are set in the order
                    // MediaRecorder requires before prepare. If audioFile is null, setOutputFile
                    // throws and the inner catch releases this recorder.
                    mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
                }

                if (!isRecording) {


                    // Any running playback is stopped and freed before the microphone recording
                    // begins.
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    // Fades the counter from opaque to clear over 500 ms and back, forever, giving
                    // one blink per second while recording.
                    Animation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(500);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setRepeatMode(Animation.REVERSE);
                    timerText.startAnimation(anim);

                    // prepare must come before start. If either throws, the inner catch releases
                    // the recorder because isRecording is still false.
                    mediaRecorder.prepare();
                    mediaRecorder.start();

                    recordButton.setImageResource(R.mipmap.ic_stop_icon);
                    playAudioText.setVisibility(View.GONE);
                    recordHintText.setVisibility(View.VISIBLE);
                    pressRecordText.setVisibility(View.GONE);

                    recordHintText.setTypeface(((App) getApplicationContext()).fontProximaRegular);
                    isRecording = true;
                    // hasRecording is cleared so Send and playback are ignored until this
                    // recording is stopped.
                    hasRecording = false;
                    timer = new Timer();
                    hours = minutes = seconds = 0;

                    // Starts with no delay and repeats every 1000 ms. The task runs on the Timer's
                    // thread and posts each update to the main thread.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(() -> {

                                String minute, second;
                                // Shows the count before incrementing it, so the first tick reads
                                // 00:00. After the 60th tick, seconds reaches 60 and rolls to
                                // minutes, and the next tick reads 01:00. Minutes roll into hours
                                // the same way at 60.
                                minute = minutes < 10 ? "0" + minutes : "" + minutes;
                                second = seconds < 10 ? "0" + seconds : "" + seconds;
                                timerText.setText(String.format(Locale.getDefault(), "%s%s%s", minute, ":", second));
                                seconds++;

                                if (seconds == 60) {
                                    minutes++;
                                    seconds = 0;
                                }

                                if (minutes == 60) {
                                    hours++;
                                    minutes = 0;
                                }

                            });
                        }
                    }, 0, 1000);

                } else {

                    // stop must come before release. The recorder is nulled so the next toggleRecording builds
                    // a new one.
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;

                    timerText.clearAnimation();
                    isRecording = false;
                    // Stops the blinking and the per-second updates. The counter keeps showing the
                    // last elapsed time.
                    timerText.setEnabled(false);
                    timer.cancel();
                    hasRecording = true;
                    recordButton.setImageResource(R.mipmap.audio);
                    pressRecordText.setVisibility(View.VISIBLE);
                    recordHintText.setVisibility(View.GONE);
                    playAudioText.setVisibility(View.VISIBLE);
                    playAudioText.setTypeface(((App) getApplicationContext()).fontProximaSemibold);
                    pressRecordText.setTypeface(((App) getApplicationContext()).fontProximaRegular);

                    // A paused player from an earlier take is released, so the next play tap loads
                    // the new file from the start.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    playAudioText.setText(getString(R.string.play_the_audio));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (!isRecording && mediaRecorder != null) {
                    mediaRecorder.release();
                    mediaRecorder = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    //endregion
}
