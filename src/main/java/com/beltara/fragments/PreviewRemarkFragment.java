/*
 * Previews one file (image, video, audio or a paged document) and shows the remark stored for the
 * current page. When the user posts, it returns the file's details to the hosting activity.
 * onCreateView decrypts the session credentials and binds the views, and onStart then calls
 * disPlayFile, which starts fetchRemark and renders the file according to fileType. fetchRemark
 * enqueues a request with this fragment as the Retrofit callback. onResponse passes the body to
 * handleRemarkResponse, which stores remarkJson and calls showRemark to choose a text, audio or
 * video remark for pageNumber. The audio-file player and the audio-remark player pause each other
 * through pausePlayer, and pauseAllPlayers stops every player before navigation or leaving.
 */
package com.beltara.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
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

import com.google.android.material.textfield.TextInputLayout;
import com.beltara.R;
import com.beltara.activities.FullScreen;
import com.beltara.activities.PreviewActivity;
import com.beltara.apiutil.APIClient;
import com.beltara.apiutil.APIInterface;
import com.beltara.utils.ConnectionUtil;
import com.beltara.utils.DateUtil;
import com.beltara.utils.DeCryptor;
import com.beltara.utils.EnCryptor;
import com.beltara.utils.SessionManager;
import com.beltara.utils.Util;

import java.io.IOException;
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

public class PreviewRemarkFragment extends Fragment implements View.OnClickListener, ConnectionUtil.DownloadImage.DownloadImageCallBack, Callback<ResponseBody> {

    /**
     * One-based index of the page on screen; its string form, such as "2", is also the key looked
     * up in remarkJson.
     */
    public int pageNumber = 1;
    private TextInputLayout titleInputLayout;
    private EditText titleEditText;
    private ImageView imageView;
    private VideoView documentVideoView;
    private WebView webView;
    private TextView textRemarkView, dateText;
    private CardView bottomCard;
    private ImageView audioRemarkIcon, playIcon;
    private RelativeLayout audioLayout, videoRemarkLayout, seekBarLayout;
    private LinearLayout topLayout;
    private ProgressBar progressBar;
    /**
     * Of these fields only companyId is set explicitly to null; documentName must contain a dot
     * because onCreateView takes the extension from it.
     */
    private String fileType, filePath, baseUrl, baseLiveUrl, dateTime, fileId, fileExtension, documentUrl, documentName, companyId = null;
    /**
     * pageCount comes from newInstance for documents, but disPlayFile forces it to 1 for image,
     * video and audio files.
     */
    private int pageCount, audioFileDuration, audioRemarkDuration;
    /**
     * The only request type this fragment sends; it is stored in requestType before enqueueing so
     * that onResponse can route the reply.
     */
    private static final int REMARKS_REQUEST = 0;
    private SeekBar audioRemarkSeekBar, audioFileSeekBar;
    private Timer audioRemarkTimer, filePlayTimer;
    private MediaPlayer audioRemarkPlayer, audioFilePlayer;
    private VideoView videoRemarkView;
    private JSONObject remarkJson;
    public ProgressDialog progressDialog;
    private APIInterface apiService;
    private int requestType, audioRemarkPosition, imageWidth, imageHeight, audioFilePosition;
    private Button addRemarkButton;
    private TextView remainingTimeText, elapsedTimeText, subtitleText;
    /**
     * True while the user drags the remark seek bar, so the remark timer stops overwriting the
     * thumb position.
     */
    private boolean isSeekTracking;
    /**
     * Base64-decoded ciphertext and IVs for the stored access token and company id, used only on
     * API levels where DeCryptor is used.
     */
    private byte[] companyIdIv, accessTokenBytes, companyIdBytes, accessTokenIv;
    private String accessToken=null;
    private DeCryptor decryptor;

    /**
     * Sets the fields directly on the new instance; these fields are the only source of the file's
     * type, path, base URL, page count and name for the rest of the fragment.
     */
    public static Fragment newInstance(String type, String data, String baseURL, String dateTime, String fileId, int noOfPages, String documentName) {
        PreviewRemarkFragment fragment = new PreviewRemarkFragment();
        fragment.fileType = type;
        fragment.filePath = data;
        fragment.baseUrl = baseURL;
        fragment.dateTime = dateTime;
        fragment.fileId = fileId;
        fragment.pageCount = noOfPages;
        fragment.documentName = documentName;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.document_preview, menu);
        // This screen offers posting the file, not marking it as seen, so only the post item is
        // visible.
        menu.findItem(R.id.post).setVisible(true);
        menu.findItem(R.id.markAsSeen).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_remrks, container, false);
        SessionManager sessionManager = new SessionManager(getActivity());
        baseLiveUrl = sessionManager.getbaseLiveURL();
        // Builds the Retrofit service used by fetchRemark; getClient receives the activity as its
        // context.
        apiService = APIClient.getClient(getActivity()).create(APIInterface.class);
        new EnCryptor();
        try {
            // Above API 22 the session stores the token and company id as Base64 ciphertext plus
            // an IV, decrypted under the aliases "accessToken" and "companyId"; on older levels
            // the stored strings are used as they are.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                decryptor = new DeCryptor();
                accessTokenBytes = Base64.decode(sessionManager.getAccessToken(), Base64.DEFAULT);
                accessTokenIv = Base64.decode(sessionManager.getAccessTokenIV(), Base64.DEFAULT);
                accessToken = decryptor.decryptData("accessToken", accessTokenBytes, accessTokenIv);
                companyIdBytes = Base64.decode(sessionManager.getCompanyId(), Base64.DEFAULT);
                companyIdIv = Base64.decode(sessionManager.getCompanyIdIV(), Base64.DEFAULT);
                companyId = decryptor.decryptData("companyId", companyIdBytes, companyIdIv);
            } else {
                accessToken = sessionManager.getAccessToken();
                companyId = sessionManager.getCompanyId();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Util.printLog("GroupTaskList", "AccessTokenEncryptor Line 153  : " + e.getMessage());
        }
        // lastIndexOf takes the last dot, so "report.v2.pdf" gives ".pdf"; a name without a dot
        // gives -1 and substring(-1) throws.
        int position = documentName.lastIndexOf(".");
        fileExtension = documentName.substring(position);
        titleInputLayout = view.findViewById(R.id.titleTextInput);
        titleEditText = view.findViewById(R.id.titleEditText);
        dateText = view.findViewById(R.id.remarkDate);
        subtitleText = view.findViewById(R.id.subTitle);
        imageView = view.findViewById(R.id.imageView);
        documentVideoView = view.findViewById(R.id.videoView);
        webView = view.findViewById(R.id.webView);
        bottomCard = view.findViewById(R.id.bottom);
        textRemarkView = view.findViewById(R.id.textRemark);
        audioRemarkIcon = view.findViewById(R.id.audioRemark);
        audioRemarkSeekBar = view.findViewById(R.id.audioRemarkSeekBar);
        audioLayout = view.findViewById(R.id.audioLayout);
        videoRemarkView = view.findViewById(R.id.videoRemark);
        videoRemarkLayout = view.findViewById(R.id.videoRemarkLayout);
        playIcon = view.findViewById(R.id.playIcon);
        seekBarLayout = view.findViewById(R.id.seekBarLayout);
        elapsedTimeText = view.findViewById(R.id.timer1);
        remainingTimeText = view.findViewById(R.id.timer2);
        audioFileSeekBar = view.findViewById(R.id.seek_bar);
        addRemarkButton = view.findViewById(R.id.addRemark);
        progressBar = view.findViewById(R.id.progress_bar);
        topLayout = view.findViewById(R.id.top);
        // The chat input bar in this shared layout is not used on this screen.
        view.findViewById(R.id.rl_add_chat).setVisibility(View.GONE);
        // The title field appears only for DOC files because posting a DOC requires a title.
        if ("DOC".equalsIgnoreCase(fileType)) {
            topLayout.setVisibility(View.VISIBLE);
            titleInputLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
            titleInputLayout.setVisibility(View.GONE);
        }
        requireActivity().setTitle(getString(R.string.preview_remark));
        documentVideoView.setOnClickListener(this);
        videoRemarkLayout.setOnClickListener(this);
        view.findViewById(R.id.previous).setOnClickListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);
        // Non-cancelable dialog shown by fetchRemark and dismissed by handleRemarkResponse,
        // onFailure or the 406, 412 and 500 branches of onResponse.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait_dots));
        progressDialog.setCancelable(false);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.fullScreen:
                // Stops all playback first so audio or video does not keep running behind the
                // full-screen activity.
                pauseAllPlayers();
                Intent fullScreenIntent = new Intent();
                // A DOC opens in FullScreen at the current page (sent as "count"); every other
                // type opens PreviewActivity with the file path, base URL, date and id.
                if ("DOC".equalsIgnoreCase(fileType)) {
                    fullScreenIntent.setClass(requireActivity(), FullScreen.class);
                    fullScreenIntent.putExtra("baseURL", baseUrl);
                    fullScreenIntent.putExtra("count", pageNumber);
                    fullScreenIntent.putExtra("noOfPages", pageCount);
                    fullScreenIntent.putExtra("documentName", documentName);
                } else {
                    fullScreenIntent.setClass(requireActivity(), PreviewActivity.class);
                    fullScreenIntent.putExtra("type", fileType);
                    fullScreenIntent.putExtra("data", filePath);
                    fullScreenIntent.putExtra("dataOnline", baseUrl);
                    fullScreenIntent.putExtra("dateTime", dateTime);
                    fullScreenIntent.putExtra("uuid", fileId);
                }
                startActivity(fullScreenIntent);
                break;
            case R.id.post:
                try {
                    Intent intent = new Intent();
                    String title = titleEditText.getText().toString();
                    // An empty or blank title on a DOC shows an error and returns true, which
                    // consumes the event and keeps the screen open.
                    if ("DOC".equalsIgnoreCase(fileType) && title.trim().length() == 0) {
                        titleInputLayout.setError("Enter title");
                        return true;
                    } else {
                        // Every type returns the id, path, base URL, extension, page count and
                        // type, and only a DOC adds the title; the activity then finishes with
                        // RESULT_OK.
                        if ("DOC".equalsIgnoreCase(fileType))
                            intent.putExtra("title", title);
                        intent.putExtra("fileId", fileId);
                        intent.putExtra("data", filePath);
                        intent.putExtra("baseURL", baseUrl);
                        intent.putExtra("extension", fileExtension);
                        intent.putExtra("noOfPages", pageCount);
                        intent.putExtra("type", fileType);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // Both handled items reach this call, except the blank-title return above.
        return super.onOptionsItemSelected(item);
    }

    private void fetchRemark() {
        try {
            // Without a network connection only a message is shown; the dialog is not shown and no
            // request is made.
            if (!ConnectionUtil.isNetworkAvailable(getActivity())) {
                Util.displayMessage(getString(R.string.no_internet_connection), requireActivity());
            } else {
                progressDialog.show();
                JSONObject param = new JSONObject();
                param.put("fileId", fileId);
                // Set before enqueueing because onResponse passes this field on to
                // handleRemarkResponse.
                requestType = REMARKS_REQUEST;
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toString()
                );
                // Sends the company id, a JSON body holding fileId and a Bearer header; the reply
                // arrives in onResponse or onFailure of this fragment.
                Call<ResponseBody> call = apiService.getRemarks(companyId, body, "Bearer " + accessToken);
                call.enqueue(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches a MediaController and starts playback on the given view; start before preparation
     * lets VideoView begin once it is ready, and the prepared callback hides the progress bar and
     * shows the controls.
     */
    private void prepareVideo(VideoView videoView, String remarkUrl) {
        Uri uri = Uri.parse(remarkUrl);
        MediaController mediaController = new MediaController(getActivity());
        mediaController.setAnchorView(videoView);
        videoView.setVideoURI(uri);
        videoView.setMediaController(mediaController);
        videoView.start();
        videoView.setOnPreparedListener(mediaPlayer -> {
            progressBar.setVisibility(View.GONE);
            videoView.requestFocus();
            mediaController.show();
            Util.printLog("AddRemarks", "video preview: " + audioFileDuration + " ----------- " + documentVideoView.getDuration() + " ------ " + documentVideoView.getCurrentPosition());
        });
    }

    /**
     * Shows the audio section of the remark card, stops a playing audio file, and replaces any
     * previous remark player with a new one that prepares asynchronously.
     */
    private void playAudio(String url, String date) {
        textRemarkView.setVisibility(View.GONE);
        videoRemarkLayout.setVisibility(View.GONE);
        audioLayout.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        bottomCard.setVisibility(View.VISIBLE);
        dateText.setText(date);
        try {
            if (audioFilePlayer != null && audioFilePlayer.isPlaying()) {
                audioFilePlayer.stop();
                audioFileSeekBar.setProgress(0);
            }
            if (audioRemarkPlayer != null) {
                audioRemarkPlayer.release();
            }
            audioRemarkPlayer = new MediaPlayer();
            // Only http and https URLs get the music stream type; local paths go to setDataSource
            // without it.
            if (url.startsWith("https://") || url.startsWith("http://")) {
                audioRemarkPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            audioRemarkPlayer.setDataSource(url);
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            audioRemarkPlayer.setOnErrorListener((mp, what, extra) -> true);
            audioRemarkPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Start followed at once by pause leaves the prepared player paused at the beginning;
        // playback waits for a tap on the icon, and the seek bar max is set to the duration in
        // milliseconds.
        audioRemarkPlayer.setOnPreparedListener(mediaPlayer -> {
            audioRemarkDuration = audioRemarkPlayer.getDuration();
            audioRemarkSeekBar.setMax(audioRemarkDuration);
            audioRemarkPlayer.start();
            audioRemarkPlayer.pause();
        });

        // A tap while playing pauses the player, stops the timer and saves the player's position.
        // Otherwise it pauses the audio file, seeks to the saved position and starts a timer that
        // adds 100 ms every 100 ms, so 3 seconds of play moves the bar by 3000.
        audioRemarkIcon.setOnClickListener(view -> {
            if (audioRemarkPlayer.isPlaying()) {
                audioRemarkPlayer.pause();
                audioRemarkTimer.cancel();
                audioRemarkPosition = audioRemarkPlayer.getCurrentPosition();
            } else {
                pausePlayer(2);
                audioRemarkPlayer.seekTo(audioRemarkPosition);
                // The bar resets to 0, and the timer's first tick at delay 0 sets it back to the
                // saved position plus 100.
                audioRemarkSeekBar.setProgress(0);
                audioRemarkSeekBar.setMax(audioRemarkDuration);
                audioRemarkPlayer.start();
                audioRemarkTimer = new Timer();
                audioRemarkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!isSeekTracking) {
                            audioRemarkPosition += 100;
                            audioRemarkSeekBar.setProgress(audioRemarkPosition);
                        }
                    }
                }, 0, 100);
            }
        });

        // Completion resets the saved position, so the next tap plays from the start.
        audioRemarkPlayer.setOnCompletionListener(mediaPlayer -> {
            audioRemarkPosition = 0;
            audioRemarkTimer.cancel();
            audioRemarkSeekBar.setProgress(0);
        });

        audioRemarkSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the player seeks to the chosen position, and clearing the flag lets
                // the timer continue from there.
                audioRemarkPosition = seekBar.getProgress();
                audioRemarkPlayer.seekTo(audioRemarkPosition);
                isSeekTracking = false;
            }
        });
    }

    /**
     * remarkJson maps page-number strings to objects with remarkDate, remarkType and remark, such
     * as "2" pointing to an AUDIO remark URL. A page with an entry hides the add button and shows
     * the remark by type; a page without one hides the card and date. Exceptions, including a call
     * before the response has set remarkJson, are caught and printed.
     */
    private void showRemark() {
        try {
            if (remarkJson.has(String.valueOf(pageNumber))) {
                addRemarkButton.setVisibility(View.GONE);
                String date = DateUtil.getDateFormat1(remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remarkDate"));
                if ("AUDIO".equalsIgnoreCase(remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remarkType"))) {
                    playAudio(remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remark"), date);
                } else if ("VIDEO".equalsIgnoreCase(remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remarkType"))) {
                    showVideoRemark(remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remark"), date);
                } else if ("TEXT".equalsIgnoreCase(remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remarkType"))) {
                    showTextRemark(remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remark"), date);
                }
            } else {
                bottomCard.setVisibility(View.GONE);
                dateText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTextRemark(String text, String date) {
        // Hides the audio and video sections so that only the text and its date show in the card.
        textRemarkView.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        bottomCard.setVisibility(View.VISIBLE);
        dateText.setText(date);
        textRemarkView.setText(text);
        audioLayout.setVisibility(View.GONE);
        videoRemarkLayout.setVisibility(View.GONE);
    }

    private void showVideoRemark(String url, String date) {
        textRemarkView.setVisibility(View.GONE);
        audioLayout.setVisibility(View.GONE);
        videoRemarkLayout.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        bottomCard.setVisibility(View.VISIBLE);
        videoRemarkView.setVisibility(View.VISIBLE);
        dateText.setText(date);
        // The remark video starts playing at once in the small view; tapping its layout opens it
        // full screen through onClick.
        prepareVideo(videoRemarkView, url);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses and cancels the timers before release, so no timer keeps updating a bar for a
        // released player.
        pauseAllPlayers();
        if (audioFilePlayer != null) {
            audioFilePlayer.release();
        }
        if (audioRemarkPlayer != null) {
            audioRemarkPlayer.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment becomes visible, so the remark is fetched again and the file
        // is rendered again; for audio a new player is built.
        disPlayFile();
    }

    /**
     * Pauses whichever of the two video views and two audio players is playing and cancels its
     * timer. All steps share one try block, so an exception in one step skips the steps after it.
     */
    private void pauseAllPlayers() {
        try {
            if (videoRemarkView.isPlaying())
                videoRemarkView.pause();

            if (audioRemarkPlayer != null && audioRemarkPlayer.isPlaying()) {
                audioRemarkPlayer.pause();
                audioRemarkTimer.cancel();
            }

            if (audioFilePlayer != null && audioFilePlayer.isPlaying()) {
                audioFilePlayer.pause();
                // The play icon reappears as the paused indicator over the audio image.
                playIcon.setVisibility(View.VISIBLE);
                filePlayTimer.cancel();
            }

            if (documentVideoView.isPlaying()) {
                documentVideoView.pause();
                filePlayTimer.cancel();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0 or 1 pauses the audio remark, 2 or 3 pauses the audio file
    private void pausePlayer(int type) {
        // The calls shown here pass 0 (when the file starts) and 2 (when a remark starts); any
        // other value does nothing.
        switch (type) {
            case 0:
            case 1:
                if (audioRemarkPlayer != null && audioRemarkPlayer.isPlaying()) {
                    audioRemarkPlayer.pause();
                    audioRemarkTimer.cancel();
                }
                break;
            case 2:
            case 3:
                if (audioFilePlayer != null && audioFilePlayer.isPlaying()) {
                    audioFilePlayer.pause();
                    playIcon.setVisibility(View.VISIBLE);
                    filePlayTimer.cancel();
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous:
                // Page navigation is bounded to 1..pageCount; pressing previous on page 1 does
                // nothing.
                if (pageNumber > 1) {
                    pauseAllPlayers();
                    pageNumber = pageNumber - 1;
                    // The spinner stays until WebClient.onPageFinished hides it.
                    progressBar.setVisibility(View.VISIBLE);
                    // contains() matches anywhere in the name, so ".doc" also covers ".docx" and
                    // ".ppt" covers ".ppts". Office and PDF pages open as PDF in the embedded gview
                    // viewer. For example, baseUrl ".../a_" on page 2 gives the viewer ".../a_2.pdf".
                    // Everything else loads baseUrl + page + ".html".
                    if (documentName.contains(".pdf") || documentName.contains(".doc") || documentName.contains(".docx") || documentName.contains(".ppt") || documentName.contains(".ppts")) {
                        documentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + pageNumber + ".pdf";
                    } else if (documentName.contains(".xls") || documentName.contains(".xlsx")) {
                        documentUrl = baseUrl + pageNumber + ".html";
                    } else {
                        documentUrl = baseUrl + pageNumber + ".html";
                    }
                    webView.loadUrl(documentUrl);
                    subtitleText.setText(pageNumber + "/" + pageCount);
                    // After the page changes, showRemark swaps the card to the remark of the new
                    // page; the players were paused first so the old remark stops.
                    showRemark();
                }
                break;
            case R.id.next:
                // Mirrors previous: with pageCount 3, next on page 3 does nothing, and on page 2
                // it loads page 3.
                if (pageNumber < pageCount) {
                    pauseAllPlayers();
                    pageNumber = pageNumber + 1;
                    progressBar.setVisibility(View.VISIBLE);
                    if (documentName.contains(".pdf") || documentName.contains(".doc") || documentName.contains(".docx") || documentName.contains(".ppt") || documentName.contains(".ppts")) {
                        documentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + pageNumber + ".pdf";
                    } else if (documentName.contains(".xls") || documentName.contains(".xlsx")) {
                        documentUrl = baseUrl + pageNumber + ".html";
                    } else {
                        documentUrl = baseUrl + pageNumber + ".html";
                    }
                    webView.loadUrl(documentUrl);
                    subtitleText.setText(pageNumber + "/" + pageCount);
                    showRemark();
                }
                break;

            // Opens the current page's remark video full screen in PreviewActivity, passing the
            // remark URL as both local and online data with an empty date and id.
            case R.id.videoRemarkLayout:
                try {
                    pauseAllPlayers();
                    Intent intent = new Intent();
                    intent.setClass(requireActivity(), PreviewActivity.class);
                    intent.putExtra("type", "VIDEO");
                    intent.putExtra("data", remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remark"));
                    intent.putExtra("dataOnline", remarkJson.getJSONObject(String.valueOf(pageNumber)).getString("remark"));
                    intent.putExtra("dateTime", "");
                    intent.putExtra("uuid", "");
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Dismisses the dialog, then parses the body as the page-keyed remark map and shows the
     * current page's remark; a top-level "message" key is also shown to the user. Error bodies
     * from onResponse's fallback branch arrive here too.
     */
    public void handleRemarkResponse(String response, int statusCode, int requestType) {
        progressDialog.dismiss();
        switch (requestType) {
            case REMARKS_REQUEST:
                try {
                    remarkJson = new JSONObject(response);
                    showRemark();
                    if (remarkJson.has("message"))
                        Util.displayMessage(remarkJson.getString("message"), requireActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void disPlayFile() {
        // The network check applies only to remote paths; local files render offline, and without
        // a network the remote case shows a message and renders nothing.
        if ((filePath.startsWith("https://") || filePath.startsWith("http://")) && !ConnectionUtil.isNetworkAvailable(getActivity())) {
            Util.displayMessage("No Internet connection", requireActivity());
        } else {
            // The remark fetch starts before the file is rendered, for every file type.
            fetchRemark();
            if (filePath != null && filePath.length() <= 0) {
                Util.displayMessage(getString(R.string.url_not_found), requireActivity());
            } else if ("IMAGE".equalsIgnoreCase(fileType) || "DOC_IMAGE".equalsIgnoreCase(fileType)) {
                // Single-file types count as one page, which also bounds the page buttons to page
                // 1.
                pageCount = 1;
                imageView.setVisibility(View.VISIBLE);
                documentVideoView.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                if (filePath.startsWith("https://") || filePath.startsWith("http://")) {
                    if (!ConnectionUtil.isNetworkAvailable(getActivity()))
                        Util.displayMessageToast(getString(R.string.no_internet_connection), getActivity());
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        // Downloads the remote image in the background; 10 is passed as the
                        // position, and the result arrives in downloadImageCallBack.
                        new ConnectionUtil.DownloadImage(getActivity(), this, filePath, 10).execute();
                    }
                } else {
                    // A local path is decoded directly on this thread.
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    imageWidth = bitmap.getWidth();
                    imageHeight = bitmap.getHeight();
                    if (imageWidth > 768)
                        imageWidth = 786;
                    if (imageHeight > 1024)
                        imageHeight = 1024;
                    imageWidth = com.beltara.utils.Util.getScreenWidthInDPs(getActivity());
                    imageHeight = com.beltara.utils.Util.getScreenHeightInDPs(getActivity());
                    imageView.setImageBitmap(bitmap);
                }
            } else if ("VIDEO".equalsIgnoreCase(fileType) || "DOC_VIDEO".equalsIgnoreCase(fileType)) {
                pageCount = 1;
                imageView.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                documentVideoView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                // The file video starts on its own; its MediaController shows once it is prepared.
                prepareVideo(documentVideoView, filePath);
            } else if ("AUDIO".equalsIgnoreCase(fileType) || "DOC_AUDIO".equalsIgnoreCase(fileType)) {
                pageCount = 1;
                // The image view shows the audio icon and acts as the play button, with the seek
                // bar and time labels underneath.
                imageView.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.VISIBLE);
                documentVideoView.setVisibility(View.GONE);
                playIcon.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);

                playIcon.setColorFilter(ContextCompat.getColor(requireActivity(), android.R.color.black));
                playIcon.setPadding(0, 50, 0, 0);
                imageView.setImageResource(R.mipmap.ic_audio);
                imageView.setBackgroundResource(R.color.audio_back_color);

                try {
                    // A new player is built on each call; onStop released the one from the
                    // previous start.
                    audioFilePlayer = new MediaPlayer();
                    audioFilePlayer.setDataSource(filePath);
                    audioFilePlayer.setOnErrorListener((mp, what, extra) -> true);
                    audioFilePlayer.prepareAsync();
                    // The play toggle is attached only after preparation, so taps before the file
                    // is ready do nothing from this code.
                    audioFilePlayer.setOnPreparedListener(mediaPlayer -> {
                        audioFileSeekBar.setProgress(0);
                        // The seek bar max is the duration in milliseconds, matching the seek
                        // position.
                        audioFileDuration = mediaPlayer.getDuration();
                        // Util.timer formats milliseconds; before play, remaining shows the full
                        // duration and elapsed shows zero.
                        remainingTimeText.setText(Util.timer(mediaPlayer.getDuration()));
                        elapsedTimeText.setText(Util.timer(0));
                        audioFileSeekBar.setMax(audioFileDuration);
                        audioFilePlayer.start();
                        audioFilePlayer.pause();

                        imageView.setOnClickListener(view -> {
                            if (audioFilePlayer.isPlaying()) {
                                audioFilePlayer.pause();
                                filePlayTimer.cancel();
                                playIcon.setVisibility(View.VISIBLE);
                            } else {
                                // Pauses the audio remark so only one audio source plays.
                                pausePlayer(0);
                                // The player resumes where it was paused, and the timer's first
                                // tick sets the bar to audioFilePosition plus 100.
                                audioFileSeekBar.setProgress(0);
                                audioFilePlayer.start();
                                audioFileDuration = audioFilePlayer.getDuration();
                                audioFileSeekBar.setMax(audioFileDuration);
                                filePlayTimer = new Timer();
                                filePlayTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // audioFilePosition holds the file's playback position in
                                        // milliseconds. It is reset to 0 on completion and set
                                        // from the seek bar on drag.
                                        audioFilePosition += 100;
                                        audioFileSeekBar.setProgress(audioFilePosition);
                                    }
                                }, 0, 100);
                                playIcon.setVisibility(View.GONE);
                            }
                        });
                    });
                    // Completion resets position, bar and icon so the next tap starts from the
                    // beginning.
                    audioFilePlayer.setOnCompletionListener(mediaPlayer -> {
                        filePlayTimer.cancel();
                        audioFileSeekBar.setProgress(0);
                        audioFilePosition = 0;
                        playIcon.setVisibility(View.VISIBLE);
                    });

                    audioFileSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Called for timer updates as well as drags; with a 60000 ms duration
                            // and progress 15000, remaining shows 45000 ms and elapsed 15000 ms.
                            remainingTimeText.setText(Util.timer(audioFileDuration - progress));
                            elapsedTimeText.setText(Util.timer(progress));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // The player seeks only when the drag ends.
                            audioFilePosition = seekBar.getProgress();
                            audioFilePlayer.seekTo(audioFilePosition);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("DOC".equalsIgnoreCase(fileType)) {
                imageView.setVisibility(View.GONE);
                seekBarLayout.setVisibility(View.GONE);
                documentVideoView.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // A single-page document has no page number in its URL. For example, baseUrl ".../a"
                // gives the viewer ".../a.pdf", and the subtitle reads "1/1".
                if (pageCount == 1) {
                    if (documentName.contains(".pdf") || documentName.contains(".doc") || documentName.contains(".docx") || documentName.contains(".ppt") || documentName.contains(".ppts")) {
                        documentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + ".pdf";
                    } else if (documentName.contains(".xls") || documentName.contains(".xlsx")) {
                        documentUrl = baseUrl + ".html";
                    } else {
                        documentUrl = baseUrl + ".html";
                    }
                    webView.loadUrl(documentUrl);
                    subtitleText.setText(pageNumber + "/1");
                } else {
                    // A multi-page document opens at the current pageNumber, so a return through
                    // onStart reloads the page that was on screen.
                    if (documentName.contains(".pdf") || documentName.contains(".doc") || documentName.contains(".docx") || documentName.contains(".ppt") || documentName.contains(".ppts")) {
                        documentUrl = "https://docs.google.com/gview?embedded=true&url=" + baseUrl + pageNumber + ".pdf";
                    } else if (documentName.contains(".xls") || documentName.contains(".xlsx")) {
                        documentUrl = baseUrl + pageNumber + ".html";
                    } else {
                        documentUrl = baseUrl + pageNumber + ".html";
                    }
                    webView.loadUrl(documentUrl);
                    subtitleText.setText(pageNumber + "/" + pageCount);
                }
                // Zoom controls and JavaScript are enabled for the page viewer, file access is
                // turned off, and the initial scale is 90 percent.
                WebSettings webSettings = webView.getSettings();
                webSettings.setBuiltInZoomControls(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAllowFileAccess(false);
                webView.setInitialScale(90);
                // WebClient hides the spinner shown below once the page finishes loading.
                webView.setWebViewClient(new WebClient());
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Receives the downloaded image; a null bitmap only hides the spinner and leaves the image
     * view empty.
     */
    @Override
    public void downloadImageCallBack(Bitmap bitmap, int position) {
        progressBar.setVisibility(View.GONE);
        if (bitmap != null) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            if (imageWidth > 768)
                imageWidth = 786;
            if (imageHeight > 1024)
                imageHeight = 1024;
            imageWidth = Util.getScreenWidthInDPs(getActivity());
            imageHeight = Util.getScreenHeightInDPs(getActivity());
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onResponse(@NotNull Call<ResponseBody> call, @NotNull Response<ResponseBody> response) {
        try {
            // A 200 body goes to handleRemarkResponse, which dismisses the dialog.
            if (response.code() == 200) {
                if (response.body() != null) {
                    handleRemarkResponse(response.body().string(), response.code(), requestType);
                }
            } else if (response.code() == 401) {
                if (response.errorBody() != null) {
                    com.beltara.utils.Util.logout(requireActivity(), response.errorBody().string());
                }
            } else if (response.code() == 406) {
                progressDialog.dismiss();
                if (response.errorBody() != null) {
                    com.beltara.utils.Util.updatePrivacyPolicy(requireActivity(), response.errorBody().string());
                }
            } else if (response.code() == 412 || response.code() == 500) {
                progressDialog.dismiss();
                try {
                    if (response.errorBody() != null) {
                        com.beltara.utils.Util.displayMessage(new JSONObject(response.errorBody().string()).getString("message"), requireActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other status passes its error body to handleRemarkResponse, which shows its
                // "message" if it parses as JSON.
                if (response.errorBody() != null) {
                    handleRemarkResponse(response.errorBody().string(), response.code(), requestType);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(@NotNull Call<ResponseBody> call, @NotNull Throwable t) {
        // A failed call only closes the dialog; no message is shown and no remark is displayed.
        progressDialog.dismiss();
    }

    /**
     * Hides the page spinner when a document page finishes loading.
     */
    private class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default returns false, so links in the page load inside the same WebView.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
