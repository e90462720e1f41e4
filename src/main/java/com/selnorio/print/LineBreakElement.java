package com.selnorio.print;

import javax.swing.text.AttributeSet;
import javax.swing.text.JTextComponent;

/**
 * Marks the end of a line: the line being built is closed where it stands.
 */
public class LineBreakElement extends TextElement {

  public LineBreakElement(String str, int type, JTextComponent t, AttributeSet ai) {
    // Only the class differs from TextElement; the string and attributes are kept as given.
    super(str, type, t, ai);
  }
}
