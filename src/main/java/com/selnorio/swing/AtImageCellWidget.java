package com.selnorio.swing;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button that shows an image.
 */
public class AtImageCellWidget extends JButton {

	public AtImageCellWidget(ImageIcon icon) {
		super(icon);
	}

	/**
	 * Sets whether the button takes the focus.
	 */
	public void setFocusEnabled(boolean enabled) {
		// Another name for setFocusable.
		setFocusable(enabled);
	}
}
