/*
 * Paints a stored image from the panel's top-left corner, scaled by separate width and height zoom
 * factors, and falls back to plain panel painting when no image is set. setImage and setSize
 * recompute both factors so the image stretches to the panel's current size, while changeZoom sets
 * them directly; getPreferredSize reports the scaled image size, or 256 by 256 without an image.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

import javax.swing.JPanel;

public class ImagePanel extends JPanel{
	private static final long serialVersionUID = 1L;
	private BufferedImage img;
	private double zoomWidth;
    private double zoomHeight;
    WritableRaster wr;
    
	public void paint(Graphics g){
        if (img != null){
            int w, h;
            // A 200-pixel-wide image at zoom 1.5 is drawn 300 pixels wide.
            w = (int)(img.getWidth() * zoomWidth);
            h = (int)(img.getHeight() * zoomHeight);
            g.drawImage(img,0,0, w, h, null);
        }else{
            super.paint(g);
        }
    }
    
    public ImagePanel(){
        super();
        this.img = null;
        this.zoomWidth = 1.0;
        this.zoomHeight = 1.0;
    }
    
    public ImagePanel(BufferedImage img, double zoomWidth, double zoomHeight){
        super();
        this.img = img;
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
    }
    
    public Dimension getPreferredSize(){
        if(img == null){
            return new Dimension(256, 256);
        }else{
            return new Dimension((int)(img.getWidth(null) * zoomWidth), (int)(img.getHeight(null) * zoomHeight));
        }
    }
    @Override
    public void setSize(int w, int h) {
    	super.setSize(w, h);
    	// Expects an image to be set already; 400 pixels over a 200-pixel image gives zoom 2.0.
    	zoomWidth = (double) this.getWidth() / img.getWidth();
    	zoomHeight = (double) this.getHeight() / img.getHeight();
    }
    public BufferedImage getImage(){
    	return this.img;
    }
    
    public void changeZoom(double zoomWidth, double zoomHeight){
        this.zoomWidth = zoomWidth;
        this.zoomHeight = zoomHeight;
    }
    
    public double getZoomWidth(){
        return zoomWidth;
    }
    
    public double getZoomHeight(){
        return zoomHeight;
    }
	/**
	 * Reports the image's own pixel size, whatever the zoom.
	 */
	public int getMSWidth() {
		return img.getData().getWidth();
	}
	public int getMSHeight() {
		return img.getData().getHeight();
	}

    public void setImage(BufferedImage img){
        this.img = img;

        // A null image keeps the old zoom, and paint then draws the plain panel.
        if(img == null){
            return;
        }

        // Before the panel is laid out its width is 0, so the zoom stays 0 until setSize
        // recomputes it.
        zoomWidth = (double) this.getWidth() / img.getWidth();
        zoomHeight = (double) this.getHeight() / img.getHeight();
        
        this.validate();
        this.repaint();
    }
}
