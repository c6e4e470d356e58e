/*
 * Shows one shared file (an image, a video, an audio clip or a paged document) beside any remark
 * stored for the current page, and lets the user change pages, mark a page as seen, open a
 * full-screen view, or capture the current view to ask a doubt. newInstance stores the inputs,
 * onCreate restores them and reads the session credentials, onCreateView binds the views and picks
 * between the local file and the online link, and onStart calls loadContent, which starts the
 * remark request and renders the file. Every network reply comes back through onResponse or
 * onFailure into handleResponse, which reads the shared requestType field to decide how to parse
 * it. Two MediaPlayers, one for an audio file and one for audio remarks, each drive a seek bar
 * through a Timer task that reads and writes this fragment's fields. pausePlayer and pauseAllMedia
 * keep the players from sounding together.
 */
package com.beltara.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.beltara.R;
import com.beltara.activities.AskDoubt;
import com.beltara.activities.FullScreen;
import com.beltara.activities.PreviewActivity;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is itself the Retrofit callback for both of its requests, so a reply is read
 * according to whatever requestType holds when that reply arrives.
 */
public class DoubtFragment extends Fragment implements View.OnClickListener, ConnectionUtil.DownloadImage.DownloadImageCallBack, Callback<ResponseBody> {

  private TextView elapsedText, durationText;
  private ProgressBar progressBar;
  private Button addRemarkButton;
  private LinearLayout topLayout;
  /**
   * Drives the main audio seek bar; a new Timer is made on each play, and it is cancelled on
   * pause, on completion and in pauseAllMedia.
   */
  private Timer audioTimer;

  private APIInterface apiInterface;
  /**
   * 0 marks a remark fetch and 1 a mark-as-seen request; it is set just before enqueue and read
   * again in onResponse and onFailure.
   */
  private int requestType;
  public ProgressDialog progressDialog;

  /**
   * Package-private so PageTimerTask and RemarkTimerTask, in the same package, can move these bars
   * from their timer threads.
   */
  SeekBar audioSeekBar, remarkSeekBar;

  private VideoView videoView, videoRemark;
  private RelativeLayout seekBarLayout, audioLayout, videoRemarkLayout;
  private ImageView audioRemarkButton, previousButton, nextButton, imageView, playIcon;

  private String accessToken = null;
  private String companyId = null;
  /**
   * On API 23 and above these hold the Base64-decoded ciphertexts and IVs read from the session,
   * which are passed to DeCryptor.
   */
  private byte[] accessTokenBytes, companyIdBytes, accessTokenIv, companyIdIv;

  private DeCryptor decryptor;
  private SessionManager sessionManager;

  private String baseUrl, fileId, dateTime, groupId, fileExtension, documentName, fileType, documentUrl, uuid;
  private TextView dateLabel, pageLabel, textRemark;
  /**
   * Maps a page number, written as a string, to an object with remarkType, remark and remarkDate,
   * and may also carry a top-level "message". It stays null until the first remark reply is
   * parsed, so showRemark called before then ends in its catch block.
   */
  private JSONObject remarksJson;
  /**
   * One-based; it is the key into remarksJson and AskDoubt.pendingJson, and the page number placed
   * in multi-page document URLs.
   */
  public int currentPage = 1;
  private CardView bottomCard;
  /**
   * Static, so every DoubtFragment reads the same value and each call to newInstance replaces it.
   */
  public static String localPath;
  private WebView webView;
  private int pageCount, audioDuration;
  /**
   * Elapsed main-audio time in milliseconds, in the same units as audioSeekBar's max;
   * PageTimerTask adds 100 per tick.
   */
  int audioPosition;
  private MediaPlayer audioPlayer, remarkAudioPlayer;
  private int remarkAudioDuration;
  int remarkAudioPosition;
  /**
   * While true, RemarkTimerTask skips its ticks so they don't move the thumb the user is dragging.
   */
  boolean remarkSeeking;
  private Timer remarkTimer;
  private int imageWidth, imageHeight;

  public DoubtFragment() {
  }

  /**
   * Values are set directly on the instance and also kept in the arguments Bundle, from which
   * onCreate restores them when the fragment is rebuilt. For image, video and audio files,
   * loadContent overwrites pageCount with 1.
   */
  public static Fragment newInstance(String fileType, String path, String baseURL, String dateTime, String fileId, int count, String groupId, String uuid, String documentName, String fileExt) {
    DoubtFragment doubtFragment = new DoubtFragment();
    doubtFragment.fileType = fileType;
    // Written to the static field, so this path also replaces what any other live instance reads.
    localPath = path;
    doubtFragment.baseUrl = baseURL;
    doubtFragment.dateTime = dateTime;
    doubtFragment.fileId = fileId;
    doubtFragment.groupId = groupId;
    doubtFragment.uuid = uuid;
    doubtFragment.pageCount = count;
    doubtFragment.documentName = documentName;
    doubtFragment.fileExtension = fileExt;
    Bundle args = new Bundle();
    args.putString("fileType", fileType);
    args.putString("path", path);
    args.putString("baseURL", baseURL);
    args.putString("dateTime", dateTime);
    args.putString("fileId", fileId);
    args.putInt("count", count);
    args.putString("groupId", groupId);
    args.putString("uuid", uuid);
    args.putString("documentName", documentName);
    args.putString("fileExt", fileExt);
    doubtFragment.setArguments(args);
    return doubtFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // A null fileType means the fields set by newInstance were lost, as when the system rebuilds
    // the fragment; only the arguments Bundle survives then.
    if (fileType == null && args != null) {
      fileType = args.getString("fileType");
      baseUrl = args.getString("baseURL");
      dateTime = args.getString("dateTime");
      fileId = args.getString("fileId");
      groupId = args.getString("groupId");
      uuid = args.getString("uuid");
      pageCount = args.getInt("count");
      documentName = args.getString("documentName");
      fileExtension = args.getString("fileExt");
      // The static path may still hold a value from an earlier instance in the same process, and
      // it is taken from the arguments only when it is empty.
      if (localPath == null) {
        localPath = args.getString("path");
      }
    }
    apiInterface = APIClient.createServerRetrofit(getActivity()).create(APIInterface.class);
    sessionManager = new SessionManager(requireActivity());
    try {
      // Only on API 23 and above are the stored token and company id Base64 ciphertexts with their
      // own IVs, decrypted under the aliases "accessToken" and "companyId"; on older versions the
      // stored strings are used directly.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
        decryptor = new DeCryptor();
        accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
        accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
        accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
        companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
        companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
        companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
      } else {
        // for devices lower then MarshMallow
        accessToken = sessionManager.getAccessToken();
        companyId = sessionManager.getCompanyId();
      }
    } catch (Exception e) {
      e.printStackTrace();
      Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
    }
    // Without this call the options menu callbacks below would not run for this fragment.
    setHasOptionsMenu(true);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.add_remrks, container, false);
    // new File(null) throws NullPointerException, so a missing path closes the host activity
    // instead of showing an empty screen.
    try {
      Util.printLog("Doubt fragment", "value of offlineL: " + localPath);
      File file = new File(localPath);
      if (!file.exists()) {
        // fall back to the online link when no local copy exists
        localPath = baseUrl;
      }
    } catch (NullPointerException e) {
      e.printStackTrace();
      requireActivity().finish();
    }
    previousButton = view.findViewById(R.id.previous);
    nextButton = view.findViewById(R.id.next);
    dateLabel = view.findViewById(R.id.remarkDate);
    pageLabel = view.findViewById(R.id.subTitle);
    imageView = view.findViewById(R.id.imageView);
    videoView = view.findViewById(R.id.videoView);
    webView = view.findViewById(R.id.webView);
    bottomCard = view.findViewById(R.id.bottom);
    textRemark = view.findViewById(R.id.textRemark);
    audioRemarkButton = view.findViewById(R.id.audioRemark);
    remarkSeekBar = view.findViewById(R.id.audioRemarkSeekBar);
    audioLayout = view.findViewById(R.id.audioLayout);
    videoRemark = view.findViewById(R.id.videoRemark);
    videoRemarkLayout = view.findViewById(R.id.videoRemarkLayout);
    playIcon = view.findViewById(R.id.playIcon);
    seekBarLayout = view.findViewById(R.id.seekBarLayout);
    elapsedText = view.findViewById(R.id.timer1);
    durationText = view.findViewById(R.id.timer2);
    audioSeekBar = view.findViewById(R.id.seek_bar);
    addRemarkButton = view.findViewById(R.id.addRemark);
    progressBar = view.findViewById(R.id.progress_bar);
    topLayout = view.findViewById(R.id.top);

    // The previous/next bar is shown only for multi-page documents, which are the only content
    // that onClick pages through.
    if ("DOC".equalsIgnoreCase(fileType)) {
      topLayout.setVisibility(View.VISIBLE);
    } else {
      topLayout.setVisibility(View.GONE);
    }
    // onClick tells these sources apart by view id.
    videoView.setOnClickListener(this);
    previousButton.setOnClickListener(this);
    nextButton.setOnClickListener(this);
    videoRemarkLayout.setOnClickListener(this);

    // initialize progress dialog
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(getString(R.string.please_wait_dots));
    // Not cancelable, so it stays up until handleResponse or the 412/500 branch of onResponse
    // dismisses it.
    progressDialog.setCancelable(false);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, so coming back from full-screen or preview reloads the content and
    // fetches the remarks again; this also rebuilds the main audio player that onStop released.
    loadContent();
  }

  /**
   * Posts {"fileId": fileId} to fetch this file's remarks. requestType is set to 0 before enqueue
   * so that handleResponse parses the reply as the page-to-remark map. With no network only a
   * message is shown, and the progress dialog is not opened.
   */
  private void fetchRemarks() {
    try {
      if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
        Util.displayMessage(getString(R.string.no_internet_connection), requireActivity());
      } else {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileId", fileId);
        requestType = 0;
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
        Call<ResponseBody> responseBodyCall = apiInterface.getDocumentRemark(companyId, body, "Bearer " + accessToken);
        responseBodyCall.enqueue(this);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Used both for the main file (videoView) and for a video remark (videoRemark). Playback is
   * started at once; the prepared listener hides the loading spinner and shows the controller once
   * the media is ready.
   */
  private void playVideo(VideoView videoView, String path) {
    Uri videoUri = Uri.parse(path);

    MediaController mediaController = new MediaController(getActivity());
    mediaController.setAnchorView(videoView);
    videoView.setVideoURI(videoUri);
    videoView.setMediaController(mediaController);
    videoView.start();
    videoView.setOnPreparedListener(mediaPlayer -> {
      progressBar.setVisibility(View.GONE);
      videoView.requestFocus();
      mediaController.show();
      Util.printLog("AddRemarks", "video preview: " + audioDuration + " ----------- " + this.videoView.getDuration() + " ------ " + this.videoView.getCurrentPosition());
    });
  }

  /**
   * Sets up the remark audio player for the current page and shows the audio remark card with its
   * date. Playback does not begin until audioRemarkButton is tapped.
   */
  private void playAudio(String path, String date) {
    textRemark.setVisibility(View.GONE);
    videoRemarkLayout.setVisibility(View.GONE);
    audioLayout.setVisibility(View.VISIBLE);
    dateLabel.setVisibility(View.VISIBLE);
    bottomCard.setVisibility(View.VISIBLE);
    dateLabel.setText(date);
    try {

      // A main audio file that is playing is stopped and its bar reset, so only the remark is
      // heard.
      if (audioPlayer != null && audioPlayer.isPlaying()) {
        audioPlayer.stop();
        audioSeekBar.setProgress(0);
      }
      // Releases the previous page's remark player before building a new one, so each page change
      // leaves only one remark player alive.
      if (remarkAudioPlayer != null) {
        remarkAudioPlayer.release();
      }
      remarkAudioPlayer = new MediaPlayer();
      if (path.startsWith("https://") || path.startsWith("http://")) {
        remarkAudioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      }
      remarkAudioPlayer.setDataSource(path);
      // Returning true marks the error as handled, so MediaPlayer does not go on to call the
      // completion listener after an error.
      remarkAudioPlayer.setOnErrorListener((mp, what, extra) -> true);
      remarkAudioPlayer.prepareAsync();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Once prepared, the bar's max is set to the duration in milliseconds, and start followed by
    // pause leaves the player paused at the beginning, ready for the button.
    remarkAudioPlayer.setOnPreparedListener(mediaPlayer -> {
      remarkAudioDuration = remarkAudioPlayer.getDuration();
      remarkSeekBar.setMax(remarkAudioDuration);
      remarkAudioPlayer.start();
      remarkAudioPlayer.pause();
    });
    // Toggles the remark. On pause it saves the player's position. On play it pauses the main
    // audio (key 2), seeks to the saved position and restarts the ticks, which continue from
    // remarkAudioPosition. For example, resuming at 3000 ms makes the first tick, which runs at
    // once, set the bar to 3100.
    audioRemarkButton.setOnClickListener(v -> {
      if (remarkAudioPlayer.isPlaying()) {
        remarkAudioPlayer.pause();
        remarkTimer.cancel();
        remarkAudioPosition = remarkAudioPlayer.getCurrentPosition();
      } else {
        pausePlayer(2);
        remarkAudioPlayer.seekTo(remarkAudioPosition);
        remarkSeekBar.setProgress(0);
        remarkSeekBar.setMax(remarkAudioDuration);
        remarkAudioPlayer.start();
        remarkTimer = new Timer();
        remarkTimer.schedule(new RemarkTimerTask(this), 0, 100);
      }
    });
    // At the end the saved position and the bar go back to zero, so the next tap plays from the
    // start.
    remarkAudioPlayer.setOnCompletionListener(mediaPlayer -> {
      remarkAudioPosition = 0;
      remarkTimer.cancel();
      remarkSeekBar.setProgress(0);
    });

    // The bar is moved by the timer and not by onProgressChanged. A drag pauses the ticks, and
    // releasing seeks the player to the thumb and makes the ticks continue from that point.
    remarkSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
        remarkSeeking = true;
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        remarkAudioPosition = seekBar.getProgress();
        remarkAudioPlayer.seekTo(remarkAudioPosition);
        remarkSeeking = false;
      }
    });
  }

  /**
   * Looks up the remark for the current page by its number as a string; page 3, for example, reads
   * key "3". The remark type is matched without regard to case. A type other than audio, video or
   * text hides the add button but leaves the remark card as it was. Any JSON error, or a null map,
   * is caught and printed.
   */
  private void showRemark() {
    try {
      if (remarksJson.has(String.valueOf(currentPage))) {
        addRemarkButton.setVisibility(View.GONE);
        // to show the date of remark
        String date = DateUtil.getDateFormat1(remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remarkDate"));
        // do according to the remark type
        if ("AUDIO".equalsIgnoreCase(remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remarkType"))) {
          playAudio(remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remark"), date);
        } else if ("VIDEO".equalsIgnoreCase(remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remarkType"))) {
          showVideoRemark(remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remark"), date);
        } else if ("text".equalsIgnoreCase(remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remarkType"))) {
          showTextRemark(remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remark"), date);
        }
      } else
      {
        // if the remark is not present then hide all the following buttons
        bottomCard.setVisibility(View.GONE);
        dateLabel.setVisibility(View.GONE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the text and date and hides the audio and video remark areas, so only one kind of remark
   * is visible at a time.
   */
  private void showTextRemark(String textRemarkStr, String date) {
    textRemark.setVisibility(View.VISIBLE);
    dateLabel.setVisibility(View.VISIBLE);
    bottomCard.setVisibility(View.VISIBLE);
    dateLabel.setText(date);
    textRemark.setText(textRemarkStr);
    audioLayout.setVisibility(View.GONE);
    videoRemarkLayout.setVisibility(View.GONE);
  }

  /**
   * The remark video starts playing inline at once; tapping its layout opens it in PreviewActivity
   * through onClick.
   */
  private void showVideoRemark(final String videoRemarkStr, String date) {
    textRemark.setVisibility(View.GONE);
    audioLayout.setVisibility(View.GONE);
    videoRemarkLayout.setVisibility(View.VISIBLE);
    dateLabel.setVisibility(View.VISIBLE);
    bottomCard.setVisibility(View.VISIBLE);
    dateLabel.setText(date);
    videoRemark.setVisibility(View.VISIBLE);
    playVideo(videoRemark, videoRemarkStr);
  }

  /**
   * Pauses whichever of the four players is playing and cancels the timer driving its bar. It is
   * called before page changes, full-screen, doubt capture, video remark preview and onStop, so
   * nothing keeps playing behind another screen. Any exception is printed and the steps after it
   * are skipped.
   */
  private void pauseAllMedia() {
    try {
      if (videoRemark.isPlaying()) {
        videoRemark.pause();
      }
      if (remarkAudioPlayer != null && remarkAudioPlayer.isPlaying()) {
        remarkAudioPlayer.pause();
        remarkTimer.cancel();
      }
      if (audioPlayer != null && audioPlayer.isPlaying()) {
        audioPlayer.pause();
        playIcon.setVisibility(View.VISIBLE);
        audioTimer.cancel();
      }
      if (videoView.isPlaying()) {
        videoView.pause();
        audioTimer.cancel();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Keys 0 and 1 pause the remark audio, and keys 2 and 3 pause the main audio. Starting the main
   * audio passes 0 and starting a remark passes 2, so starting either one silences the other.
   */
  private void pausePlayer(int playerKey) {
    switch (playerKey) {
      case 0:
      case 1:
        if (remarkAudioPlayer != null && remarkAudioPlayer.isPlaying()) {
          remarkAudioPlayer.pause();
          remarkTimer.cancel();
        }
        break;
      case 2:
      case 3:
        if (audioPlayer != null && audioPlayer.isPlaying()) {
          audioPlayer.pause();
          playIcon.setVisibility(View.VISIBLE);
          audioTimer.cancel();
        }
        break;
    }
  }

  /**
   * Routes by HTTP status. 200 passes the body on. 401 and 406 hand the error body to Util.logout
   * and Util.updatePrivacyPolicy. 412 and 500 show the error body's "message" here. Any other code
   * passes the error body on with its status.
   */
  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    try {
      int code = response.code();
      if (code == 200) {
        // A null body becomes "", which fails JSON parsing in handleResponse and ends in its catch
        // block.
        handleResponse((response.body() != null) ? response.body().string() : "", response.code(), requestType);
      } else if (code == 401) {
        Util.logout(getActivity(), (response.errorBody() != null) ? response.errorBody().string() : "");
      } else if (code == 406) {
        Util.updatePrivacyPolicy(getActivity(), (response.errorBody() != null) ? response.errorBody().string() : "");
      } else if (code == 412 || code == 500) {
        if (progressDialog != null && progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        try {
          if (response.errorBody() != null) {
            JSONObject jsonObject = new JSONObject(response.errorBody().string());
            Util.displayMessage(jsonObject.getString("message"), requireActivity());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        handleResponse((response.errorBody() != null) ? response.errorBody().string() : "", response.code(), requestType);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t) {
    // "EXCEPTION" with status 0 is a sentinel that handleResponse checks before any JSON parsing.
    handleResponse("EXCEPTION", 0, requestType);
  }

  /**
   * Dismisses the dialog first and checks the sentinel strings before any parsing. After that, a
   * 412 or 500 status shows the server message, and otherwise requestType chooses the parser.
   */
  public void handleResponse(String response, int statusCode, int requestType) {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    try {
      if (response.equals("EXCEPTION")) {
        Util.displayMessage("Something went wrong", requireActivity());
      } else if (response.equals("NO_INTERNET")) {
        Util.displayMessage("No Internet connection", requireActivity());
      } else if (statusCode == 412 || statusCode == 500) {
        Util.displayMessage(new JSONObject(response).getString("message"), requireActivity());
      } else if (requestType == 0) {
        remarksJson = new JSONObject(response);
        showRemark();
        if (remarksJson.has("message")) {
          Util.displayMessage(remarksJson.getString("message"), requireActivity());
        }
      } else if (requestType == 1) {
        Util.displayMessage(new JSONObject(response).getString("message"), requireActivity());
        AskDoubt.pendingJson.put(String.valueOf(currentPage), new JSONObject().put("hasViewed", true));
        requireActivity().invalidateOptionsMenu();
      } else if (2 == requestType) {
        try {
          // This replaces the whole shared map rather than merging into it.
          AskDoubt.pendingJson = new JSONObject(response);
          requireActivity().invalidateOptionsMenu();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void loadContent() {
    if (localPath != null) {
      // An online path with no network returns before even the remark request is sent.
      if ((localPath.startsWith("https://") || localPath.startsWith("http://")) && !ConnectionUtil.isNetworkAvailable(getActivity())) {
        Util.displayMessage("No Internet connection", getActivity());
        return;
      }
      // Remarks are requested before the content is drawn, and the reply arrives later through the
      // callback.
      fetchRemarks();

      // check for valid url to load
      if (localPath != null && (localPath == null || localPath.length() > 0)) {

        // Sub View is image
        if ("IMAGE".equalsIgnoreCase(fileType) || "DOC_IMAGE".equalsIgnoreCase(fileType)) {
          // Single-file types have exactly one page, which keeps the next and previous bounds in
          // onClick at page 1.
          pageCount = 1;
          imageView.setVisibility(View.VISIBLE);
          videoView.setVisibility(View.GONE);
          seekBarLayout.setVisibility(View.GONE);
          webView.setVisibility(View.GONE);
          // A remote image is fetched by ConnectionUtil.DownloadImage and delivered to
          // downloadImageCallBack. A local one is decoded here on the calling thread.
          if (localPath.startsWith("https://") || localPath.startsWith("http://")) {
            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
              Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
            } else {
              progressBar.setVisibility(View.VISIBLE);
              ConnectionUtil.DownloadImage downloadImage = new ConnectionUtil.DownloadImage(getActivity(), this, localPath, 10);
              downloadImage.execute();
            }
          } else {
            Bitmap bitmap = BitmapFactory.decodeFile(localPath);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            if (imageWidth > 768) {
              imageWidth = 786;
            }
            if (imageHeight > 1024) {
              imageHeight = 1024;
            }
            // The measured size is replaced by the screen size in dp, so the clamps above do not
            // affect the final values.
            imageWidth = Util.getScreenWidthInDPs(getActivity());
            imageHeight = Util.getScreenHeightInDPs(getActivity());
            imageView.setImageBitmap(bitmap);
          }
        } else if ("VIDEO".equalsIgnoreCase(fileType) || "DOC_VIDEO".equalsIgnoreCase(fileType)) {
          pageCount = 1;
          imageView.setVisibility(View.GONE);
          seekBarLayout.setVisibility(View.GONE);
          videoView.setVisibility(View.VISIBLE);
          playIcon.setVisibility(View.GONE);
          webView.setVisibility(View.GONE);
          playVideo(videoView, localPath);
        } else if ("AUDIO".equalsIgnoreCase(fileType) || "DOC_AUDIO".equalsIgnoreCase(fileType)) {
          pageCount = 1;
          imageView.setVisibility(View.VISIBLE);
          seekBarLayout.setVisibility(View.VISIBLE);
          videoView.setVisibility(View.GONE);
          playIcon.setVisibility(View.VISIBLE);
          webView.setVisibility(View.GONE);
          playIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black));
          playIcon.setPadding(0, 50, 0, 0);
          imageView.setImageResource(R.mipmap.ic_audio);
          imageView.setBackgroundResource(R.color.audio_back_color);
          // The audio file is shown as an icon, and tapping the image view toggles playback once
          // the player is prepared.
          try {
            audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(localPath);
            audioPlayer.setOnErrorListener((mp, what, extra) -> true);
            audioPlayer.prepareAsync();
            // The click toggle is installed only after preparation, so taps made earlier do
            // nothing. As with remarks, start followed by pause leaves the player ready at zero.
            audioPlayer.setOnPreparedListener(mediaPlayer -> {
              audioSeekBar.setProgress(0);
              audioDuration = mediaPlayer.getDuration();
              durationText.setText(Util.timer(mediaPlayer.getDuration()));
              elapsedText.setText(Util.timer(0L));
              audioSeekBar.setMax(audioDuration);
              audioPlayer.start();
              audioPlayer.pause();
              // On play it pauses any remark (key 0), resumes from where it was paused and
              // restarts the ticks from audioPosition. For example, after 20 ticks audioPosition
              // is 2000, and the first tick after resuming sets 2100. Inside these lambdas this
              // still refers to the fragment, which is what PageTimerTask needs.
              imageView.setOnClickListener(v -> {
                if (audioPlayer.isPlaying()) {
                  audioPlayer.pause();
                  audioTimer.cancel();
                  playIcon.setVisibility(View.VISIBLE);
                } else {
                  pausePlayer(0);
                  audioSeekBar.setProgress(0);
                  audioPlayer.start();
                  audioDuration = audioPlayer.getDuration();
                  audioSeekBar.setMax(audioDuration);
                  audioTimer = new Timer();
                  audioTimer.schedule(new PageTimerTask(this), 0, 100);
                  playIcon.setVisibility(View.GONE);
                }
              });
            });
            // Stops the ticks and rewinds the saved position and the bar, so the next tap plays
            // from zero.
            audioPlayer.setOnCompletionListener(mediaPlayer -> {
              audioTimer.cancel();
              audioSeekBar.setProgress(0);
              audioPosition = 0;
              playIcon.setVisibility(View.VISIBLE);
            });

            // Each progress change updates both labels. For example, with a 60000 ms clip,
            // progress 15000 shows 45000 ms remaining and 15000 ms elapsed, formatted by
            // Util.timer. Releasing a drag seeks the player and resets audioPosition, so the ticks
            // continue from the thumb.
            audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
              @Override
              public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                durationText.setText(Util.timer(audioDuration - progress));
                elapsedText.setText(Util.timer(progress));
              }

              @Override
              public void onStartTrackingTouch(SeekBar seekBar) {
              }

              @Override
              public void onStopTrackingTouch(SeekBar seekBar) {
                audioPosition = seekBar.getProgress();
                audioPlayer.seekTo(audioPosition);
              }
            });
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else if ("DOC".equalsIgnoreCase(fileType)) {
          imageView.setVisibility(View.GONE);
          seekBarLayout.setVisibility(View.GONE);
          videoView.setVisibility(View.GONE);
          playIcon.setVisibility(View.GONE);
          webView.setVisibility(View.VISIBLE);
          // Dots are stripped so that both ".pdf" and "pdf" match the comparisons below.
          fileExtension = fileExtension.replace(".", "");
          // A single-page document URL is baseUrl plus the suffix; a multi-page one puts the page
          // number before the suffix. With baseUrl B on page 2, a pptx file gives a viewer URL
          // around "B2.pdf", while xlsx or any other extension gives "B2.html".
          if (pageCount == 1) {
            if (fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx") || fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("ppts") || fileExtension.equalsIgnoreCase("pptx")) {
              // pdf, doc, docx, ppt, ppts and pptx pages are wrapped in the Google Docs online
              // viewer; every other extension loads as an HTML page straight from baseUrl.
              documentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + ".pdf";
            } else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")) {
              documentUrl = baseUrl + ".html";
            } else {
              documentUrl = baseUrl + ".html";
            }
            Log.d("DoubtFragment ", " url of file:1: " + documentUrl);
            webView.loadUrl(documentUrl);
            pageLabel.setText(currentPage + "/" + 1);
          } else {
            if (fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx") || fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("ppts") || fileExtension.equalsIgnoreCase("pptx")) {
              documentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + currentPage + ".pdf";
            } else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")) {
              documentUrl = baseUrl + currentPage + ".html";
            } else {
              documentUrl = baseUrl + currentPage + ".html";
            }
            Log.d("DoubtFragment ", " url of file:2: " + documentUrl);
            webView.loadUrl(documentUrl);
            pageLabel.setText(currentPage + "/" + pageCount);
          }
          // Zooming uses pinch gestures without on-screen buttons, and JavaScript is on while
          // local file access is off. WebClient hides the spinner shown on the next line once the
          // page finishes loading.
          webView.getSettings().setBuiltInZoomControls(true);
          webView.getSettings().setDisplayZoomControls(false);
          webView.getSettings().setJavaScriptEnabled(true);
          webView.getSettings().setAllowFileAccess(false);
          webView.setInitialScale(90);
          webView.setWebViewClient(new WebClient());
          progressBar.setVisibility(View.VISIBLE);
        }
      } else {
        Util.displayMessage(getString(R.string.url_not_found), requireActivity());
      }
    }
  }

  /**
   * The spinner is hidden even when the download fails; a null bitmap leaves the image view
   * unchanged.
   */
  @Override
  public void downloadImageCallBack(Bitmap bitmap, int size) {
    progressBar.setVisibility(View.GONE);
    if (bitmap != null) {
      imageWidth = bitmap.getWidth();
      imageHeight = bitmap.getHeight();
      if (imageWidth > 768) {
        imageWidth = 786;
      }
      if (imageHeight > 1024) {
        imageHeight = 1024;
      }
      imageWidth = Util.getScreenWidthInDPs(getActivity());
      imageHeight = Util.getScreenHeightInDPs(getActivity());
      imageView.setImageBitmap(bitmap);
    }
  }

  /**
   * Leaves link handling to the default WebViewClient behaviour. Its only added role is to hide
   * the spinner that loadContent and onClick show before each page load.
   */
  class WebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Next and previous keep currentPage within 1 to pageCount, so with pageCount 5 a next tap
      // on page 5 does nothing. Each builds the page URL by the same rule as loadContent's
      // multi-page branch, shows the cached remark for the new page without fetching again, and
      // refreshes the menu so markAsSeen reflects that page.
      case R.id.next:
        if (currentPage < pageCount) {
          pauseAllMedia();
          currentPage++;
          progressBar.setVisibility(View.VISIBLE);
          fileExtension = fileExtension.replace(".", "");
          if (fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx") || fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("ppts") || fileExtension.equalsIgnoreCase("pptx")) {
            documentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + currentPage + ".pdf";
          } else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")) {
            documentUrl = baseUrl + currentPage + ".html";
          } else {
            documentUrl = baseUrl + currentPage + ".html";
          }
          webView.loadUrl(documentUrl);
          Log.d("DoubtFragment ", " url of file:next: " + documentUrl);
          pageLabel.setText(currentPage + "/" + pageCount);
          showRemark();
          requireActivity().invalidateOptionsMenu();
        }
        break;
      case R.id.previous:
        if (currentPage > 1) {
          pauseAllMedia();
          currentPage--;
          progressBar.setVisibility(View.VISIBLE);
          fileExtension = fileExtension.replace(".", "");
          if (fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("doc") || fileExtension.equalsIgnoreCase("docx") || fileExtension.equalsIgnoreCase("ppt") || fileExtension.equalsIgnoreCase("ppts") || fileExtension.equalsIgnoreCase("pptx")) {
            documentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + currentPage + ".pdf";
          } else if (fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("xlsx")) {
            documentUrl = baseUrl + currentPage + ".html";
          } else {
            documentUrl = baseUrl + currentPage + ".html";
          }
          webView.loadUrl(documentUrl);
          Log.d("DoubtFragment ", " url of file:prev: " + documentUrl);
          pageLabel.setText(currentPage + "/" + pageCount);
          showRemark();
          requireActivity().invalidateOptionsMenu();
        }
        break;
      // Opens the current page's video remark in PreviewActivity, passing the same remark URL as
      // both its local and its online source.
      case R.id.videoRemarkLayout:
        try {
          pauseAllMedia();
          Intent previewIntent = new Intent();
          previewIntent.setClass(requireActivity(), PreviewActivity.class);
          previewIntent.putExtra("type", "VIDEO");
          previewIntent.putExtra("data", remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remark"));
          previewIntent.putExtra("dataOnline", remarksJson.getJSONObject(String.valueOf(currentPage)).getString("remark"));
          previewIntent.putExtra("dateTime", dateTime);
          previewIntent.putExtra("uuid", "");
          startActivity(previewIntent);
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;

    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Posts fileId, groupId and the page number as a string. requestType is set to 1 so that the
      // reply marks this page as viewed.
      case R.id.markAsSeen:
        try {
          if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
            Util.displayMessage(getString(R.string.no_internet_connection), getActivity());
          } else {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fileId", fileId);
            jsonObject.put("groupId", groupId);
            jsonObject.put("pageNo", String.valueOf(currentPage));
            requestType = 1;
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Call<ResponseBody> responseBodyCall = apiInterface.markDocumentPageSeen(companyId, body, "Bearer " + accessToken);
            responseBodyCall.enqueue(this);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      // Documents open in FullScreen at the current page with the page count; every other type
      // opens in PreviewActivity with both the local and the online path.
      case R.id.fullScreen:
        pauseAllMedia();
        Intent fullscreenIntent = new Intent();
        if ("DOC".equalsIgnoreCase(fileType)) {
          fullscreenIntent.setClass(requireActivity(), FullScreen.class);
          fullscreenIntent.putExtra("baseURL", baseUrl);
          fullscreenIntent.putExtra("count", currentPage);
          fullscreenIntent.putExtra("noOfPages", pageCount);
          fullscreenIntent.putExtra("documentName", documentName + "." + fileExtension);
        } else {
          fullscreenIntent.setClass(requireActivity(), PreviewActivity.class);
          fullscreenIntent.putExtra("type", fileType);
          fullscreenIntent.putExtra("data", localPath);
          fullscreenIntent.putExtra("dataOnline", baseUrl);
          fullscreenIntent.putExtra("dateTime", dateTime);
          fullscreenIntent.putExtra("uuid", fileId);
        }
        startActivity(fullscreenIntent);
        break;
      case R.id.doubt:
        pauseAllMedia();
        // This blank 768x1024 bitmap is what gets sent for any type not matched below, such as
        // plain IMAGE or VIDEO.
        Bitmap bitmap = Bitmap.createBitmap(768, 1024, Bitmap.Config.ARGB_8888);
        boolean flag = false;
        if ("DOC_IMAGE".equalsIgnoreCase(fileType)) {
          imageView.setDrawingCacheEnabled(true);
          bitmap = Bitmap.createBitmap(imageView.getDrawingCache());
          imageView.setDrawingCacheEnabled(false);
        } else if ("DOC_VIDEO".equalsIgnoreCase(fileType)) {
          // The frame is grabbed off the main thread from the online file at the player's current
          // position, converted from milliseconds to microseconds; for example, 12500 ms becomes
          // 12500000 µs.
          new AsyncTask<Void, Void, Bitmap>() {
            private ProgressDialog progress;

            @Override
            protected Bitmap doInBackground(Void... params) {
              MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
              try {
                mediaMetadataRetriever.setDataSource(baseUrl, new HashMap<>());
                return mediaMetadataRetriever.getFrameAtTime(videoView.getCurrentPosition() * 1000L);
              } finally {
                try {
                  mediaMetadataRetriever.release();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
              super.onPostExecute(bitmap);
              progress.dismiss();
              getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.dropbox_fragment, AskDoubtFragment.newInstance(bitmap, uuid), "ASK_DOUBT_FRAGMENT").addToBackStack(null).commit();
            }

            @Override
            protected void onPreExecute() {
              super.onPreExecute();
              progress = new ProgressDialog(getActivity());
              progress.setCancelable(false);
              progress.setMessage(getString(R.string.please_wait_dots));
              progress.show();
            }
          }.execute();
          // The flag skips the synchronous transaction below, because onPostExecute opens
          // AskDoubtFragment itself once the frame is ready.
          flag = true;
        } else if ("DOC".equalsIgnoreCase(fileType)) {
          webView.setDrawingCacheEnabled(true);
          bitmap = Bitmap.createBitmap(webView.getDrawingCache());
          webView.setDrawingCacheEnabled(false);
        }
        if (!flag) {
          requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.dropbox_fragment, AskDoubtFragment.newInstance(bitmap, uuid), "ASK_DOUBT_FRAGMENT").addToBackStack(null).commit();
        }

        break;
    }
    // Returns true for every item, including ids not handled above.
    return true;
  }

  /**
   * Creates the menu items
   */
  @Override
  public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
    // The post item is never shown here. The doubt item is hidden for audio types, which have no
    // frame to capture.
    inflater.inflate(R.menu.document_preview, menu);
    menu.findItem(R.id.post).setVisible(false);

    if ("AUDIO".equalsIgnoreCase(fileType) || "DOC_AUDIO".equalsIgnoreCase(fileType)) {
      menu.findItem(R.id.doubt).setVisible(false);
    } else {
      menu.findItem(R.id.doubt).setVisible(true);
    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Prepares the menu before it is shown
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    try {
      // Hides markAsSeen when the shared pending map marks the current page as viewed. A page
      // entry without hasViewed throws, and the catch then leaves the item's visibility unchanged.
      if (AskDoubt.pendingJson.has(String.valueOf(currentPage)) && AskDoubt.pendingJson.getJSONObject(String.valueOf(currentPage)).getBoolean("hasViewed")) {
        menu.findItem(R.id.markAsSeen).setVisible(false);
      } else {
        menu.findItem(R.id.markAsSeen).setVisible(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onStop() {
    // Both players are paused and released. The next onStart builds a new main player through
    // loadContent, and playAudio builds a new remark player.
    super.onStop();
    pauseAllMedia();
    if (audioPlayer != null) {
      audioPlayer.release();
    }
    if (remarkAudioPlayer != null) {
      remarkAudioPlayer.release();
    }
  }
}
