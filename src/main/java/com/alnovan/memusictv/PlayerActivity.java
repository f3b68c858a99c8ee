package com.alnovan.memusictv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.alnovan.memusictv.utils.AppHelpers;
import com.alnovan.memusictv.utils.SimpleNotificationService;

import java.util.Map;

/**
 * Plays the stream whose address is the intent's data.
 */
public class PlayerActivity extends Activity {

  private VideoView mVideoView;

  /** Title of the playing stream, as stored in AppHelpers.getStreams(). **/
  private String mStreamTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.player);

    Uri stream = getIntent().getData();
    AppHelpers.setCurrentStream(stream.toString());

    mVideoView = (VideoView) findViewById(R.id.videoView);
    mVideoView.setVideoURI(stream);
    mVideoView.start();

    for (Object entry : AppHelpers.getStreams().entrySet()) {
      if (stream.toString().equals(((Map.Entry) entry).getValue())) {
        mStreamTitle = (String) ((Map.Entry) entry).getKey();
      }
    }
    sendToNotification(SimpleNotificationService.ACTION_SHOW_NOTIFICATION,
        getString(R.string.very_short_description));
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Left with Home, the player keeps its notification; closed with Back, it is dismissed.
    if (isFinishing()) sendToNotification(SimpleNotificationService.ACTION_DISMISS_NOTIFICATION, null);
  }

  /**
   * Hands an action to SimpleNotificationService, with the stream's title and the given text.
   */
  private void sendToNotification(String action, String text) {
    startService(new Intent(this, SimpleNotificationService.class).setAction(action)
        .putExtra(SimpleNotificationService.EXTRA_ADD_TO_NOTIF_TITLE, mStreamTitle)
        .putExtra(SimpleNotificationService.EXTRA_NOTIF_CONTENT, text));
  }
}
