/*
 * Receives broadcasts but ignores every intent, because onReceive does nothing.
 */
package com.ixlerel.dev14664.app122452;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context ctx, Intent intent) {
  }
}
