package com.selnorio.print;

import java.awt.Graphics;

/**
 * A page that draws its page number.
 */
public interface PageNoPainter {

    /**
     * @param position 0 bottom center, 1 bottom right, 2 top center, 3 top right, 4 none
     */
    public void drawPageNumber(Graphics g, String pageNo, int position);
}
