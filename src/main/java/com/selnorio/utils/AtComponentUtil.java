package com.selnorio.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;

public class AtComponentUtil {

	/**
	 * Centres against the default toolkit's screen size.
	 */
	public static void centerOnScreen(Window window) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = window.getSize();
		// Example: a 1920 wide screen and an 800 wide window give x = 560; a window larger than
		// the screen gets a negative position.
		window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
	}

	/**
	 * Turns on anti-aliasing of shapes and text on a Graphics2D; anything else, null included, is
	 * left alone.
	 */
	public static void applyAntiAlias(Graphics g) {
		if (g instanceof Graphics2D) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
	}
}
