/*
 * Checks under Robolectric that each of the main screen's three stream buttons shows its title and
 * starts PlayerActivity with its stream address as the intent data. It then checks that a player
 * built from the last such intent plays that address and records it in AppHelpers as the current
 * stream.
 */
package com.alnovan.memusictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.VideoView;

import com.alnovan.memusictv.utils.AppHelpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void buttonsOpenThePlayerOnTheirStreams() {
    // The player reads and writes static state in AppHelpers, so the test first confirms that the
    // running application is an AppHelpers.
    assertTrue(RuntimeEnvironment.getApplication() instanceof AppHelpers);
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    assertTrue(main.getActionBar().isShowing());

    int[] buttons = {R.id.stream240Button, R.id.stream360Button, R.id.streamHDButton};
    int[] titles = {R.string.stream_title_240p, R.string.stream_title_360p, R.string.stream_title_hd};
    int[] addresses = {R.string.stream_240p_address, R.string.stream_360p_address, R.string.stream_720p_address};
    Intent started = null;
    for (int i = 0; i < buttons.length; i++) {
      Button button = main.findViewById(buttons[i]);
      assertEquals(main.getString(titles[i]), button.getText().toString());
      button.performClick();
      // getNextStartedActivity removes the intent it returns, so each click is checked against its
      // own intent. After the loop, started holds the HD button's intent, with the 720p address.
      started = shadowOf(main).getNextStartedActivity();
      assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
      assertEquals(main.getString(addresses[i]), started.getDataString());
    }

    // setup runs onCreate, where the player sets the video URI, starts playback and stores the
    // current stream, so all three are visible straight away.
    ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class, started).setup();
    ShadowVideoView video = shadowOf((VideoView) player.get().findViewById(R.id.videoView));
    assertEquals(started.getDataString(), video.getVideoURIString());
    assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    assertEquals(started.getDataString(), AppHelpers.getCurrentStream());
    // Stopping unregisters the player's network and orientation listeners, so no listener is left
    // behind.
    player.pause().stop().destroy();
  }
}
