/*
 * Shows a splash layout with three stream buttons; tapping one builds an intent for PlayerActivity
 * whose data is that button's stream address, read from string resources, and then starts it.
 */
package com.alnovan.memusictv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends Activity implements View.OnClickListener {

  private static final String TAG = MainActivity.class.getSimpleName(); /** To be used for debugging. **/

  private int splashScreenDelay = 2000; // lead time before transition from splash screen to app

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Fabric.with(this, new Crashlytics());
    setContentView(R.layout.splash);

    getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

    // All three buttons share this activity as their listener, so onClick tells them apart by view
    // id.
    findViewById(R.id.stream240Button).setOnClickListener(this);
    findViewById(R.id.stream360Button).setOnClickListener(this);
    findViewById(R.id.streamHDButton).setOnClickListener(this);

  }

  @Override
  public void onClick(View v) {
    Intent mpdIntent = new Intent(this, PlayerActivity.class) .putExtra("content_type", 2);

    // Each case only sets the intent's data; the extra added above is the same for every button.
    switch (v.getId()) {
      case R.id.stream240Button:
        mpdIntent.setData(Uri.parse(getString(R.string.stream_240p_address)));
        break;

      case R.id.stream360Button:
        mpdIntent.setData(Uri.parse(getString(R.string.stream_360p_address)));
        break;

      case R.id.streamHDButton:
        mpdIntent.setData(Uri.parse(getString(R.string.stream_720p_address)));
        break;

      // Any other view id leaves the intent without data, and it is still started below.
      default:
        break;
    }
    startActivity(mpdIntent);
  }
}
