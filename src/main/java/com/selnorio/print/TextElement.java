package com.selnorio.print;

import java.awt.Font;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;

public class TextElement extends Element {

  private Hashtable attributes = new Hashtable();

  public TextElement(){
  }

  public TextElement(String str, int pageStart,JTextComponent t, AttributeSet ai) {

    attributeSet = ai;
    this.setTextComponent(t);
    setValue(str);
    this.setPageStart(pageStart);
  }

  public void setValue(Object str) {

    if (!(str instanceof String)) {
      throw new RuntimeException(this.getClass().getName() + ": value is not String.");
    }
    else {
      this.value = str;
    }
  }

  public Object getAttribute(Object name) {

    return attributes.get(name);
  }

  public Hashtable getAttributes() {

    return (Hashtable)attributes.clone();
  }

  public void setAttributes(Hashtable attr) {

    attributes = attr;

  }

  public void setAttribute(Object name, Object value) {

    attributes.put(name, value);
  }

  public float getTextWidth() {
    String str = (String)getValue();

    Font font = (Font)getAttribute("Font");
    return (this.getTextComponent()).getFontMetrics(font).stringWidth(str);
  }

  public float getTextHeight() {

    Font font = (Font)getAttribute("Font");
    return (this.getTextComponent()).getFontMetrics(font).getHeight();
  }

  public char[] getTextChars() {

    return ((String)getValue()).toCharArray();
  }

  public float getCharWidth(char c) {

    return (this.getTextComponent()).getFontMetrics((Font)getAttribute("Font")).charWidth(c);

  }

}
