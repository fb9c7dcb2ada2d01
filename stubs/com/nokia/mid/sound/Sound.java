// Stand-in for the Nokia UI API's Sound, which no registry serves: the tone player is a device,
// so this plain stand-in takes the tune and plays nothing.
package com.nokia.mid.sound;

public class Sound {
  /**
   * data and type are ignored here, where Nokia's Sound would load the tune from them.
   */
  public Sound(byte[] data, int type) {
  }

  public void play(int loop) {
  }

  public void stop() {
  }
}
