/*
 * Draws a full-screen loading screen made of a logo, a framed bar and a label, with a single
 * coloured segment that steps across the bar. The constructor sets colours, label and bar geometry
 * and loads the logo. startTimer then runs a timer task every 500 ms; each run moves the segment
 * by segmentWidth, shifts its colour by one step and asks for a repaint. finish spins until the
 * segment reaches the last slot, then cancels the task and the timer. progress is written on the
 * timer thread and read by paint and finish, which is why it is volatile.
 */
package app.core;

import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends FullCanvas
{
    public int totalWidth;
    public int barHeight;
    public int segmentWidth;
    public int borderColor;
    private int initColor;
    public int targetColor;
    private int steps;
    private int redStep;
    private int greenStep;
    private int blueStep;
    private int stepColor;
    private int currentColor;
    private int barX;
    private int barY;
    private String label;
    /**
     * Pixel offset of the segment from barX; it grows by segmentWidth on each tick.
     */
    private volatile int progress;
    private Image logoImage;

    private int elapsed;     
    private Timer timer;   
    private ProgressTask updater; 
    private Font font;


    public LoadingCanvas(int totalW,
                     int barH,
                     int segW,
                     int frameColor,
                     int barColor,
                     String info)
    {   
        progress =0;
        elapsed=0;
        initColor = 0xffffff;
        label = "";

	    font = Font.getFont(Font.FACE_SYSTEM, 
	        Font.STYLE_BOLD, Font.SIZE_SMALL);

        label = "";
        timer = new Timer();
        updater = new ProgressTask(this);
 
        totalWidth = totalW;
        barHeight = barH;
        segmentWidth = segW;
 
        progress = 0;

        // A zero colour argument selects the default, so pure black cannot be requested for either
        // colour.
        if (frameColor ==0) borderColor = 0x626466;
	    else  borderColor = frameColor;

        if (barColor ==0) targetColor = 0x00ab9d;
	    else  targetColor = barColor;

        // info must be non-null; an empty string selects the default label.
        if (info.equals("")) label = "Loading......";
	    else  label = info;

        initSteps();
        loadLogo();
    }
  
    private void initSteps()
    {
        // Number of ticks across the bar; a segmentWidth of zero throws ArithmeticException.
        // Example: totalWidth 100 and segmentWidth 10 give 10 steps, and with the default 0x00ab9d
        // the steps are red 221/10=22, green (239-171)/10=6 and blue (239-157)/10=8.
        steps = totalWidth / segmentWidth;

        // per-step color increment that moves the bar color towards a light tone
        redStep   = (221 - ((targetColor & 0xff0000) >> 16)) / steps;
        greenStep = (239 - ((targetColor & 0xff00) >> 8))    / steps;
        blueStep  = (239 - (targetColor & 0xff))             / steps;

        // Packed into one int so that a single addition per tick advances all three channels.
        stepColor = (redStep << 16) + (greenStep << 8) + blueStep;
        currentColor = targetColor;

        // Centres the bar horizontally and places it 20 px below mid-screen, using the canvas size
        // known at construction.
        barX = (getWidth()  - totalWidth) / 2;
        barY = (getHeight() / 2) + 20;
  }
 
    private void loadLogo() {
        try {
            logoImage=Image.createImage("/res/logo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }   
    }

    protected void paint(Graphics g)
    {
	// The logo is drawn on the first paint only; dropping the reference limits later paints to the
	// frame, label and segment.
	if (logoImage != null) {
	    g.drawImage(logoImage,  getWidth()/2  , getHeight()/2   ,  Graphics.VCENTER  |  Graphics.HCENTER );	
	    logoImage=null;
	}

        g.setColor(borderColor);
        g.drawRect(barX - 1, barY - 1, totalWidth + 1,barHeight  + 1);
        g.setFont(font);
        g.drawString(label, getWidth() / 2, barY + barHeight + 4, Graphics.TOP | Graphics.HCENTER);

        g.setColor(currentColor);
        // Only the segment at the current offset is filled, and nothing here clears the canvas.
        g.fillRect(barX + progress, barY, segmentWidth, barHeight);
    }
 
    public void setLabel(String info)
    {
        label = info;
    }

    public void startTimer()
    {
        // First run after 500 ms, then every 500 ms. A TimerTask can be scheduled only once, and
        // after finish the timer is null, so this is one call per canvas.
        timer.schedule(updater, 500, 500);
    }

    public void finish()
    {
        // Busy-waits on the volatile progress until the timer thread moves the segment to its last
        // slot, totalWidth - segmentWidth.
        while(progress < (totalWidth - segmentWidth))
        {
            // Wait until we reach the finish mark
        }
 
        updater.cancel();
        timer.cancel();
        
        updater = null;
        timer = null;

        logoImage=null;
    }
 
    private static class ProgressTask extends TimerTask
    {
        private final LoadingCanvas owner;
 
        public ProgressTask(LoadingCanvas owner)
        {
            this.owner = owner;
        }
 
        public void run()
        {
            // Runs on the timer thread, not the UI thread.
            owner.currentColor += owner.stepColor;
            owner.progress += owner.segmentWidth;
 
            owner.repaint();
        }
    }
}
