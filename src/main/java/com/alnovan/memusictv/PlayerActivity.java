package com.alnovan.memusictv;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.alnovan.memusictv.utils.AppHelpers;

/**
 * Plays the stream whose address is the intent's data.
 */
public class PlayerActivity extends Activity {

  private VideoView mVideoView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.player);

    Uri stream = getIntent().getData();
    AppHelpers.setCurrentStream(stream.toString());

    mVideoView = (VideoView) findViewById(R.id.videoView);
    mVideoView.setVideoURI(stream);
    mVideoView.start();
  }
}
