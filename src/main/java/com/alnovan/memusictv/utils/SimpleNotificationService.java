package com.alnovan.memusictv.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.alnovan.memusictv.PlayerActivity;
import com.alnovan.memusictv.R;

/**
 * Simple notification service
 */
public class SimpleNotificationService extends Service {

  /** ACTION to show the notification. **/
  public static final String ACTION_SHOW_NOTIFICATION = "SimpleNotificationService.ACTION_SHOW_NOTIFICATION";

  /** ACTION to pass new title/content to the notification. **/
  public static final String ACTION_UPDATE_NOTIFICATION = "SimpleNotificationService.ACTION_UPDATE_NOTIFICATION";

  /** ACTION to dismiss notification and stop the service. **/
  public static final String ACTION_DISMISS_NOTIFICATION = "SimpleNotificationService.ACTION_DISMISS_NOTIFICATION";

  /** Extra containing title of the currently playing stream (to be showed in notification). **/
  public static final String EXTRA_ADD_TO_NOTIF_TITLE = "SimpleNotificationService.EXTRA_ADD_TO_NOTIF_TITLE";

  /** Extra containing content description notification. **/
  public static final String EXTRA_NOTIF_CONTENT = "SimpleNotificationService.EXTRA_NOTIF_CONTENT";

  /** Id to be used for Notification setting. **/
  final int NOTIFICATION_ID = 5346;

  /** Object to manage notifications. **/
  NotificationManager mNotificationManager;


  /**
   * Kept so that updates change the existing notification; it is set only once setupAsForeground
   * has run.
   */
  Notification.Builder mNotificationBuilder;

  /** Indicate active/inactive state for the notification. **/
  boolean mNotificationIsActive;

  @Nullable @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    super.onCreate();

    mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    mNotificationIsActive = false;
  }

  @Override public void onDestroy() {
    super.onDestroy();

    mNotificationManager.cancelAll();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {

    String notificationTitle = intent.getStringExtra(EXTRA_ADD_TO_NOTIF_TITLE);
    String notificationText = intent.getStringExtra(EXTRA_NOTIF_CONTENT);

    // An action not listed here leaves the notification as it is.
    switch (intent.getAction()) {
      case ACTION_SHOW_NOTIFICATION:
        setupAsForeground(notificationTitle, notificationText);
        break;

      case ACTION_UPDATE_NOTIFICATION:
        updateNotification(notificationTitle, notificationText);
        break;

      case ACTION_DISMISS_NOTIFICATION:
        dismissNotification();
        break;
    }
    // The service is not recreated after being killed, so onStartCommand is not called again with
    // a null intent.
    return START_NOT_STICKY;
  }

  /**
   * Shows an ongoing notification which opens the player with the current stream.
   * @param newTitle text appended to the notification title.
   * @param newText content text of the notification.
   */
  private void setupAsForeground(String newTitle, String newText) {
    Intent videoPlayerActivity = new Intent(this, PlayerActivity.class)
        .setData(Uri.parse(AppHelpers.getCurrentStream()));
    PendingIntent openVideoPlayerActivity = PendingIntent.getActivity(this, 0, videoPlayerActivity, 0);

    mNotificationBuilder = new Notification.Builder(getApplicationContext())
        .setSmallIcon(R.drawable.notification_video_icon)
        .setTicker(newTitle)
        .setWhen(0)
        .setContentTitle(getResources().getString(R.string.app_name) + " (" + newTitle + ")")
        .setContentText(newText)
        .setContentIntent(openVideoPlayerActivity)
        .setOngoing(true);

    // The fixed NOTIFICATION_ID makes every notify replace the single notification rather than add
    // another one.
    mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
    mNotificationIsActive = true;
  }

  /**
   * Updates notification with new title and text.
   * (Shows the notification first if it is not active yet).
   * @param newTitle text appended to the notification title.
   * @param newText content text of the notification.
   */
  void updateNotification(String newTitle, String newText) {
    // Builds the notification first, so mNotificationBuilder is set before it is changed below.
    if (!mNotificationIsActive) setupAsForeground(newTitle, newText);

    mNotificationBuilder.setContentTitle(getResources().getString(R.string.app_name) + " (" + newTitle + ")");
    // An empty text keeps the previous content text and shows the short description as content
    // info instead.
    if (newText.isEmpty()) {
      mNotificationBuilder.setContentInfo(getResources().getString(R.string.very_short_description));
    } else {
      mNotificationBuilder.setContentText(newText);
    }

    mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
  }

  /**
   * Dismiss notification.
   */
  void dismissNotification() {
    mNotificationManager.cancelAll();
    // stopSelf leads to onDestroy, which cancels all notifications once more.
    stopSelf();
  }
}
