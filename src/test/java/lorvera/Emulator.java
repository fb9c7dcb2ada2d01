/*
 * Boots the game once and makes each test step wait until the emulator's event thread has handled
 * it. keys and sync queue work behind the pending events and block until it has run, so checks
 * never overlap a frame.
 */
package lorvera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts LorveRa once per test run in MicroEmulator's headless host and drives its display. */
class Emulator {
  static long startMillis;
  static Display display;

  static synchronized void start() throws Exception {
    // Later calls return at once, so every test class can call start and share the one MIDlet.
    if (display != null) {
      return;
    }
    System.setProperty("java.awt.headless", "true");
    startMillis = System.currentTimeMillis();
    // Record stores live in memory for this run. The system class loader loads the MIDlet, so
    // LorveRa's statics are the ones the tests read.
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "lorvera.LorveRa"});
    // Polls every 50 ms, for up to 30 s, until the game canvas is current.
    long deadline = startMillis + 30000;
    while (LorveRa.canvas == null || Display.getDisplay(LorveRa.instance).getCurrent() != LorveRa.canvas) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("the game canvas never became current");
      }
      Thread.sleep(50);
    }
    display = Display.getDisplay(LorveRa.instance);
  }

  static DisplayAccess access() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /**
   * Presses keys through the emulator's event thread, as the phone's keypad does, each after the
   * screen switch that the one before asked for.
   */
  static void keys(int... codes) throws Exception {
    for (int code : codes) {
      access().keyPressed(code);
      // The first wait lets the key run, along with any screen change it queues. The second wait
      // lets that change take effect.
      sync(() -> { });
      sync(() -> { });
    }
  }

  /** Runs the body on the event thread after every queued event, so no frame interleaves. */
  static void sync(final Runnable body) throws Exception {
    final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
    final CountDownLatch done = new CountDownLatch(1);
    display.callSerially(new Runnable() {
      public void run() {
        try {
          body.run();
        } catch (Throwable t) {
          failure.set(t);
        }
        done.countDown();
      }
    });
    if (!done.await(10, TimeUnit.SECONDS)) {
      throw new AssertionError("event thread stalled");
    }
    if (failure.get() != null) {
      throw new AssertionError(failure.get());
    }
  }
}
