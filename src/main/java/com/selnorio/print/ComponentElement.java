/*
 * Wraps an AWT Component as a printable element whose width and height come from the component's
 * current size; setContent accepts only a Component and throws a RuntimeException for any other
 * value.
 */
package com.selnorio.print;

import java.awt.Component;

import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;

/**
 * A form is a type of Element
 * @see Element
 */
public class ComponentElement extends Element{

    public ComponentElement(Component content, int type, JTextComponent com, AttributeSet attr)
    {
        attributes = attr;
         setTextComponent(com);
        this.setType(type);
        setContent(content);
    }

    public void setContent(Object c) {
        if (c instanceof Component) {
            this.content = c;
        } else {
            throw new RuntimeException(getClass().getName() + ": value is not a Form.");
        }
    }

    public float getWidth()
    {
        Component c = (Component)this.getContent();
        // A component that has never been laid out still has size 0x0, so it measures zero here.
        return c.getSize().width;
    }

    public float getHeight()
    {
        Component c = (Component)this.getContent();
        return c.getSize().height;
    }



}
