/*
 * Plays one album video full screen, with tap-to-toggle playback, a play icon and a close button.
 * initParams reads the AlbumFile from the "file" intent extra. findViewByIds binds the views, sets
 * the video path and starts playing, and addListener wires the click and completion handlers.
 * findViewByIds uses albumFile, so initParams must run before it. The play icon is visible while
 * the video is paused or finished and hidden while it plays.
 */
package com.iqiyi.mall.fanfan.photoalbum.app.album;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.iqiyi.mall.R;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;
import com.iqiyi.mall.fanfan.photoalbum.mvp.BaseActivity;

/**
 * Play the video. <br />
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

	protected VideoView videoView;
	protected View clickView;
	protected ImageView playIcon;
	protected ImageView closeButton;

	protected AlbumFile albumFile;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Lets the layout extend behind the status and navigation bars so the video can fill the
		// screen.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity_video);
    }

    /**
     * Does nothing when no video is playing, so onPause can call it at any time.
     */
    private void pausePlayback() {
        if (videoView != null && videoView.isPlaying()) {
        	videoView.pause();
        	playIcon.setVisibility(View.VISIBLE);
        }
    }

    private void startPlayback() {
        if (videoView != null && !videoView.isPlaying()) {
        	videoView.start();
        	playIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void addListener() {
    	clickView.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
            	// When the video ends, the icon is shown again so the user can start it again.
            	playIcon.setVisibility(View.VISIBLE);
            }
        });
    }

	@Override
	public void findViewByIds(View view) {
		videoView = (VideoView)view.findViewById(R.id.vv_player);
		clickView = view.findViewById(R.id.view_click);
		playIcon = (ImageView)view.findViewById(R.id.iv_play);
        closeButton = (ImageView)view.findViewById(R.id.iv_close);

		// albumFile comes from initParams, so the "file" extra must be present.
		videoView.setVideoPath(albumFile.getPath());
        startPlayback();
	}

	@Override
	public void initParams() {
		albumFile = getIntent().getParcelableExtra("file");
	}

	@Override
	public void onClick(View v) {
		if (v == clickView) {
			// A tap on the video area toggles between paused and playing.
			if (videoView.isPlaying())
				pausePlayback();
			else
				startPlayback();
		} else if (v == playIcon) {
			startPlayback();
		} else if (v == closeButton)
	        finish();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the activity is destroyed.
        if (videoView != null)
        	videoView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The isPlaying check in startPlayback stops a second start when findViewByIds has already
        // begun playback.
        startPlayback();
    }

}
