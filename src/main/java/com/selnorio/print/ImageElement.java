/*
 * Holds an ImageIcon as a printable element, measured by the icon's pixel width and height;
 * setContent accepts only an ImageIcon and throws a RuntimeException otherwise.
 */
package com.selnorio.print;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;

/**
 * This class contains information to print an ImageIcon. It is a type of Element
 * @see Element
 */
public class ImageElement extends Element {

    /**
     * Leaves content unset, so setContent must be called before getWidth or getHeight.
     */
    public ImageElement() {}

    public ImageElement(ImageIcon content, int type, JTextComponent com, AttributeSet attr) {
        attributes = attr;
         setTextComponent(com);
        this.setType(type);
        setContent(content);
    }

    public void setContent(Object c) {
        // The check is for ImageIcon rather than Icon, so other Icon implementations are refused.
        if (c instanceof ImageIcon) {
            this.content = c;
        } else {
            throw new RuntimeException(getClass().getName() + ": value is not an ImageIcon.");
        }
    }

    public float getWidth() {
        Icon ii = (Icon)this.getContent();
        return ii.getIconWidth();
    }

    public float getHeight() {
        Icon ii = (Icon)this.getContent();
        return ii.getIconHeight();
    }
}
