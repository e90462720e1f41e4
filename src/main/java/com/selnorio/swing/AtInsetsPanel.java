package com.selnorio.swing;

import java.awt.Insets;

import javax.swing.JPanel;

/**
 * A panel with the same inset on every side.
 */
public class AtInsetsPanel extends JPanel {

	public static final int INSET = 5;

	public Insets getInsets() {
		// A new Insets on each call, so a caller may change the one it gets.
		return new Insets(INSET, INSET, INSET, INSET);
	}
}
