package com.beltara.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.beltara.R;
import com.beltara.utils.SessionManager;
import com.beltara.utils.TouchImageView;
import com.beltara.utils.Util;

import java.io.File;

/**
 * Shows one image, video, audio or pdf. "data" is the local path or URL; when it is not a file on
 * the device, "dataOnline" is used unless it is missing or "NIL". Files opened from a lead or
 * customer ("isCameFromLead") are always online, so their "data" is used as given.
 */
public class PreviewActivity extends AppCompatActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new SessionManager(this).getScreenshotEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(R.layout.preview);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.preview));
        }
        String type = getIntent().getStringExtra("type");
        String data = getIntent().getStringExtra("data");
        String dataOnline = getIntent().getStringExtra("dataOnline");
        if (!getIntent().getBooleanExtra("isCameFromLead", false)
                && (data == null || !(data.startsWith("http") || new File(data).exists()))
                && dataOnline != null && dataOnline.length() > 0 && !"NIL".equalsIgnoreCase(dataOnline)) {
            data = dataOnline;
        }
        if (type == null || data == null || data.length() == 0) {
            Util.displayMessageToast(getString(R.string.txt_url_not_found), this);
            finish();
            return;
        }

        TouchImageView imageView = findViewById(R.id.imageView);
        videoView = findViewById(R.id.videoView);
        WebView webView = findViewById(R.id.webView);
        ProgressBar progressBar = findViewById(R.id.progress_bar);
        imageView.setMaxZoom(4f);

        String upperType = type.toUpperCase();
        if (upperType.contains("VIDEO") || upperType.contains("AUDIO")) {
            videoView.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(data.startsWith("http") ? Uri.parse(data) : Uri.fromFile(new File(data)));
            videoView.setOnPreparedListener(mp -> {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            });
            if (upperType.contains("AUDIO")) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.ic_audio);
            }
        } else if ("PDF".equals(upperType)) {
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            webView.loadUrl(data.startsWith("http") ? "https://docs.google.com/gview?embedded=true&url=" + Uri.encode(data) : Uri.fromFile(new File(data)).toString());
        } else {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(this).load(data.startsWith("http") ? data : new File(data)).into(imageView);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
