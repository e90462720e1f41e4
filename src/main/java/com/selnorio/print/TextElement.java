/*
 * A text element whose content must be a String, with a property table; it measures its size
 * through the font metrics of its text component, using the font stored under "Font".
 */
package com.selnorio.print;

import java.awt.Font;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;

public class TextElement extends Element {

  private Hashtable properties = new Hashtable();

  public TextElement(){
  }

  public TextElement(String str, int type,JTextComponent t, AttributeSet ai) {

    attributes = ai;
    this.setTextComponent(t);
    setContent(str);
    this.setType(type);
  }

  public void setContent(Object str) {

    // Rejecting anything but String keeps the String casts in getWidth, getChars and getCharWidth
    // from failing.
    if (!(str instanceof String)) {
      throw new RuntimeException(this.getClass().getName() + ": value is not String.");
    }
    else {
      this.content = str;
    }
  }

  public Object getAttribute(Object name) {

    return properties.get(name);
  }

  public Hashtable getProperties() {

    // Returns a shallow copy, so adding or removing keys in the result leaves this element
    // unchanged. setProperties, however, stores the caller's table itself.
    return (Hashtable)properties.clone();
  }

  public void setProperties(Hashtable attr) {

    properties = attr;

  }

  public void setAttribute(Object name, Object value) {

    properties.put(name, value);
  }

  public float getWidth() {
    String str = (String)getContent();

    // The "Font" property must be set before measuring; width is the pixel width of the whole
    // string in that font.
    Font font = (Font)getAttribute("Font");
    return (this.getTextComponent()).getFontMetrics(font).stringWidth(str);
  }

  public float getHeight() {

    Font font = (Font)getAttribute("Font");
    return (this.getTextComponent()).getFontMetrics(font).getHeight();
  }

  public char[] getChars() {

    return ((String)getContent()).toCharArray();
  }

  public float getCharWidth(char c) {

    return (this.getTextComponent()).getFontMetrics((Font)getAttribute("Font")).charWidth(c);

  }

}
