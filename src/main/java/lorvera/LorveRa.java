/*
 * Entry MIDlet that shows a loading canvas at once, builds the game canvas and high-score form on
 * a background thread and then switches to the game. Its static fields let other classes reach the
 * shared display, canvas, form and instance.
 */
package lorvera;

import app.core.LoadingCanvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LorveRa
    extends MIDlet implements Runnable {
  public LoadingCanvas loadingCanvas;

  public static Display display;
  public static RocketCanvas canvas;

  public static LorveRa instance;
  private volatile Thread thread = null;
  public static HighScoreForm highScoreForm;

  public LorveRa() {
    instance = this;
    display = Display.getDisplay(this);
    
    loadingCanvas = new LoadingCanvas(100, 1, 10, 0, 0, "游戏加载中...");
    thread = new Thread(this);
    Display.getDisplay(this).setCurrent(loadingCanvas);
    loadingCanvas.startTimer();
    thread.start();
  }

  protected void destroyApp(boolean unconditional){
      }

  protected void pauseApp() {
  }

  /**
   * instance is cleared afterwards, so a second call fails with a NullPointerException.
   */
  public static void exit() {
	  instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	/**
	 * Runs once, on the thread started by the constructor. canvas and highScoreForm stay null
	 * until it has assigned them.
	 */
	public void run() {
	    canvas = new RocketCanvas();
		highScoreForm = new HighScoreForm();
		loadingCanvas.finish();
		thread = null;
		Display.getDisplay(this).setCurrent(canvas);
	}

  public void startApp() {
  }

}
