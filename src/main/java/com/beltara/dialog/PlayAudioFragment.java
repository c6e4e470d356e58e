/*
 * Streams one recording through a single MediaPlayer owned by the fragment and shows a play/pause
 * toggle, a seek bar and an elapsed-time label. setTitleAndUrl must run before the view is
 * created, because onCreateView reads title and url once to fill the label and set the data
 * source. Preparation is asynchronous, and only its listener sets the seek bar range, starts
 * playback and creates the timer. Until then the timer field is null, so the close callback can
 * receive null for it. The seek bar works in milliseconds throughout.
 */
package com.beltara.dialog;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.beltara.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Plays a call recording from its URL. Closing hands the player and the progress timer to the
 * callback, which dismisses the dialog and releases them.
 */
public class PlayAudioFragment extends DialogFragment {

    public interface Callbacks {
        void onClose(MediaPlayer mediaPlayer, Timer timer);
    }

    /**
     * Null until setCallbacks runs; until then the close button does nothing.
     */
    private Callbacks callbacks;
    private String title = "";
    private String url = "";
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Created by the prepared listener, so it stays null if preparation never finishes.
     */
    private Timer timer;

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setTitleAndUrl(String title, String url) {
        this.title = title;
        this.url = url;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play_audio, container, false);
        TextView titleView = view.findViewById(R.id.tvAudioTitle);
        TextView timeView = view.findViewById(R.id.tvAudioTime);
        ImageView playView = view.findViewById(R.id.ivPlayPause);
        ImageView closeView = view.findViewById(R.id.ivCloseAudio);
        SeekBar seekBar = view.findViewById(R.id.audioSeekBar);
        titleView.setText(title);

        // Reads the player's own state rather than a flag, so after the track completes a tap
        // starts it again.
        playView.setOnClickListener(v -> {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playView.setImageResource(android.R.drawable.ic_media_play);
            } else {
                mediaPlayer.start();
                playView.setImageResource(android.R.drawable.ic_media_pause);
            }
        });
        closeView.setOnClickListener(v -> {
            if (callbacks != null) {
                callbacks.onClose(mediaPlayer, timer);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user touches seek, because the timer's own setProgress calls also fire this
                // listener and would otherwise seek the player to where it already is every
                // second.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        try {
            // reset returns the player to the idle state, where setDataSource is allowed even if
            // the player was used before.
            mediaPlayer.reset();
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(mp -> {
                // Duration and progress are both in milliseconds, so the bar's max matches
                // getCurrentPosition directly.
                seekBar.setMax(mp.getDuration());
                mp.start();
                playView.setImageResource(android.R.drawable.ic_media_pause);
                // The timer only moves the seek bar and the elapsed time while the dialog shows.
                timer = new Timer();
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // The task runs on the timer's own thread and can fire after the fragment
                        // is detached; with no activity it skips the update.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(() -> {
                            // The label uses whole seconds: 125400 ms gives 125, which shows as
                            // 02:05.
                            int position = mediaPlayer.getCurrentPosition() / 1000;
                            seekBar.setProgress(mediaPlayer.getCurrentPosition());
                            timeView.setText(String.format(Locale.getDefault(), "%02d:%02d", position / 60, position % 60));
                        });
                    }
                }, 0, 1000);
            });
            mediaPlayer.setOnCompletionListener(mp -> playView.setImageResource(android.R.drawable.ic_media_play));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad URL or a data source error is only printed; the dialog still opens, but
            // without playback or a timer.
            e.printStackTrace();
        }
        return view;
    }
}
