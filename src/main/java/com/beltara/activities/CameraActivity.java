/*
 * Records a video with the legacy Camera and MediaRecorder APIs and returns the file's path to the
 * caller. onStart registers the phone-state and notification receivers and, once CAMERA and
 * RECORD_AUDIO are granted, setupCamera opens the back camera into a CameraPreview surface and
 * wires the flip and capture buttons. Capture toggles recording: prepareRecorder hands the
 * unlocked camera to a MediaRecorder writing an MP4 under the app's files directory for the
 * company, and a Timer drives the on-screen clock. Stopping switches to a VideoView preview, where
 * Accept returns the path in the "url" extra with RESULT_OK and Cancel reopens the camera. A pause
 * other than for a permission dialog, an off-hook call or refused permissions close the screen.
 */
package com.beltara.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.utils.AppPermissionsRunTime;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends Activity {
    private Timer timer;
    private Handler handler;
    /**
     * Set by phoneStateReceiver on each phone-state broadcast so the previous listener can be
     * detached first, and cleared in onStop after detaching it.
     */
    private PhoneStateListener callStateListener;
    private byte[] companyIdKey, companyIdIv;
    private DeCryptor decryptor;
    /**
     * Camera Variables
     **/
    Camera camera;
    /**
     * The preview now inside cameraPreviewContainer; each flip and each setup after a permission
     * answer replaces it with one built for the newly opened camera.
     */
    private CameraPreview cameraPreview;
    /**
     * Non-null only between prepareRecorder and releaseRecorder; during that time the camera is
     * unlocked and in use by this recorder.
     */
    private MediaRecorder mediaRecorder;
    private ImageView captureButton, playVideoButton,flipButton,blinkingButton;
    private TextView timeView;
    private FrameLayout cameraPreviewContainer;
    private RelativeLayout cameraLayout, previewLayout;
    private VideoView videoView;
    /**
     * Camera States
     **/
    private boolean recording = false,frontCameraActive;
    /**
     * Left at the opened camera's index, or the camera count when none opened, after each flip loop.
     */
    private int cameraIndex = 0;
    /**
     * Elapsed time shown in timeView, advanced on the UI thread once a second while recording and
     * reset to zero by Cancel and by a failed stop.
     */
    private int minutes=0,hours=0,seconds=0;
    /**
     * Cleared by the first lead notification so this screen shows the new-lead dialog at most
     * once.
     */
    private boolean leadDialogPending=true;
    /**
     * Package-private so PhotoCallback can read it for its image directory; it also names the
     * video directory and stays empty if decryption fails.
     */
    String companyId="";

    /**
     * Temporary file
     **/
    private File outputFile = null;
    private AppPermissionsRunTime permissionHelper;
    /**
     * Starts with CAMERA and RECORD_AUDIO; every capture click appends the two storage permissions
     * again, so after two clicks it holds six entries and later checks include storage too.
     */
    private ArrayList<AppPermissionsRunTime.Permission> permissions;
    /**
     * True from a permission request until its answer; the request's dialog pauses the screen.
     */
    private boolean permissionAsked;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(this);
        if (!sessionManager.getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.camera);
        // Keeps the display on so a long recording is not cut by the screen timing out, since the
        // resulting pause would end the screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Created on the main thread, so the Runnables the Timer posts to it run on the UI thread,
        // where views may be changed.
        handler = new Handler();
        permissionHelper = AppPermissionsRunTime.getInstance();
        permissions = new ArrayList<>();
        permissions.add(AppPermissionsRunTime.Permission.CAMERA);
        permissions.add(AppPermissionsRunTime.Permission.RECORD_AUDIO);
        cameraPreviewContainer = findViewById(R.id.camera_preview);
        captureButton = findViewById(R.id.button_capture);
        blinkingButton = findViewById(R.id.blinkingButton);
        playVideoButton = findViewById(R.id.play_video);
        cameraLayout = findViewById(R.id.camera_layout);
        previewLayout = findViewById(R.id.preview_layout);
        TextView acceptButton = findViewById(R.id.accept);
        TextView cancelButton = findViewById(R.id.cancel);
        videoView = findViewById(R.id.video_view);
        timeView = findViewById(R.id.time);
        try {
            // Company id recovery as in CallLogActivity: decrypted from the Base64 key and IV on
            // API 23 and above, read directly below that; any failure leaves companyId empty.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                companyIdKey = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdKey, companyIdIv);
            }else{
                companyId = sessionManager.getCompanyId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList","AccessTokenEncryptor Line 153  : "+e.getMessage());
        }

        // Starting and then pausing at once leaves the recording loaded and paused at its start,
        // with the play icon offered until the user taps.
        videoView.setOnPreparedListener(mp -> {
            videoView.start();
            playVideoButton.setVisibility(View.VISIBLE);
            videoView.pause();
        });
        // Acts only on ACTION_UP so one tap toggles once; returning true consumes every touch
        // event on the view.
        videoView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playVideoButton.setVisibility(View.VISIBLE);
                } else {
                    videoView.start();
                    playVideoButton.setVisibility(View.GONE);
                }
            }
            return true;
        });
        // At the end the play icon reappears; a tap then calls start again through the touch
        // listener.
        videoView.setOnCompletionListener(mp ->playVideoButton.setVisibility(View.VISIBLE));
        /** Button Click Listeners **/
        cancelButton.setOnClickListener(view -> {
            // Returns from the preview to the camera: the clock is reset and the permission check
            // runs again, which sets up a new camera because the stop released the old one.
            previewLayout.setVisibility(View.GONE);
            cameraLayout.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            timeView.setText(getString(R.string._00_00_00));
            hours=0;
            minutes=0;
            seconds=0;
            ensurePermissionsThenSetup();
        });
        acceptButton.setOnClickListener(view -> {
            Intent returnIntent = new Intent();
            // outputFile is the file the recorder last wrote to; its absolute path is returned to
            // the caller under "url".
            returnIntent.putExtra("url", outputFile.getAbsolutePath());
            setResult(RESULT_OK, returnIntent);
            finish();
            // Called after finish so the slide-down exit animation replaces the default one.
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
        });

    }

    /**
     * Leaving the screen releases the recorder before the camera, because the recorder holds the
     * unlocked camera, and then ends the activity, so a recording never survives a pause. A pause
     * for a permission dialog keeps the activity; onRequestPermissionsResult sets the camera up
     * again.
     */
    protected void onPause() {
        super.onPause();
        releaseRecorder();
        releaseCamera();
        // timer is null until the first recording starts.
        if (timer != null) timer.cancel();
        if (permissionAsked) return;
        finish();
        this.overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
    }

    /**
     * The answer to a request of ensurePermissionsThenSetup or of the capture button. When the
     * dialog's pause released the camera, it is set up again in place of its old preview once every
     * permission is granted; refused, the screen closes as that pause used to close it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionAsked = false;
        if (camera != null) return;
        // An empty result array, as for a cancelled request, counts as refused; otherwise every
        // entry must be granted, so [GRANTED, DENIED] gives false and closes the screen.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            finish();
            overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
            return;
        }
        if (cameraPreview != null) cameraPreviewContainer.removeView(cameraPreview);
        setupCamera();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Gets the system PHONE_STATE broadcast; it is unregistered in onStop, so calls are
        // watched only while the screen is started.
        registerReceiver(phoneStateReceiver,new IntentFilter("android.intent.action.PHONE_STATE"));
        ContextCompat.registerReceiver(this, notificationReceiver, new IntentFilter("DASHBOARD_ACTIVITY"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs on every start, so the camera is opened again each time the screen becomes visible.
        ensurePermissionsThenSetup();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(phoneStateReceiver);
        // Detaching with LISTEN_NONE ends call-state callbacks that would otherwise keep arriving
        // after the screen stops.
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        if(notificationReceiver!=null) {
            unregisterReceiver(notificationReceiver);
        }
    }

    /**
     * Handle Phone State Changed
     */
    BroadcastReceiver phoneStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            final TelephonyManager tm  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any previously attached listener is detached before a new one is attached.
            if (callStateListener != null) tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            // The new listener is stored in callStateListener within the same expression, so the
            // next broadcast or onStop can detach it.
            tm.listen(callStateListener = new PhoneStateListener()
                      {
                          public void onCallStateChanged(int state, String incomingNumber){
                              // A call in progress
                              // deletes an unfinished recording and closes the screen whether or
                              // not it was recording.
                              if(state==TelephonyManager.CALL_STATE_OFFHOOK){
                                  if (recording) {
                                      try {
                                          outputFile.delete();
                                      } catch (Exception e) {
                                          e.printStackTrace();
                                      }
                                      releaseRecorder();
                                      releaseCamera();
                                      finish();
                                      overridePendingTransition(R.anim.stay_still, R.anim.slide_down_acvtivity);
                                  }
                              finish();
                              overridePendingTransition(R.anim.stay_still,R.anim.slide_down_acvtivity);
                              }
                            }
            },PhoneStateListener.LISTEN_CALL_STATE);
        }
    };

    /** Camera View **/
    public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
        private SurfaceHolder surfaceHolder;
        /**
         * Fixed at construction for the preview's whole life, so switching cameras means building
         * a new preview rather than updating this one.
         */
        private Camera camera;

        public CameraPreview(Context context, Camera camera) {
            super(context);
            this.camera = camera;
            surfaceHolder = getHolder();
            surfaceHolder.addCallback(this);
            // Only needed on old Android versions; later ones ignore this call and choose the
            // buffer type themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // No surface yet means there is nothing to restart.
            if (surfaceHolder.getSurface() == null) return;
            // Make any change here to the camera preview size or orientation
            try {
                // Any exception from stopping is only printed, so the restart below still runs.
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-Initialize camera here and then pass to surface
            try {
                // Rotates the preview 90 degrees clockwise for portrait display, matching the 90
                // degree hint prepareRecorder gives back-camera recordings.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Exception e) {
                Util.printLog("CAMERA", "Error starting camera preview: " + e.getMessage());
            }
        }
        public void surfaceCreated(SurfaceHolder holder) {
            // Catching Throwable also covers a null camera left by a failed openCamera, which then
            // only logs.
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Throwable t) {
                Util.printLog("CAMERA", "Error setting camera preview: " + t.getMessage());
            }
        }
        /**
         * Left empty; the camera is released by the activity's own methods, not when the surface
         * goes.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {}
    }

    /** Private Functions **/

    private void setupCamera() {
        // Without a back-facing camera nothing is opened, and the flip and capture buttons get no
        // listeners.
        if (hasCamera(this)) {
            // Camera.open() with no index opens the first back-facing camera and returns null if
            // there is none; openCamera also gives null when opening throws.
            camera = openCamera();
            cameraPreview = new CameraPreview(this, camera);
            cameraPreviewContainer.addView(cameraPreview);
            flipButton = findViewById(R.id.button_flip);
            flipButton.setOnClickListener(view -> {
                // Each tap toggles the wanted facing, tears down the current preview and camera,
                // then opens the first camera facing that way.
                frontCameraActive=!frontCameraActive;

                cameraPreview.surfaceDestroyed(cameraPreview.getHolder());
                cameraPreview.getHolder().removeCallback(cameraPreview);
                cameraPreview.destroyDrawingCache();
                cameraPreviewContainer.removeView(cameraPreview);
                camera.stopPreview();
                releaseCamera();
                try {
                    if(frontCameraActive){
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        int numberOfCameras= Camera.getNumberOfCameras();
                        // With two cameras, back at index 0 and front at index 1, a flip to the
                        // front checks index 0, skips it, opens index 1 and stops there.
                        for (cameraIndex = 0; cameraIndex < numberOfCameras; cameraIndex++) {
                            Camera.getCameraInfo(cameraIndex, cameraInfo);
                            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                try {
                                    camera = Camera.open(cameraIndex);
                                    cameraPreview= new CameraPreview(this, camera);
                                    cameraPreviewContainer.addView(cameraPreview);
                                    camera.setPreviewDisplay(cameraPreview.getHolder());
                                    camera.startPreview();
                                } catch (Exception e){
                                    e.printStackTrace();
                                    Util.printLog("Camera ","Camera failed to open: " + e.getLocalizedMessage());
                                }
                                // releaseCamera left camera null before the loop, so this breaks
                                // only after a successful open; a failed open moves on to the next
                                // camera of the same facing.
                                if (camera != null) break;
                            }
                        }
                    }else {
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        int numberOfCameras= Camera.getNumberOfCameras();
                        // The same scan as above, looking for a back-facing camera.
                        for (cameraIndex = 0; cameraIndex < numberOfCameras; cameraIndex++) {
                            Camera.getCameraInfo(cameraIndex, cameraInfo);
                            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                                try {
                                    camera = Camera.open(cameraIndex);
                                    cameraPreview= new CameraPreview(this, camera);
                                    cameraPreviewContainer.addView(cameraPreview);
                                    camera.setPreviewDisplay(cameraPreview.getHolder());
                                    camera.startPreview();
                                }catch (Exception e){
                                    e.printStackTrace();
                                    Util.printLog("Camera ","Camera failed to open: " + e.getLocalizedMessage());
                                }
                                if (camera != null) break;
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            });


            // The capture click first re-checks all permissions, now including storage; when the
            // check does not pass, permissionAsked marks a pending request so the dialog's pause
            // does not close the screen.
            captureButton.setOnClickListener(view -> {
                permissions.add(AppPermissionsRunTime.Permission.READ_EXTERNAL_STORAGE);
                permissions.add(AppPermissionsRunTime.Permission.WRITE_EXTERNAL_STORAGE);
                // Below API 23 permissions are granted at install, so recording starts without a
                // check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionHelper.getPermission(permissions, this)) {
                        toggleRecording();
                    } else {
                        permissionAsked = true;
                    }
                } else {
                    toggleRecording();
                }
            });
        }

    }

    private boolean prepareRecorder() {
        mediaRecorder = null;
        mediaRecorder = new MediaRecorder();
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can use it;
        // releaseRecorder locks it again.
        camera.unlock();

        mediaRecorder.setCamera(camera);
        // MediaRecorder needs this order: sources, then output format, then encoders and output
        // file, then prepare; reordering throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Each createOutputFile call makes a new temp file; the path set here comes from the
        // second call, which is also the one left in outputFile for the preview and the result.
        if (createOutputFile() != null) mediaRecorder.setOutputFile(createOutputFile().toString());
        // The recorder draws its preview onto the same surface the CameraPreview shows.
        mediaRecorder.setPreviewDisplay(cameraPreview.getHolder().getSurface());

        try {
            // The hint only tags the MP4 so players rotate it: 270 for the front camera and 90 for
            // the back, matching a portrait hold.
            if(frontCameraActive){
                mediaRecorder.setOrientationHint(270);
            }else {
                mediaRecorder.setOrientationHint(90);
            }
            mediaRecorder.prepare();
        } catch (IllegalStateException e) {
            Util.printLog("CAMERA","IllegalStateException preparing MediaRecorder: " + e.getMessage());
            // On failure the recorder is released, which also locks the camera again, and false
            // tells toggleRecording not to start.
            releaseRecorder();
            return false;
        } catch (IOException e) {
            Util.printLog("CAMERA","IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }

        return true;
    }

    private void releaseCamera() {
        // Does nothing once camera is null, so it may be called repeatedly, as onPause and the
        // flip do.
        if (camera != null) {
            /**Stop photo preview method use**/
            camera.stopPreview();
            // Clears the preview callback before release so no frame callback runs for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            // reset returns the recorder to its idle state before release frees it.
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            // Relocks the camera for this process after the recorder lets go, which needs camera
            // still open; callers therefore release the recorder before the camera.
            camera.lock();
        }
    }

    private boolean hasCamera(Context context) {
        // FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a
        // front camera fails this check.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Static helper; any exception from Camera.open is printed and turned into a null result.
     */
    public static Camera openCamera() {
        Camera c = null;
        try {
           //noinspection deprecation
            c = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    private File createOutputFile() {
        try {
            // Videos go under the app's internal files directory in ralleria/videos plus the
            // company id, created with any missing parents.
            File mediaStorageDir = new File(getFilesDir(), "ralleria/videos/"+companyId);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            // Create a media file name
            outputFile = File.createTempFile(new Date().getTime() + "", ".mp4", mediaStorageDir);
        }catch (Exception e){
            e.printStackTrace();
        }
        // On failure the previous outputFile is returned, which is null if no file was ever made.
        return outputFile;
    }

    /** Public Functions **/

    public void ensurePermissionsThenSetup() {
        // Shared by onStart and Cancel: sets the camera up at once when permissions are held,
        // otherwise records that a request is pending.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionHelper.getPermission(permissions, this)) {
                setupCamera();
            } else {
                permissionAsked = true;
            }
        } else {
            setupCamera();
        }
    }

    public void toggleRecording() {
        if (recording) {
            try {
                // stop throws a RuntimeException when the recorder captured no valid data, for
                // example when stopped right after starting. The rest of this block is then
                // skipped and the catch returns the screen to the idle state.
                mediaRecorder.stop();
                // The recorder goes first so the camera is relocked while still open; the preview
                // and camera are then torn down, and Cancel or a later start opens a fresh one.
                releaseRecorder();
                cameraPreview.surfaceDestroyed(cameraPreview.getHolder());
                cameraPreview.getHolder().removeCallback(cameraPreview);
                cameraPreview.destroyDrawingCache();
                cameraPreviewContainer.removeView(cameraPreview);
                camera.stopPreview();
                releaseCamera();
                flipButton.setVisibility(View.VISIBLE);
                captureButton.setImageResource(R.mipmap.ic_start_video);
                recording = false;
                blinkingButton.clearAnimation();
                timer.cancel();
                /**if the recording has been successful move on to the next screen */
                videoView.setVisibility(View.VISIBLE);
                cameraLayout.setVisibility(View.GONE);
                previewLayout.setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.fromFile(outputFile));
            } catch (RuntimeException stopException) {
                Util.printLog("camera activity", "Camera activity: 268: " + stopException.getMessage());
                // Only the recorder is released here; the camera and its preview stay open, so the
                // user can start another recording straight away.
                releaseRecorder();
                flipButton.setVisibility(View.VISIBLE);
                captureButton.setImageResource(R.mipmap.ic_start_video);
                recording = false;
                blinkingButton.clearAnimation();
                timer.cancel();
                timeView.setText(getString(R.string._00_00_00));
                hours=0;
                minutes=0;
                seconds=0;
            }
        } else {
            // prepareRecorder must succeed before start; otherwise the recorder is released and
            // the screen stays idle.
            if (prepareRecorder()) {
                mediaRecorder.start();
                flipButton.setVisibility(View.GONE);
                captureButton.setImageResource(R.mipmap.ic_stop_icon);
                recording = true;
                // Alpha fades from 1 to 0 over 500 ms and back over the next 500 ms, repeating
                // forever, so the button blinks once a second until cleared.
                Animation animation = new AlphaAnimation(1.0f, 0); // Change alpha from fully visible to invisible
                animation.setDuration(500); // duration - half a second
                animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
                animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
                animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

                blinkingButton.startAnimation(animation);
                // A new Timer for each recording; it ticks at once and then every 1000 ms on its
                // own thread until stop or onPause cancels it.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Work is posted to the main-thread Handler so the counters and timeView
                        // change only on the UI thread.
                        handler.post(() -> {
                            // The current value is shown before being advanced, so the first tick
                            // shows 00:00:00; with hours 1, minutes 5 and seconds 42 the text is
                            // 01:05:42 and seconds becomes 43.
                            String hour =  hours<10 ? "0"+hours : hours+"";
                            String minute =  minutes<10 ? "0"+minutes : minutes+"";
                            String second =  seconds<10 ? "0"+seconds : seconds+"";
                            timeView.setText(String.format(Locale.getDefault(),"%s%s%s%s%s", hour, ":",minute, ":", second));
                            seconds++;
                            // At 60 seconds the minute rolls over, so a tick showing 00:04:59 is
                            // followed by one showing 00:05:00.
                            if(seconds==60){
                                minutes++;
                                seconds=0;
                            }
                            if(minutes==60){
                                hours++;
                                minutes=0;
                            }
                        });
                    }
                }, 0, 1000);
            } else {
                // prepareRecorder already released the recorder on its handled failures, so here
                // mediaRecorder is null and this call does nothing.
                releaseRecorder(); // Prepare didn't work, release the recorder
            }
        }
    }

    /**
     * Same dispatch as in CallLogActivity: a one-time new-lead dialog, or IncomingCallActivity for
     * a video call with the call extras copied and notificationId 0.
     */
    BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SYSTEM_NOTIFICATION_TYPE".equalsIgnoreCase(intent.getStringExtra("type"))) {
                if (leadDialogPending) {
                    leadDialogPending = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this, R.style.AlertDialogTheme);
                    builder.setTitle(R.string.new_lead_assigned)
                            .setPositiveButton(getString(R.string.view), (dialog, which) ->startActivity(new Intent(CameraActivity.this, LeadInvitationActivity.class)))
                            .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                                dialog.dismiss();
                            }).setCancelable(false);
                    builder.show();
                }
            } else if ("VIDEO_CALL".equalsIgnoreCase(intent.getStringExtra("type"))) {
                String accessToken = intent.getStringExtra("accessToken");
                String room = intent.getStringExtra("room");
                String groupName = intent.getStringExtra("groupName");
                String groupId = intent.getStringExtra("groupId");
                boolean isAdmin = intent.getBooleanExtra("isAdmin", false);
                String senderUserName = intent.getStringExtra("senderUserName");
                String callId = intent.getStringExtra("callId");
                Intent callActivity = new Intent(CameraActivity.this, IncomingCallActivity.class);
                callActivity.putExtra("accessToken", accessToken);
                callActivity.putExtra("room", room);
                callActivity.putExtra("groupName", groupName);
                callActivity.putExtra("notificationId", 0);
                callActivity.putExtra("groupId", groupId);
                callActivity.putExtra("isAdmin", isAdmin);
                callActivity.putExtra("senderUserName", senderUserName);
                callActivity.putExtra("callId", callId);
                startActivity(callActivity);
            }
        }
    };
}
