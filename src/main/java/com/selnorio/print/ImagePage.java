package com.selnorio.print;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.print.PageFormat;

/**
 * ImagePage is used to turn an AWT Image into a PrintablePage.
 */
public class ImagePage extends PrintablePage {
    /**
     * The image to print
     */
    protected Image image = null;

    /**
     * The x offset for painting the image
     */
    protected int imageX;

    /**
     * The y offset for painting the image
     */
    protected int imageY;

    /**
     * Constructor. Sets the image to paint and calls super with parameters
     *
     * @param component component used for font metrics
     * @param img       image to print
     * @param x         x offset of the image
     * @param y         y offset of the image
     * @param fmt       page format
     * @param pageNo    page number shown on the page
     * @param pageIndex position of the page number (see drawPageNumber)
     */
    public ImagePage(final Component component, final Image img, final int x, final int y, final PageFormat fmt, final int pageNo, final int pageIndex) {
        // The superclass builds font metrics from the component, so it must not be null.
        super(component, pageNo, pageIndex, fmt);
        image = img;
        imageX = x;
        imageY = y;
    }

    /**
     * Paint the image to the page. The image is placed at (imageX,imageY).
     *
     * @param g
     */
    public void paintPage(Graphics g) {
        applyClip(g);
        g.drawImage(image, imageX, imageY, null);
        // pageIndex is passed as the page number position, so index 0 draws bottom center, 1
        // bottom right, 2 top center, 3 top right, and 4 draws nothing.
        drawPageNumber(g,pageNumber,pageIndex);
    }

}
