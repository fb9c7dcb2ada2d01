/*
 * Shows a full-screen menu list and, on demand, a scrollable text page on the same canvas, with
 * mode choosing between the two. In menu mode keyPressed moves the selection or reports it through
 * the MenuListener; in text mode it scrolls; after every key it repaints. showText stores a title
 * and body, works out the wrap width and the visible row count, and switches to text mode; the
 * select or back key returns to the menu. Screen size is read once when the fields are
 * initialised, and every layout value derives from it.
 */
package app.core;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class MenuCanvas extends FullCanvas
{
    private Font boldFont;
    private Font plainFont;

    /**
     * Screen that goBack switches to.
     */
    private Displayable nextScreen;
    private MenuListener listener;
    private MIDlet midlet;

    private int width = getWidth();
    private int height = getHeight();
    private int selectedIndex = 0;
    private int listTop = 20;
    private int lineHeight;
    private int highlightColor = 0xb1b310;
    private int itemColor = 0xffffff;
    private final int textMode = 1;
    private final int defaultMode = 0;
    
    private int mode = defaultMode;
    private String title;
    private String text;
    /**
     * Rows produced by the last text paint. keyPressed uses it to cap scrolling, so the cap only
     * reflects the body after it has been painted once.
     */
    private int rowCount;  
    private int textLength;
    private int scrollOffset = 0; 
    private int titleY = 5;             
    private int textX = 10;         
    private int textY = titleY+20;          
    /**
     * The text area is inset by textX on both sides; its height leaves 28 px for the title and
     * bottom label, plus the same inset.
     */
    private int listWidth = width - 2*textX; 
    private int listHeight = height - 28 - 2*textX;
    /**
     * One-character marker that ends a paragraph in the body passed to showText.
     */
    private String separator = "_"; 
    private int plainLineHeight;    
    /**
     * Characters per wrapped line, set by showText.
     */
    private int wrapColumns;
    /**
     * Width of "aa" in the plain font, used both as the wrap unit and as the indent of each
     * paragraph's first row.
     */
    private int columnWidth; 
    /**
     * Rows that fit in listHeight, set by showText.
     */
    private int visibleRows;
    private String[] items;
    private int selectKey;
    private int backKey;
    
    public MenuCanvas(MIDlet midlet,
            Displayable nextScreen,
            MenuListener listener,
            String[] menuItems,
            int selectKey,
            int backKey)
    {
        boldFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_BOLD, Font.SIZE_SMALL);

        plainFont = Font.getFont(Font.FACE_SYSTEM,
                Font.STYLE_PLAIN, Font.SIZE_SMALL);

        lineHeight = boldFont.getHeight() + 2;
        plainLineHeight = plainFont.getHeight();
        columnWidth = plainFont.stringWidth("aa");

        this.midlet = midlet;
        this.nextScreen = nextScreen;
        this.listener = listener;
        items = menuItems;
        this.selectKey = selectKey;
        this.backKey = backKey;
    }

    /**
     * Does nothing without a listener; otherwise reports index -1 with a null item, then shows
     * nextScreen.
     */
    public void goBack()
    {
        if (listener != null)
        {
            listener.onSelect(-1, null);

            Display display = Display.getDisplay(midlet);
            display.setCurrent(nextScreen);
        }
    }   

    protected void keyPressed(int keyCode)
    {
        int action = getGameAction(keyCode);

        switch (mode)
        {
            // UP and DOWN wrap around; for example, UP at index 0 goes to items.length - 1.
            case defaultMode:
                switch (action)
                {
                    case UP:
                        selectedIndex--;
                        if (selectedIndex < 0)
                        {
                            selectedIndex = items.length - 1;
                        }
                        break;
                    case DOWN:
                        selectedIndex ++;
                        if (selectedIndex >= items.length)
                        {
                            selectedIndex = 0;
                        }
                        break;
                }

                // The select key or FIRE reports the current index and its text; unlike goBack,
                // this makes no null check on listener.
                if ((keyCode == selectKey) || (action == FIRE))
                {
                    listener.onSelect(selectedIndex, items[selectedIndex]);
                }

                if (keyCode == backKey)
                {
                    goBack();
                }

                break;

            case textMode:
            	// Either the select key or the back key leaves text mode.
            	if ((keyCode == selectKey) || (keyCode == backKey)) {
            		mode=defaultMode;
            	} else {
            		if (action == UP)
            		{
            			if (scrollOffset>0) scrollOffset--;
            		}
            		if (action == DOWN)
            		{
            			// Scrolling stops when the last row reaches the bottom of the visible
            			// area, at rowCount - visibleRows.
            			if (scrollOffset<(rowCount - visibleRows)) scrollOffset++;
            		}
            		
            	}
                break;
        }

        repaint();
    }

    public void show()
    {
        Display display = Display.getDisplay(midlet);
        display.setCurrent(this);
    }

    protected void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);

        g.setColor(0xffffff);
        g.setClip(0, 0, width, height);

        g.setFont(boldFont);
        g.setColor(0xffff00);

        switch (mode)
        {
            case defaultMode:

                // Menu mode overwrites title, so showText must set it again each time it is
                // called.
                title = "-=菜单=-";

                g.drawString(title, width / 2, 2, Graphics.TOP | Graphics.HCENTER);

                // draw separator line
                g.drawLine(5, lineHeight+2, width - 5, lineHeight + 2);

                g.setColor(0x073f3f);
                // Highlight band behind the selected row, starting one pixel above the item's text
                // top.
                g.fillRect(0, listTop - 1 + (selectedIndex * lineHeight), width, lineHeight);

                for (int i = 0; i < items.length; i++)
                {
                    if (i == selectedIndex)
                    {
                        g.setColor(highlightColor);
                        g.setFont(boldFont);
                    }
                    else
                    {
                        g.setColor(itemColor);
                        g.setFont(plainFont);
                    }

                    g.drawString(items[i], width / 2, listTop + (lineHeight * i), Graphics.TOP | Graphics.HCENTER);
                }

                g.setColor(0xffff00);
                // Soft-key labels in the bottom corners.
                g.drawString("确定", 2, height - 2, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("返回", width, height - 2, Graphics.BOTTOM | Graphics.RIGHT);

                break;
            case textMode:
            {
            	//title 
            	g.setColor(0x000000);
            	g.fillRect(0, 0, width, height);
            	g.setColor(0xffff00);
            	g.drawString(title, width/2, titleY, Graphics.TOP | Graphics.HCENTER);
            	//back
            	g.drawString("返回", 2, height-2, Graphics.BOTTOM | Graphics.LEFT);
            	
            	// Text is clipped to the text area, so rows scrolled above it or running past its
            	// bottom are cut off.
            	g.setClip(textX, textY, listWidth, listHeight);
            	g.setColor(0xffffff);
            	
            	int chars=0;
            	int lastpos=0;
            	rowCount=0;
            	
            	int cols = columnWidth;
            	
            	int wrap = wrapColumns;
            	// A title that is this very literal, compared by reference, doubles the characters
            	// per row.
            	if (title == "客服信息") wrap *= 2;
            	
            	// break the text at the column limit, at the separator or at its end
            	for (int i=0; i<textLength; i++)
            	{
            		chars++; 
            		// Example with a wide wrap and the body "ab_cd": at index 2 the separator ends
            		// the row "ab" and is skipped; at index 4 the end of the text draws "cd". Rows
            		// that follow a separator start indented by columnWidth, as does the first
            		// row. Rows cut by the wrap limit start at the column edge, beginning with the
            		// character where the cut was made.
            		if ((chars == wrap) || (text.substring(i,i+1).equals(separator)) || (i == textLength-1))
            		{
            			int end;
            			if (i==textLength-1) end=textLength;
            			else end=i;
            			// Row y is counted from scrollOffset, so rows before it land above textY
            			// and are clipped away.
            			g.drawString(text.substring(lastpos, end),
            					textX + cols, textY + ((rowCount - scrollOffset) * (plainLineHeight+5)),
            					Graphics.TOP | Graphics.LEFT);
            			
            			if (text.substring(i,i+1).equals(separator)) 
            			{
            				lastpos=end+1;
            				cols=columnWidth;
            			} 
            			else
            			{
            				lastpos=end;
            				cols=0;
            			}
            			rowCount++;
            			chars=0;
            		}
            	}
            	// Restores the full clip for later drawing.
            	g.setClip(0,0,width,height);
            	
            }
            	break;
        }
    }

    public void setItem(int index, String item)
    {
        // index must lie within the array given to the constructor.
        items[index] = item;
        this.repaint();
    }

    public void showText(String titletext, String body) {
    	
    	title=titletext; text=body;
    	// Example: listWidth 156 and columnWidth 12 give 13 characters per row.
    	wrapColumns = (listWidth / columnWidth);
    	textLength = text.length();
    	visibleRows = (listHeight / (plainLineHeight+5));
    	// Each new text starts at its first row.
    	scrollOffset = 0;
    	this.mode = textMode;
    	this.repaint();
    }
}
