/*
 * Stand-in for Fabric's SDK, which no reachable registry serves. It only takes the kits handed to
 * it; nothing is started or reported.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

  public static void with(Context context, Crashlytics... kits) {
  }
}
