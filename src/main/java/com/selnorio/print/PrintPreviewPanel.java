package com.selnorio.print;

import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * PrintPreviewPanel paints a single page for preview.
 * <p>Page size may be bigger than Component. To view the entire page you need to scroll around the document.
 *
 */
class PrintPreviewPanel extends JPanel {

    /**
     * The margin space around PrintablePage rendered in PrintPreviewPanel
     */
    public static final int PREVIEW_MARGIN = 100;

    /**
     * Image of the page displayed in this panel.
     */
    protected BufferedImage pageImage;

    /**
     * Page to be rendered in this preview panel
     */
    protected PrintablePage page;

    /**
     * Current zoom rate for this panel
     */
    protected double zoom = 1.0;

    /**
     * Size of this panel according to current zoom rate
     */
    protected Dimension panelSize = new Dimension();

    /**
     * true when rendering is enabled.
     */
    protected boolean renderEnabled = true;

    /**
     * Create a panel to view a page.
     *
     * @param page page rendered in this panel.
     */
    public PrintPreviewPanel(final PrintablePage page) {
        this.page = page;
        // The preview adds PREVIEW_MARGIN once in total to each dimension, not per side.
        panelSize.width = page.getPageSize().width + PREVIEW_MARGIN;
        panelSize.height = page.getPageSize().height + PREVIEW_MARGIN;
        setSize(panelSize);
        setPreferredSize(panelSize);
        // The page is painted once into an image here; zoom changes resize the panel and the
        // image is drawn scaled to the zoom rate.
        pageImage = renderPage(page);
    }

    public Dimension getPreferredSize() {
        return panelSize;
    }

    /**
     * Get the page shown in this panel.
     */
    public PrintablePage getPage() {
        return page;
    }

    /**
     * Set page for this preview panel. The older page's associated image is discarded.
     */
    public void setPage(final PrintablePage page) {
        this.page = page;
        pageImage = renderPage(page);
        updateSize();
        repaint();
    }

    /**
     * Paint a PrintablePage onto an Image suitable for use with screen buffering.
     * The BufferedImage will be size of this PrintablePage.
     *
     * @return the buffered image of PrintablePage.
     */
    private BufferedImage renderPage(final PrintablePage page) {
        Dimension imgSize = page.getPageSize();
        // ARGB keeps undrawn areas transparent, so the light gray rectangle behind shows through.
        BufferedImage img = new BufferedImage(imgSize.width, imgSize.height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        AtComponentUtil.applyAntiAlias(g);
        g.setColor(SystemColor.white);
        page.paintPage(g);
        g.dispose();
        return img;
    }

    /**
     * Zoom in. This increases the zoom rate by 0.1.
     */
    public void zoomIn() {
        zoom += 0.1;
        updateSize();
        repaint();
    }

    /**
     * Set zoom rate.
     *
     * @param zoom the new zoom rate of this panel.
     */
    public void setZoom(double zoom) {
        this.zoom = zoom;
        updateSize();
        repaint();
    }

    /**
     * Zoom out. This decreases the zoom rate by 0.1.
     */
    public void zoomOut() {
        // Zoom has no lower bound; repeated zoomOut can reach zero or negative sizes.
        zoom -= 0.1;
        updateSize();
        repaint();
    }

    /**
     * Update panel's preferred size according to latest zoom rate and the page size, and
     * revalidate the panel so that an enclosing scroll pane lays it out anew. This must be
     * called after zoom rate or page changed and before component repaint.
     */
    private void updateSize() {
        // Example: a 600 wide page at zoom 1.5 gives a 1000 wide panel.
        double w = page.getPageSize().width * zoom + PREVIEW_MARGIN;
        double h = page.getPageSize().height * zoom + PREVIEW_MARGIN;
        panelSize.width = (int) w;
        panelSize.height = (int) h;
        AtDebug.debug("new size: " + w + "," + h);
        revalidate();
    }

    /**
     * Switch render state.
     *
     * @param value true to turn on panel render. False turn off panel render.
     */
    public void setRenderEnabled(boolean value) {
        this.renderEnabled = value;
    }

    /**
     * @return true when render state of this panel is on.
     */
    public boolean isRenderEnabled() {
        return renderEnabled;
    }

    /**
     * View panel background color.
     */
    public Color getBackground() {
        return Color.lightGray.brighter();
    }

    /**
     * Draw page to panel.
     */
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        Dimension d = this.getSize();

        // clear old drawings
        Color oldColor = g2.getColor();
        g2.clearRect(0, 0, d.width, d.height);


        g2.setColor(getBackground().darker().darker());
        g2.fillRect(0, 0, d.width, d.height);

        // even margin
        double x = d.width / 2 - (page.getPageSize().width * zoom) / 2;
        double y = d.height / 2 - (page.getPageSize().height * zoom) / 2;

        g2.setColor(this.getBackground());
        g2.fillRect((int) x, (int) y,
                    (int) (page.getPageSize().width * zoom),
                    (int) (page.getPageSize().height * zoom));

        g2.drawImage(pageImage, (int) x, (int) y,
                     (int) (page.getPageSize().width * zoom),
                     (int) (page.getPageSize().height * zoom), this);


        g2.setColor(oldColor);

    }


}
