package com.selnorio.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.Serializable;

/**
 * PrintablePage is passed to java.awt.print.PrinterJob's printing
 * mechanism while appearing as an object that knows
 * how to paint itself.
 *
 * @see PrintPreviewPanel
 */
public abstract class PrintablePage implements Printable, PageNoPainter, Serializable {

    /**
     * Margin in page units applied on every side by applyClip.
     */
    public static final int PAGE_MARGIN = 6;

    /**
     * The position of page number to print.
     */
    public static final int PAGE_NUMBER_POSITION = 3;

    /**
     * The page to print.
     */
    protected PageFormat pageFormat;

    /**
     * the unique assigned page number in the print job. This page number is displayed on the page.
     */
    protected String pageNumber;


    /**
     * The position of the page number (see drawPageNumber) that the printers pass in this slot.
     */
    protected int pageIndex;

    /**
     * The component used to obtain font metrics.
     */
    private Component component;

    /**
     * The fontmetrics used for text print at top and bottom page margins
     */
    protected FontMetrics fontMetrics;

    /**
     * The size of this PrintablePage
     */
    private Dimension pageSize = null;

    /**
     * Constructor for a PrintablePage.
     */
    public PrintablePage(final Component component, final int no, final int pageIndex, final PageFormat fmt) {
        this.component = component;
        // The number is kept as a string so drawPageNumber can draw it directly; getPageNumber
        // parses it back.
        this.pageNumber = String.valueOf(no);
        this.pageIndex = pageIndex;
        this.pageFormat = fmt;
        // Page width and height are truncated to whole units for the preview image size.
        pageSize = new Dimension((int) fmt.getWidth(), (int) fmt.getHeight());
        this.fontMetrics = createFontMetrics();
    }

    /**
     * Create a FontMetrics object in order to find out text size when printed.
     */
    protected FontMetrics createFontMetrics() {
        Font font = new Font("Courier", Font.PLAIN, 12);
        // Needs a non-null component; the metrics only measure the page number text.
        return component.getFontMetrics(font);
    }

    /**
     * Paint the page content to the graphics canvas. This graphics canvas
     * may be a memory buffer for preview page or a physical printer queue
     * getting print.
     *
     * @param g Graphics object that draws page components.
     */
    public abstract void paintPage(Graphics g);

    /**
     * Get the page format of this printable page.
     */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /**
     * Set the page format of this printable page.
     */
    public void setPageFormat(final PageFormat fmt) {
        pageFormat = fmt;
    }

    /**
     * Get the page number shown on page.
     */
    public int getPageNumber() {
        return Integer.parseInt(pageNumber);
    }

    /**
     * Set the page number shown on page.
     */
    public void setPageNumber(final int no) {
        this.pageNumber = String.valueOf(no);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(final int pageIndex) {
        this.pageIndex = pageIndex;
    }


    /**
     * Get the size of page.
     */
    public Dimension getPageSize() {
        return pageSize;
    }

    /**
     * Get background color for the printable page. The default return value
     * is SystemColor.white.
     */
    public Color getBackgroundColor() {
        return SystemColor.white;
    }

    /**
     * Prints the page into the specified Graphics context by painting it.
     *
     * @param g          Graphics for this page.
     * @param pageFormat the page format for this page.
     * @param pageIndex  the 0 based index for this page.
     * @return always Printable.PAGE_EXISTS.
     */
    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // Always reports the page exists, so the caller must stop asking for pages itself.
        paintPage(g);
        return Printable.PAGE_EXISTS;
    }

    /**
     * Clip the Graphics to the page area inside a margin of PAGE_MARGIN.
     *
     * @param g Graphics to apply printable area to.
     */
    public void applyClip(final Graphics g) {
        // Example: a 612 by 792 page clips to x and y 6, width 600, height 780.
        g.setClip(PAGE_MARGIN, PAGE_MARGIN,
                  (int) pageFormat.getWidth() - PAGE_MARGIN*2,
                  (int) pageFormat.getHeight() - PAGE_MARGIN*2);
    }

    /**
     * Draw page number shown at top or bottom margin.
     *
     * @param g        Graphics that draws page number string.
     * @param pageNo   Page number string.
     * @param position the position to draw page number (0 bottom center, 1 bottom right,
     *                 2 top center, 3 top right, 4 none).
     */
    public void drawPageNumber(Graphics g, String pageNo, int position) {

        // Position 4 draws nothing; values outside 0 to 4 draw at 0,0.
        if (position == 4) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;
        double x = 0;
        double y = 0;
        double h = fontMetrics.getHeight();
        double stringWidth = fontMetrics.stringWidth(pageNo);

        if (position == 0) {
            x = (pageFormat.getWidth() - stringWidth) / 2.0;
            // Bottom positions sit twelve units above the bottom edge, inside the clipped margin.
            y = (int) pageFormat.getHeight() - PAGE_MARGIN*2;
        } else if (position == 1) {
            x = pageFormat.getImageableX() + pageFormat.getImageableWidth() - stringWidth;
            y = (int) pageFormat.getHeight() - PAGE_MARGIN*2;
        } else if (position == 2) {
            x = (pageFormat.getWidth() - stringWidth) / 2.0;
            // Top positions sit a quarter of the text height above the imageable area, inside the
            // top margin.
            y = pageFormat.getImageableY() - h / 4.0;
        } else if (position == 3) {
            x = pageFormat.getImageableX() + pageFormat.getImageableWidth() - stringWidth;
            y = pageFormat.getImageableY() - h / 4.0;
        }

        Color oldColor = g2.getColor();
        Font oldFont = g2.getFont();
        g2.setFont(fontMetrics.getFont());
        g2.setPaint(Color.black);
        g2.drawString(pageNo, (int) x, (int) y);

        g2.setFont(oldFont);
        g2.setColor(oldColor);
    }

}
