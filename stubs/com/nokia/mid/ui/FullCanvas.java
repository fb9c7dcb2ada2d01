// Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a full-screen Canvas,
// handed on to MIDP 2.0's setFullScreenMode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Canvas's addCommand and setCommandListener still work here, while Nokia's FullCanvas throws
 * IllegalStateException from both.
 */
public abstract class FullCanvas extends Canvas {
  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
