import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class TickMarkPanel extends JPanel{
	private static final long serialVersionUID = 4426483663727836349L;
	//various lengths
    protected int SPACE = 15; //amt of empty space around panel
    protected int YBUFFER = 40; //amt of width on left
    protected int XBUFFER = 40; //amt of height on bottom
    protected int TICK = 5; //length of tick
    //some useful instance var's
    protected float xLow;
    protected float xHigh;
    protected float yLow;
    protected float yHigh;
    protected int xTicks;
    protected int yTicks;
    protected String xLabel = "";
    protected String yLabel = "";
 
    /**
     * constructor takes in values of panel
     * also some layout specific code
     */
    public TickMarkPanel(float xLow, float xHigh, float yLow, float yHigh,
            int xTicks, int yTicks){
        this.xLow = xLow;
        this.xHigh = xHigh;
        this.yLow = yLow;
        this.yHigh = yHigh;
        this.xTicks = xTicks;
        this.yTicks = yTicks;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    }
 
    public void paint(Graphics g){
        // Only the background is painted here. The single child is asked to repaint the plot area
        // inside the axes.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setFont(new Font("Arial", Font.BOLD, 12));
        g2.setColor(Color.BLACK);
        // One child must have been added before this panel is painted.
        Component c = getComponent(0);
        int height = getHeight();
        int width = getWidth();
        if(c != null){
        	c.repaint(YBUFFER, SPACE, width - SPACE - YBUFFER, height - SPACE - YBUFFER);
        }
        //paint x axis
        g2.drawLine(YBUFFER, height - XBUFFER, width - SPACE, height - XBUFFER);
        //paint y axis
        g2.drawLine(YBUFFER, SPACE, YBUFFER, height - XBUFFER);
        //paint x ticks
        float xOffset = (float)(width - SPACE - YBUFFER) / (xTicks - 1);
        // xTicks and yTicks need to be at least 2, since spacing divides by ticks minus one. With
        // width 455, 400 pixels remain; 5 ticks over 0..2 land 100 pixels and 0.5 apart.
        float xValOffset = (xHigh - xLow) / (xTicks - 1);
        for(int i = 0; i < xTicks; i++){
            int x = (int) (YBUFFER + xOffset * i);
            g2.drawLine(x, height - XBUFFER, x, height - XBUFFER + TICK);
            //display string below the tick
            String str = Float.toString((int)((xLow + xValOffset * i)
                    * 10)/10f);
            g2.drawString(str, x - g2.getFontMetrics().stringWidth(str)/2,
                    height - XBUFFER + TICK * 3 + 1);
        }
        //paint x label at middle
        int x = (int)((width - SPACE - YBUFFER) / 2f + YBUFFER);
        int offset = g2.getFontMetrics().stringWidth(xLabel);
        g2.drawString(xLabel, x - offset/2, height - XBUFFER + TICK * 6);
        //paint y ticks
        float yOffset = (float)(height - SPACE - XBUFFER) / (yTicks - 1);
        float yValOffset = (yHigh - yLow) / (yTicks - 1);
        for(int i = 0; i < yTicks; i++){
            // Y ticks run upward from the x axis.
            int y = (int) (height - XBUFFER - yOffset * i);
            g2.drawLine(YBUFFER, y, YBUFFER - TICK, y);
            //display string 1 pixel to the left of ticks
            String str = Float.toString((int)((yLow + yValOffset * i)
                    * 10)/10f);
            offset = g2.getFontMetrics().stringWidth(str) + 1;
            int heightOffset = g2.getFontMetrics().getHeight()/3;
            g2.drawString(str, YBUFFER - TICK - offset, y + heightOffset);
        }
        //paint y label at middle
        int y = (int) ((height - XBUFFER - SPACE) / 2f + SPACE);
        offset = g2.getFontMetrics().stringWidth(yLabel);
        // A quarter turn clockwise around the label's start, so the y label reads top to bottom
        // near the left edge.
        g2.rotate(Math.PI/2, TICK, y - offset/2);
        g2.drawString(yLabel, TICK, y - offset/2);
    }
 
    /**
     * adds the component only if the panel has none yet; otherwise does nothing
     */
    public Component add(Component c){
        // Only the first component is kept; later calls return null.
        if(getComponents().length == 0)
            return super.add(c);
        return null;
    }
 
    /**
     * sets string for xLabel
     */
    public void setXLabel(String xLabel) {
        this.xLabel = xLabel;
    }
 
    /**
     * sets string for yLabel
     */
    public void setYLabel(String yLabel) {
        this.yLabel = yLabel;
    }
}
