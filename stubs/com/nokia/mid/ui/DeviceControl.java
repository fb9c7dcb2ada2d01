// Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the vibrator is a
// device, so this plain stand-in does nothing.
package com.nokia.mid.ui;

public class DeviceControl {
  /**
   * freq and duration are ignored here; Nokia's startVibra runs the vibrator for duration
   * milliseconds.
   */
  public static void startVibra(int freq, long duration) {
  }
}
