package com.selnorio.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that takes digits only; an insert holding any other character is refused whole.
 */
public class AtIntegerTypeDocument extends PlainDocument {

	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		// A null insert adds nothing.
		if (str == null)
			return;
		for (int i = 0; i < str.length(); i++) {
			// Example: "3" goes in, while "x" or "-1" is refused, so a sign never gets in.
			if (!Character.isDigit(str.charAt(i)))
				return;
		}
		super.insertString(offset, str, a);
	}
}
