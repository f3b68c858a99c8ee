package com.alnovan.memusictv.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.OrientationEventListener;

import com.crashlytics.android.Crashlytics;
import com.alnovan.memusictv.R;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Responsible for storing references to global objects like application instance and main thread Handler.
 */
public class AppHelpers extends Application {

  /**
   * Both fields are set only in onCreate, so Network and Orientations must not be used before the
   * Application has been created.
   */
  private static Handler sHandler;
  private static Application sInstance;

  /**
   * Keys are stream titles and values their URLs; two equal titles would leave only the URL stored
   * last.
   */
  private static Map streams = new HashMap();
  /**
   * Returned until setCurrentStream is first called.
   */
  private static String currentStream = "https://tungsten.aaplimg.com/VOD/bipbop_adv_example_v2/master.m3u8";

  @Override
  public void onCreate() {
    super.onCreate();

    Fabric.with(this, new Crashlytics());
    sInstance = this;
    sHandler = new Handler();

    storeStreams();
  }

  /**
   * Stores references to streaming url's.
   */
  private void storeStreams(){
    streams.put(getString(R.string.stream_title_240p), getString(R.string.stream_240p_address));
    streams.put(getString(R.string.stream_title_360p), getString(R.string.stream_360p_address));
    streams.put(getString(R.string.stream_title_hd), getString(R.string.stream_720p_address));
  }

  public static String getCurrentStream() {
    return currentStream;
  }

  public static void setCurrentStream(String streamUrl) {
    currentStream = streamUrl;
  }

  /**
   * Returns the shared map itself, so a change made by one caller is seen by every other caller.
   */
  public static Map getStreams(){
    return streams;
  }

  /**
   * Provide access to network information.
   */
  public static class Network {

    /**
     * Interval between Receiver trigger and network state check in mills, used when the network appears to be down.
     */
    private static final int MINTERVAL = 4000;

    private static volatile Set<NetworkStateListener> sNetworkStateListeners;

    /**
     * Starts as false, so the first check that finds the network up notifies listeners as
     * available.
     */
    private static boolean sOldOnline = false;
    private static BroadcastReceiver sConnectivityChangeReceiver; //This pointer is needed in order to be able to unregister receiver.

    public static boolean isOnline() {
      ConnectivityManager connMgr =
          (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
      return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Interface to be implemented in order to get notified when network goes down or up again.
     */
    public interface NetworkStateListener {
      /**
       * Called when network state changes from down to up
       */
      void onNetworkAvailable();

      /**
       * Called when network state changes from up to down
       */
      void onNetworkUnvailable();
    }

    /**
     * Registers a listener for network state changes. The first listener registers a Broadcast receiver with
     * CONNECTIVITY_CHANGE, so Android informs the app each time network state is changed.
     */
    public static void addNetworkStateListener(final NetworkStateListener newListener) {
      // The first listener creates the set and registers the receiver; later ones only join the
      // set, and adding the same listener again has no effect.
      if (sNetworkStateListeners == null) {
        sNetworkStateListeners = new HashSet<>();
        sNetworkStateListeners.add(newListener);
        sConnectivityChangeReceiver = new BroadcastReceiver() {
          @Override public void onReceive(Context context, Intent intent) {
            // When offline, the check is repeated after MINTERVAL (4000 ms). If the network comes
            // back within that time, the online broadcast already stored true and the delayed
            // check sees no change, so no outage is reported.
            if(!isOnline()){
              sHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  saveStateAndNotify();
                }
              }, MINTERVAL);
            } else {
              saveStateAndNotify();
            }
          }
        };
        sInstance.registerReceiver(sConnectivityChangeReceiver,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      }
      sNetworkStateListeners.add(newListener);
      // A state that differs from the last reported one goes to all listeners, as a change does;
      // otherwise only the new listener is told it.
      if (isOnline() != sOldOnline) {
        saveStateAndNotify();
      } else if (sOldOnline) {
        newListener.onNetworkAvailable();
      } else {
        newListener.onNetworkUnvailable();
      }
    }

    /**
     * Unregister registered NetworkStateListener.
     * If no listeners remain, the Broadcast receiver is unregistered too.
     */
    public static void removeNetworkStateListener(final NetworkStateListener looser) {
      if (sNetworkStateListeners == null || sNetworkStateListeners.size() == 0) return;

      sNetworkStateListeners.remove(looser);
      // Clearing both fields makes the next add register a fresh receiver.
      if (sNetworkStateListeners.isEmpty()) {
        sInstance.unregisterReceiver(sConnectivityChangeReceiver);
        sNetworkStateListeners = null;
        sConnectivityChangeReceiver = null;
      }
    }

    private static void saveStateAndNotify() {
      boolean isOnline = isOnline();
      if (isOnline != sOldOnline) { // Send notifications only if current state is different then previous.
        sOldOnline = isOnline;
        notifyStateChangeToAll(sOldOnline);
      }
    }

    private static void notifyStateChangeToAll(boolean isOnline) {
      if (sNetworkStateListeners == null || sNetworkStateListeners.size() == 0) return;

      for (NetworkStateListener listener : sNetworkStateListeners) {
        if (isOnline) {
          listener.onNetworkAvailable();
        } else {
          listener.onNetworkUnvailable();
        }
      }
    }

  }

  /**
   * Enum holding possible Orientations of the device.
   */
  public enum Orientations {

    /**
     * Degrees as reported by OrientationEventListener.
     */
    PORTRAIT(0), REVERSE_LANDSCAPE(90), REVERSE_PORTRAIT(180), LANDSCAPE(270);

    /** Holds degree value of current Orientations. **/
    private int mDegrees;

    /** Holds the Current orientations in orientationChanged callback from OrientationEventListener. **/
    private volatile static Orientations sCurrentOrientation;

    /** Holds all the listeners to notify on Orientations change. **/
    private volatile static Set<DeviceOrientationListener> sDeviceOrientationListeners;

    /** Hold previous device orientations. **/
    private volatile static Orientations previousOrientation;

    /**
     * Half-width of each orientation band. Bands: PORTRAIT 320-359 and 0-40, REVERSE_LANDSCAPE
     * 50-130, REVERSE_PORTRAIT 140-220, LANDSCAPE 230-310.
     */
    private final static int THRESHOLD = 40;

    /** OrientationEventListener to notify when orientation is changed. **/
    private static OrientationEventListener sOrientationEventListener = null;

    Orientations(int degrees) {
      mDegrees = degrees;
    }

    /**
     * Interface to be implemented to listen device Orientations change.
     */
    public interface DeviceOrientationListener {
      /**
       * Indicates device Orientations change.
       */
      void onOrientationChanged();
    }

    /**
     * Add listeners for DeviceOrientation change.
     */
    public static void addorientationChangeListener(final DeviceOrientationListener newListener) {
      // The first listener creates the set and starts the sensor listener; later ones only join
      // the set.
      if (sDeviceOrientationListeners == null) {
        // Create SET of Listeners.
        sDeviceOrientationListeners = new HashSet<>();
        sDeviceOrientationListeners.add(newListener);
        initOrientationEventListener();
      } else {
        sDeviceOrientationListeners.add(newListener);
      }
    }

    /**
     * Remove registered listener for device orientations change.
     * Remove OrientationEventListener if there are no other listeners left.
     */
    public static void removeOrientationChangeListener(final DeviceOrientationListener looser) {
      if (sDeviceOrientationListeners == null) return;

      sDeviceOrientationListeners.remove(looser);
      if (sDeviceOrientationListeners.isEmpty()) {
        // The disabled listener stays referenced; the next add creates and enables a new one.
        sOrientationEventListener.disable();
        sDeviceOrientationListeners = null;
      }
    }

    /**
     * Notifies all DeviceOrientationListeners if there are different orientations than previous stored, and save new one to previousOrientations.
     */
    private static void notifyAllIfDifferentOrientation(){
      // Both values are null until a reading falls inside a band, so the first such reading always
      // notifies.
      if(previousOrientation != getCurrentOrientation()){
        previousOrientation = getCurrentOrientation();
        notifyAllOrientationListeners();
      }
    }

    /**
     * Notify ALL registered listeners of orientation change.
     */
    private static void notifyAllOrientationListeners(){
      for (DeviceOrientationListener listener : sDeviceOrientationListeners) {
        listener.onOrientationChanged();
      }
    }

    /**
     * Setup object which notifies when device orientation changes.
     */
    private static void initOrientationEventListener() {
      sOrientationEventListener = new OrientationEventListener(sInstance.getApplicationContext(),
          SensorManager.SENSOR_DELAY_NORMAL) {
        @Override
        public void onOrientationChanged(int orientation) {
          // Readings in the gaps between bands (41-49, 131-139, 221-229, 311-319) and
          // ORIENTATION_UNKNOWN (-1, device lying flat) match no branch, so the previous
          // orientation is kept and no one is notified.
          if (orientation >= PORTRAIT.mDegrees + 360 - THRESHOLD && orientation < 360 || orientation >= 0 && orientation <= PORTRAIT.mDegrees + THRESHOLD) {
            setCurrentOrientation(PORTRAIT);
          } else if (orientation >= LANDSCAPE.mDegrees - THRESHOLD && orientation <= LANDSCAPE.mDegrees + THRESHOLD) {
            setCurrentOrientation(LANDSCAPE);
          } else if (orientation >= REVERSE_PORTRAIT.mDegrees - THRESHOLD && orientation <= REVERSE_PORTRAIT.mDegrees + THRESHOLD) {
            setCurrentOrientation(REVERSE_PORTRAIT);
          }else if (orientation >= REVERSE_LANDSCAPE.mDegrees - THRESHOLD && orientation <= REVERSE_LANDSCAPE.mDegrees + THRESHOLD) {
            setCurrentOrientation(REVERSE_LANDSCAPE);
          }
          notifyAllIfDifferentOrientation();
        }
      };
        sOrientationEventListener.enable();
    }

    /**
     * Setter for the current Orientation.
     * @param newOrientation New orientation which we want to set.
     */
    private static void setCurrentOrientation(Orientations newOrientation) {
      sCurrentOrientation = newOrientation;
    }

    /**
     * @return Current device orientation.
     */
    public static Orientations getCurrentOrientation() {
      return sCurrentOrientation;
    }
  }
}
