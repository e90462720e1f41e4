package com.selnorio.resource;

import javax.swing.ImageIcon;

/**
 * The toolbar icons. Each PNG beside this class is a blank 16x16 placeholder.
 */
public class AtImageList {

	/**
	 * Shared instance; the icons are loaded once, when this class initialises.
	 */
	public static final AtImageList IMAGE_LIST = new AtImageList();

	public final ImageIcon NEXT = load("next.png");
	public final ImageIcon PREVIOUS = load("previous.png");
	public final ImageIcon ZOOMIN = load("zoomin.png");
	public final ImageIcon ZOOMOUT = load("zoomout.png");
	public final ImageIcon GO = load("go.png");
	public final ImageIcon PREVIEW = load("preview.png");
	public final ImageIcon PRINT = load("print.png");

	private ImageIcon load(String name) {
		// The name is looked up relative to this class's package.
		return new ImageIcon(AtImageList.class.getResource(name));
	}
}
