/*
 * Stand-in for the Crashlytics crash-reporting kit, which no reachable registry serves. It reports
 * nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
