/*
 * Shows a VideoView with a system MediaController for one recording. setVideoUrl must be called
 * before the view is created, because onCreateView reads title and url once. Playback starts by
 * itself once the video is prepared, and closing stops it before handing off to the callback.
 */
package com.beltara.dialog;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.beltara.R;

/**
 * Plays a video recording of a lead call from its URL. Closing calls the callback, which
 * dismisses the dialog.
 */
public class PlayVideoFragment extends DialogFragment {

    public interface Callbacks {
        void onClose();
    }

    private Callbacks callbacks;
    private String title = "";
    private String url = "";

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setVideoUrl(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_video, container, false);
        TextView titleView = view.findViewById(R.id.tvVideoTitle);
        ImageView closeView = view.findViewById(R.id.ivCloseVideo);
        VideoView videoView = view.findViewById(R.id.videoView);
        titleView.setText(title);
        closeView.setOnClickListener(v -> {
            // Stopped here, before the callback dismisses the dialog, so playback ends even when
            // no callback is set.
            videoView.stopPlayback();
            if (callbacks != null) {
                callbacks.onClose();
            }
        });
        MediaController mediaController = new MediaController(getContext());
        // Anchoring places the play, pause and seek controls over the video view.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(url));
        // setVideoURI only begins loading, so start has to wait for the prepared event.
        videoView.setOnPreparedListener(mp -> videoView.start());
        return view;
    }
}
