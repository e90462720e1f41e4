package com.selnorio.print;

import java.io.Serializable;

import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;

/**
 * A piece of a document that is laid out on a Line: text, an image or a component.
 * @see TextElement
 * @see ImageElement
 * @see ComponentElement
 */
public abstract class Element implements Serializable {

    // The attributes of the document element this Element was made from
    protected AttributeSet attributes;

    // What is printed: a String, an ImageIcon or a Component
    protected Object content;

    /**
     * The component this element was taken from.
     */
    private JTextComponent textComponent;

    // The type code: 1 text, 2 image, 3 component
    private int type;

    public AttributeSet getAttributes() {
        return attributes;
    }

    public Object getContent() {
        return content;
    }

    public abstract void setContent(Object c);

    public void setTextComponent(JTextComponent t) {
        textComponent = t;
    }

    public JTextComponent getTextComponent() {
        return textComponent;
    }

    /**
     * Stores the type code that getType returns.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Width and height are in the units a Line measures against its own width.
     */
    public abstract float getWidth();

    public abstract float getHeight();
}
