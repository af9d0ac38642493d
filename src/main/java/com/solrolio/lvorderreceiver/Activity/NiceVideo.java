/*
 * Plays a network or local video whose URI comes in the intent, with the standard playback
 * controls attached to the VideoView. The back button only finishes the screen.
 */
package com.solrolio.lvorderreceiver.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solrolio.lvorderreceiver.R;

/**
 * Plays the video whose full URL comes in the "video_url" extra.
 */
public class NiceVideo extends BaseActivity {
    private VideoView videoView;
    private ImageButton img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nice_video);
        img_back = findViewById(R.id.video_back);
        videoView = findViewById(R.id.video_view);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String url = getIntent().getStringExtra("video_url");
        MediaController mediaController = new MediaController(this);
        // Anchoring positions the control bar against the video view rather than the window.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        // Without the extra, the controller is attached but nothing is loaded or started.
        if (url != null) {
            videoView.setVideoURI(Uri.parse(url));
            // Playback starts right after the URI is set, without waiting for a prepared listener.
            videoView.start();
        }
    }
}
