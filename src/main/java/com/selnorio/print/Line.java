package com.selnorio.print;

import com.selnorio.utils.AtDebug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.text.AttributedString;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.text.StyleConstants;

/**
 * A Line contains a list of Elements. All Elements in a Line have
 * the same Y position on the page. All Elements must fit the size
 * of the Line or be splittable to fit the Line
 */
public class Line implements Serializable {

    // The position of this Line
    protected float originX = 0.0f;
    protected float originY = 0.0f;

    // This is the private Line physical budget width
    protected float maxWidth = 0.0f;

    // Set when an Element did not fit the remaining width of this Line
    public boolean modified = false;

    // This is the total width of all the Elements added to this Line
    public float currentWidth = 0.0f;

    // The Y position the elements of this Line are drawn from
    public float lineY = 0.0f;

    // All the Elements that appear on this Line
    private Vector elements = new Vector();

    // The x offsets to draw each individual Element
    protected Vector offsets = new Vector();


    /**
     * x and y are the origin of the Line on the page; draw2 adds originX to each element offset.
     */
    public Line(float x, float y, float max) {
        this.originX = x;
        this.originY = y;
        this.maxWidth = max;
    }

    /**
     * Add Element to Line. If Element does not fit in the remaining Line
     * space, it returns a SplitResult describing how the Element was
     * placed or split. Otherwise returns null.
     *
     * @param e Element to add to Line
     * @return A SplitResult for an Element that did not fit, or null.
     */
    public SplitResult addElement(Element e) {

        if (e == null) {
            return null;
        }

        if (!fits(e)) {
            // Line has been modified, need to recalculate line height
            modified = true;

            // Images and components are never split: an overflowing one is still appended at the
            // current width and the caller is expected to start a new line.
            if (e.getType() == 2) {
                // An image is added anyway and ends this line

                SplitResult res = new SplitResult(e, null, false);
                res.kind = 2;

                // currentWidth is not increased here, so a later element added to this line would
                // be placed at the same offset.
                offsets.add(new Float(currentWidth));
                elements.add(e);
                return res;

            } else if (e.getType() == 3) {
                // A component is added anyway and ends this line
                SplitResult res = new SplitResult(e, null, false);
                res.kind = 3;

                offsets.add(new Float(currentWidth));
                elements.add(e);
                return res;

            }
            else if (e.getType() == 1) {

                // Try to split the TextElement
                SplitResult res = splitElement(e);
                res.kind = 1;
                // When not split, first is null and second holds the whole element, so nothing is
                // added to this line.
                if (res.split) {
                    // This Line is full, add the part that fits and return
                    // the result holding the part for the next Line
                    offsets.add(new Float(currentWidth));
                    elements.add(res.first);
                    return res;
                } else {
                    return res;
                }
            }
        }

        // Normal case, there is room for this element on this line
        offsets.add(new Float(currentWidth));
        elements.add(e);
        currentWidth += e.getWidth();
        return null;
    }

    /**
     * Splits a text Element so that its first part fits the remaining
     * width of this Line, preferably at a space.
     *
     * @param e Element to split
     * @return the split result, or null if no split position was found
     */
    private SplitResult splitElement(Element e) {

        AtDebug.debug("splitElement() width=" + this.currentWidth + ", elm to split: [" + e.getContent() + "]");

        if (e.getType() != 1) {
            return new SplitResult(e, null, false);
        }

        // The walk below compares the running total w against the full maxW.
        float maxW = this.maxWidth;
        float totW = e.getWidth();
        TextElement te = (TextElement) e;
        char[] chars = te.getChars();

        // Get the total width of the text
        float w = currentWidth + totW;

        // Walk back from the end of the text until the text on the left
        // fits the maximum width; then look for a space to split at
        int cut = -1;
        int space = -1;
        int i = chars.length - 1;
        // Example: maxWidth 100, currentWidth 60, text "ab cd" of widths 10 each (total 50). w
        // goes 110, 100 at i=4, so cut=4; chars[4] is not a space, so the scan finds the space at
        // 2 and the split is "ab " and "cd".
        for (; i >= 0; i--) {
            // Drop the width of each character from the end
            w -= te.getCharWidth(chars[i]);
            if (w <= maxW) {
                cut = i;
                // If there is a space, make it the character to cut
                for(int j=i; j>=0; j--) {
                    if (chars[j] == ' ') {
                        space = j;
                        i = j;
                        break;
                    }
                }
                // There is no space
                if (space == -1) {
                    i = 0;
                }
                break;
            }
        }

        // If i==0 the whole element moves to the next line, unless this
        // line is still empty; then the word is split at the cut position.
        SplitResult res = null;
        // A space found at index 0 also gives i==0 and is treated like no space at all.
        if (i == 0 && currentWidth > 0) {
            // The text doesn't fit on this line, move it to the next one
            res = new SplitResult(null, e, false);
        } else if (i==0 && currentWidth==0) {
            // This is a big word, split it after the characters that fit, at least one
            String temp = (String) e.getContent();
            String one = temp.substring(0, Math.max(cut, 1));
            String two = temp.substring(Math.max(cut, 1));
            TextElement e1 = new TextElement(one, e.getType(), e.getTextComponent(), e.getAttributes());
            e1.setProperties(te.getProperties());
            TextElement e2 = new TextElement(two, e.getType(), e.getTextComponent(), e.getAttributes());
            e2.setProperties(te.getProperties());
            res = new SplitResult(e1, e2, true);
        } else if (i>0) {
            // Get the String object that is being split
            String temp = (String) e.getContent();
            String one = temp.substring(0, i+1);
            String two = temp.substring(i+1);
            TextElement e1 = new TextElement(one, e.getType(), e.getTextComponent(), e.getAttributes());
            e1.setProperties(te.getProperties());
            TextElement e2 = new TextElement(two, e.getType(), e.getTextComponent(), e.getAttributes());
            e2.setProperties(te.getProperties());
            res = new SplitResult(e1, e2, true);
        }
        return res;
    }

    /**
     * Returns true if e fits in the remaining Line physical budget
     * width. Does NOT take into account if there is a TextElement
     * that can be split.
     * @see TextElement
     * @param e Element to fit in Line
     * @return true if Element fits in Line
     */
    private boolean fits(Element e) {
        // Strict greater-than: an element exactly as wide as the remaining space still fits.
        float remain = maxWidth - currentWidth;

        if (e.getWidth() > remain) {
            return false;
        }
        return true;
    }

    public Element getElement(int i) {
        return (Element) elements.get(i);
    }

    public int getElementCount() {
        return elements.size();
    }

    public Element[] getElements() {
        Element[] el = new Element[elements.size()];
        for (int i = 0; i < elements.size(); i++) {
            el[i] = (Element) elements.get(i);
        }
        return el;
    }


    /**
     * Returns 0 for an empty line.
     */
    public float getMaxHeight() {
        float max = 0;
        Element[] all = getElements();
        for (int i = 0; i < all.length; i++) {
            if (max < all[i].getHeight()) {
                max = all[i].getHeight();
            }
        }
        return max;
    }

    public float getMaxLineSpacing() {
        float max = 0;
        for(int i=0 ; i<elements.size() ; i++ ) {
            // Lines with no elements report 0 for both spacing maxima.
            float each = StyleConstants.getLineSpacing(((Element) elements.get(i)).getAttributes());
            if (each > max) {
                max = each;
            }
        }
        return max;
    }

    public float getMaxSpaceAbove() {
        float max = 0;
        for(int i=0 ; i<elements.size() ; i++ ) {
            float each = StyleConstants.getSpaceAbove(((Element) elements.get(i)).getAttributes());
            if (each > max) {
                max = each;
            }
        }
        return max;
    }




    public void draw2(Graphics g) {

        Graphics2D canvas = (Graphics2D) g;

        float maxLineHeight = this.getMaxHeight();

        AtDebug.debug("draw()...prevLineY, maxLineHeight: " + lineY + "," + maxLineHeight);

        // Draw the elements
        for(int i=0; i<this.elements.size(); i++) {
            Element o =  (Element) elements.get(i);
            Float off = (Float) offsets.get(i);
            float offset = this.originX + off.floatValue();

            // Set the Graphics to the height needed for this glyph
            Font font = o.getTextComponent().getFont();
            float fontHeight = o.getTextComponent().getFontMetrics(font).getHeight();
            // Every element shares a baseline at lineY plus the tallest element, so shorter
            // elements line up at the bottom.
            float y = lineY + maxLineHeight;

            // Show the element depending on the type of element
            if (o.getType() == 1) {
                // Text is raised by a quarter of the font height of the element's text component
                // to keep descenders above the shared baseline.
                drawText(canvas, (TextElement) o, offset, y-(fontHeight/4));

            } else if (o.getType() == 2) {
                drawImage(canvas, (ImageElement) o, offset, y);

            } else if (o.getType() == 3) {
                drawComponent(canvas, (ComponentElement) o, offset, y);
            }
        }  // elements
    }

    private void drawText(Graphics2D g2, TextElement t, float offset, float y) {

        // Get Text Element attributes
        Font font = (Font) t.getAttribute("Font");
        Color bg = (Color) t.getAttribute("BackgroundColor");
        Color fg = (Color) t.getAttribute("ForegroundColor");

        Color old = g2.getColor();
        Font oldFont = g2.getFont();

        String txt = (String) t.getContent();
        if ((txt == null) || txt.length() == 0) {
            return;
        }

        // Create an Attributed String
        AttributedString aString = new AttributedString(txt);
        aString.addAttribute(TextAttribute.FONT, font);
        aString.addAttribute(TextAttribute.FOREGROUND, fg);
        Object under = t.getAttribute("Underline");
        if (under != null) {
            aString.addAttribute(TextAttribute.UNDERLINE,
                                 TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        }
        g2.drawString(aString.getIterator(), (int)offset, (int)y);

        g2.setFont(oldFont);
        g2.setColor(old);

    }


    private void drawImage(Graphics2D g2, ImageElement t,
                           float offset, float y) {

        ImageIcon ii = (ImageIcon) t.getContent();
        // Images are drawn upward from the baseline by their icon height.
        g2.drawImage(ii.getImage(), (int) offset,
                     (int) (y - ii.getIconHeight()), t.getTextComponent());

    }

    private void drawComponent(Graphics2D g2, ComponentElement t,
                               float offset, float y) {

        Color old = g2.getColor();

        Font oldFont = g2.getFont();

        Component comp = (Component) t.getContent();
        // A component that was never laid out, as in a pane never shown, has no size to draw
        if (comp.getWidth() <= 0 || comp.getHeight() <= 0) {
            return;
        }
        // The component is printed into an offscreen image of its current size, also when it is
        // no longer displayable.
        Image img = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics ig = img.getGraphics();
        comp.printAll(ig);
        ig.dispose();
        g2.drawImage(img, (int) offset,
                     (int) (y - img.getHeight(null)), t.getTextComponent());

        g2.setFont(oldFont);
        g2.setColor(old);

    }


}
