/*
 * Drives PlayerActivity and SimpleNotificationService through Robolectric to check the player's
 * notification, its network-driven pause and resume, and its orientation-driven action bar. The
 * helpers play Android's part: setOnline swaps the active network and broadcasts the change,
 * waitFor moves the main looper's clock forward, and deliverStartedServices passes each queued
 * service intent to one created service. Each player is opened with setup, so onCreate, onStart
 * and onResume have all run before any assertion.
 */
package com.alnovan.memusictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.VideoView;

import com.alnovan.memusictv.utils.AppHelpers;
import com.alnovan.memusictv.utils.SimpleNotificationService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * One created service per test instance; every delivered intent reaches this same object, so
   * later calls see what earlier ones posted.
   */
  private final ServiceController<SimpleNotificationService> service =
      Robolectric.buildService(SimpleNotificationService.class).create();

  private final ConnectivityManager connectivity =
      (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
  /**
   * The default active network, kept so that setOnline(true) can put it back after it was set to
   * null.
   */
  private final NetworkInfo network = connectivity.getActiveNetworkInfo();

  private ActivityController<PlayerActivity> open(String address) {
    return Robolectric.buildActivity(PlayerActivity.class,
        new Intent(app, PlayerActivity.class).setData(Uri.parse(address))).setup();
  }

  private ShadowVideoView video(ActivityController<PlayerActivity> player) {
    return shadowOf((VideoView) player.get().findViewById(R.id.videoView));
  }

  /** Sets the network as Android does: the active network, then a connectivity broadcast. */
  private void setOnline(boolean online) {
    shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Idling the main looper runs the broadcast's receivers before setOnline returns.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void waitFor(long millis) {
    // Runs every task that falls due within the given span of fake time, including delayed ones.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Hands the intents that the app started to the service, as Android would. */
  private void deliverStartedServices() {
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      // Every intent gets flags 0 and start id 1.
      service.withIntent(intent).startCommand(0, 1);
    }
  }

  private Notification shown() {
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Returns the notification posted under the id the service uses, or null once it has been
    // cancelled, as the closing check in the first test relies on.
    return shadowOf(manager).getNotification(5346);
  }

  /** Checks that the player is paused and says so, then plays again once the network returns. */
  private void assertPausedUntilNetworkReturns(ActivityController<PlayerActivity> player) {
    assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
    // The pause sends its text to the service as a started-service intent, so the intent must be
    // delivered before the text can be seen.
    deliverStartedServices();
    assertEquals(app.getString(R.string.network_unavailable),
        shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    setOnline(true);
    assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
  }

  @Test
  public void playerShowsNotificationThatReopensItAndDismissesItWhenClosed() {
    String address = app.getString(R.string.stream_360p_address);
    ActivityController<PlayerActivity> player = open(address);
    deliverStartedServices();

    Notification notification = shown();
    // The title is the app name followed by the stream's title in parentheses, here 360p.
    assertEquals(app.getString(R.string.app_name) + " (360p)",
        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(PlayerActivity.class.getName(), reopen.getComponent().getClassName());
    assertEquals(address, reopen.getDataString());

    // Finishing first makes isFinishing true in onStop, so the player sends the dismiss action
    // instead of keeping the notification.
    player.get().finish();
    player.pause().stop().destroy();
    deliverStartedServices();
    assertNull(shown());
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }

  @Test
  public void updateShowsFirstAndEmptyTextKeepsTheEarlierOne() {
    // Sent straight to the service, without a player, to test its update handling on its own.
    Intent update = new Intent(SimpleNotificationService.ACTION_UPDATE_NOTIFICATION)
        .putExtra(SimpleNotificationService.EXTRA_ADD_TO_NOTIF_TITLE, "HD")
        .putExtra(SimpleNotificationService.EXTRA_NOTIF_CONTENT, "Playing");
    service.withIntent(update).startCommand(0, 1);
    assertEquals("Playing", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    // putExtra replaces the content with an empty string. The shown text stays "Playing", while
    // the info text shows the short description.
    service.withIntent(update.putExtra(SimpleNotificationService.EXTRA_NOTIF_CONTENT, "")).startCommand(0, 2);
    Notification notification = shown();
    assertEquals("Playing", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(app.getString(R.string.very_short_description),
        notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
  }

  @Test
  public void playerPausesWithoutNetworkAndPlaysWhenItReturns() {
    ActivityController<PlayerActivity> player = open(app.getString(R.string.stream_240p_address));
    // Brings the network to a known online state before the outage is staged.
    setOnline(true);

    setOnline(false);
    // A loss is acted on only after 4000 ms: at 3999 ms the video still plays, and one more
    // millisecond pauses it.
    waitFor(3999);
    assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
    waitFor(1);
    assertPausedUntilNetworkReturns(player);
    player.pause().stop().destroy();
  }

  @Test
  public void playerOpenedWithoutNetworkIsPausedUntilItReturns() {
    ActivityController<PlayerActivity> first = open(app.getString(R.string.stream_240p_address));
    setOnline(true);
    deliverStartedServices();
    // With the state unchanged, a player that opens is told it alone: the first one sends nothing.
    ActivityController<PlayerActivity> second = open(app.getString(R.string.stream_360p_address));
    Intent sent;
    while ((sent = shadowOf(app).getNextStartedService()) != null) {
      // The loop also passes when nothing was queued; it only rules out intents carrying the first
      // player's title.
      assertEquals("360p", sent.getStringExtra(SimpleNotificationService.EXTRA_ADD_TO_NOTIF_TITLE));
    }
    first.pause().stop().destroy();
    second.pause().stop().destroy();

    shadowOf(connectivity).setActiveNetworkInfo(null);
    // A sticky broadcast is kept and handed to receivers that register later, so the next player
    // learns at start that it is offline.
    app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    ActivityController<PlayerActivity> player = open(app.getString(R.string.stream_360p_address));
    // No waitFor is needed here: a player that opens while offline is already paused.
    assertPausedUntilNetworkReturns(player);
    player.pause().stop().destroy();
  }

  @Test
  public void shortOutageIsNotReportedAndLastListenerUnregistersTheReceiver() {
    ActivityController<PlayerActivity> player = open(app.getString(R.string.stream_240p_address));
    setOnline(true);

    setOnline(false);
    // A 2000 ms outage is shorter than the 4000 ms delay, so once the network returns, no pause
    // ever happens.
    waitFor(2000);
    setOnline(true);
    waitFor(2000);
    assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());

    player.pause().stop().destroy();
    // Once the only listener has gone, the connectivity receiver must be unregistered as well.
    assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
  }

  @Test
  public void landscapeHidesTheActionBarAndPortraitShowsIt() {
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    // Robolectric's sensor manager has no accelerometer by default; one is added so that readings
    // can be sent to its listeners.
    shadowOf(sensors).addSensor(accelerometer);
    ActivityController<PlayerActivity> player = open(app.getString(R.string.stream_720p_address));

    // Gravity along x reads as landscape and gravity along y as portrait.
    float[][] landscape = {{9.8f, 0, 0}}, gap = {{-7, 7, 0}, {0, 0, 9.8f}}, portrait = {{0, 9.8f, 0}};
    tilt(sensors, accelerometer, landscape);
    assertFalse(player.get().getActionBar().isShowing());
    // 45 degrees lies between bands, and a device lying flat gives -1: neither changes anything.
    tilt(sensors, accelerometer, gap);
    // The orientation stays where the landscape reading left it.
    assertEquals(AppHelpers.Orientations.LANDSCAPE, AppHelpers.Orientations.getCurrentOrientation());
    assertFalse(player.get().getActionBar().isShowing());
    tilt(sensors, accelerometer, portrait);
    assertTrue(player.get().getActionBar().isShowing());
    player.pause().stop().destroy();
  }

  /**
   * Sends each reading in order, then idles the main looper so that any orientation callbacks run
   * before the caller's checks.
   */
  private void tilt(SensorManager sensors, Sensor accelerometer, float[][] readings) {
    for (float[] reading : readings) {
      shadowOf(sensors).sendSensorEventToListeners(
          SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(reading).build());
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
