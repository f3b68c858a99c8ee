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
public class PlayerActivity extends Activity implements AppHelpers.Network.NetworkStateListener,
    AppHelpers.Orientations.DeviceOrientationListener {

  private VideoView mVideoView;

  /** Title of the playing stream, as stored in AppHelpers.getStreams(). **/
  private String mStreamTitle;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.player);

    Uri stream = getIntent().getData();
    AppHelpers.setCurrentStream(stream.toString());

    mVideoView = findViewById(R.id.videoView);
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
  protected void onStart() {
    super.onStart();
    AppHelpers.Network.addNetworkStateListener(this);
    AppHelpers.Orientations.addorientationChangeListener(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AppHelpers.Network.removeNetworkStateListener(this);
    AppHelpers.Orientations.removeOrientationChangeListener(this);
    // Left with Home, the player keeps its notification; closed with Back, it is dismissed.
    if (isFinishing()) sendToNotification(SimpleNotificationService.ACTION_DISMISS_NOTIFICATION, null);
  }

  @Override
  public void onNetworkAvailable() {
    mVideoView.start();
    sendToNotification(SimpleNotificationService.ACTION_UPDATE_NOTIFICATION,
        getString(R.string.very_short_description));
  }

  @Override
  public void onNetworkUnvailable() {
    mVideoView.pause();
    sendToNotification(SimpleNotificationService.ACTION_UPDATE_NOTIFICATION,
        getString(R.string.network_unavailable));
  }

  /**
   * Hides the action bar in landscape, so that the video fills the screen, and shows it in portrait.
   */
  @Override
  public void onOrientationChanged() {
    AppHelpers.Orientations orientation = AppHelpers.Orientations.getCurrentOrientation();
    if (orientation == AppHelpers.Orientations.LANDSCAPE
        || orientation == AppHelpers.Orientations.REVERSE_LANDSCAPE) {
      getActionBar().hide();
    } else {
      getActionBar().show();
    }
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
