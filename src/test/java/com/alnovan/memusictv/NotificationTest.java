package com.alnovan.memusictv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alnovan.memusictv.utils.SimpleNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private final ServiceController<SimpleNotificationService> service =
      Robolectric.buildService(SimpleNotificationService.class).create();

  /** Hands the intents that the app started to the service, as Android would. */
  private void deliverStartedServices() {
    Intent intent;
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      service.withIntent(intent).startCommand(0, 1);
    }
  }

  private Notification shown() {
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    return shadowOf(manager).getNotification(5346);
  }

  @Test
  public void playerShowsNotificationThatReopensItAndDismissesItWhenClosed() {
    String address = app.getString(R.string.stream_360p_address);
    ActivityController<PlayerActivity> player = Robolectric.buildActivity(PlayerActivity.class,
        new Intent(app, PlayerActivity.class).setData(Uri.parse(address))).setup();
    deliverStartedServices();

    Notification notification = shown();
    assertEquals(app.getString(R.string.app_name) + " (360p)",
        notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(PlayerActivity.class.getName(), reopen.getComponent().getClassName());
    assertEquals(address, reopen.getDataString());

    player.get().finish();
    player.pause().stop().destroy();
    deliverStartedServices();
    assertEquals(null, shown());
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }

  @Test
  public void updateShowsFirstAndEmptyTextKeepsTheEarlierOne() {
    Intent update = new Intent(SimpleNotificationService.ACTION_UPDATE_NOTIFICATION)
        .putExtra(SimpleNotificationService.EXTRA_ADD_TO_NOTIF_TITLE, "HD")
        .putExtra(SimpleNotificationService.EXTRA_NOTIF_CONTENT, "Playing");
    service.withIntent(update).startCommand(0, 1);
    assertEquals("Playing", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

    service.withIntent(update.putExtra(SimpleNotificationService.EXTRA_NOTIF_CONTENT, "")).startCommand(0, 2);
    Notification notification = shown();
    assertEquals("Playing", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals(app.getString(R.string.very_short_description),
        notification.extras.getCharSequence(Notification.EXTRA_INFO_TEXT).toString());
  }
}
