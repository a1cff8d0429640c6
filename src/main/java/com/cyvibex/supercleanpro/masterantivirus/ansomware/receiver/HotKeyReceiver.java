/*
 * Counts screen-on broadcasts to detect quick repeated power-button presses, and starts
 * AnransomService when enough arrive close together while the feature is on. The count lives in
 * the static model on MonitorService, so it persists between broadcasts.
 */
package com.cyvibex.supercleanpro.masterantivirus.ansomware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvibex.supercleanpro.masterantivirus.ansomware.activity.AntiRansomWareActivity;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.service.AnransomService;
import com.cyvibex.supercleanpro.masterantivirus.ansomware.service.MonitorService;

public class HotKeyReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("android.intent.action.SCREEN_ON"))
    {
      // The count rises here and again in the last branch, so each close event adds two: the first
      // sets 1, the second gives 3, and the third gives 4, which exceeds 3 and triggers.
      MonitorService.mHotKeyEventModel.pressCount = (1 + MonitorService.mHotKeyEventModel.pressCount);
      long now = System.currentTimeMillis();
      // A gap of more than 5 seconds starts a new count
      if (now > 5000L + MonitorService.mHotKeyEventModel.lastPressTime)
      {
        // Because lastPressTime starts at 0, the very first event always lands here.
        MonitorService.mHotKeyEventModel.pressCount = 1;
      }
      else if (MonitorService.mHotKeyEventModel.pressCount > 3)
      {
        // The count resets even when the feature is off, so the sequence is used up either way.
        MonitorService.mHotKeyEventModel.pressCount = 0;
        if (AntiRansomWareActivity.isStart(context))
        {
          Intent serviceIntent = new Intent(context, AnransomService.class);
          context.startService(serviceIntent);
        }
      }
      else
      {
        MonitorService.mHotKeyEventModel.pressCount = (1 + MonitorService.mHotKeyEventModel.pressCount);
      }
      MonitorService.mHotKeyEventModel.lastPressTime = now;
    }
  }
}
