/*
 * Holds the shared state and setup steps for printers that lay out a Swing component for printing
 * or on-screen preview. The constructor creates a printer job, a default page format and a frame.
 * showPrintSetup finds print services that can print Printable content, lets the user pick one,
 * binds it to the job and replaces pageFormat with the result of the page dialog. Subclasses
 * implement createPages and preview, keep the built pages in previewPages, and toArray hands them
 * to a preview view as a PrintablePage array.
 */
package com.selnorio.print;

import com.selnorio.utils.AtDebug;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * <P>
 * Base class for printers that print and preview components.
 * 
 */

public abstract class AtAbstractPrinter implements Serializable {
	/**
	 * The default title comes from the shared message resource, so that resource must be available
	 * before any instance is built; setPreviewPaneTitle replaces it.
	 */
	protected String title = com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE.getText("PRINT_PREVIEW");

	/**
	 * PRINT and PREVIEW are the type codes passed to createPages, choosing between appending pages
	 * to the book and returning them for display.
	 */
	public static final int PRINT = 1;
	public static final int PREVIEW = 2;
	public static final int MARGIN = 6;
	protected JFrame previewPane;

	// The printing var's
	protected Book book = null;
	protected PageFormat pageFormat = null;
	protected PrinterJob printer = null;
	protected Dimension previewSize = null;
	protected Vector previewPages;
	protected Insets pageInsets = new Insets(12, 12, 12, 12);
	/**
	 * Size of the preview frame in pixels, 750 by 800, until setPreviewPaneSize changes it.
	 */
	protected Dimension previewPaneSize = new Dimension(750, 800);
	/**
	 * Stored by subclasses on each print or preview call and passed on to the pages they build.
	 */
	protected int pageNoLocation = 0;

	static {
		if (AtDebug.debug)
			AtDebug.debug("messageResource null? " + (com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE == null));
		// Runs once when the class loads; any exception from the check is rethrown as a
		// RuntimeException carrying only its message, so the class and every subclass fail to
		// initialize.
		try {
			LicenseChecker.checkSecurity();
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * After construction printer and pageFormat are non-null; only a cancelled page dialog can
	 * later leave pageFormat null.
	 */
	public AtAbstractPrinter() {
		previewPane = new JFrame();
		printer = PrinterJob.getPrinterJob();
		pageFormat = new PageFormat();
	}

	/**
	 * Called with PRINT or PREVIEW; subclasses store the returned vector in previewPages, which
	 * toArray reads back.
	 */
	protected abstract Vector createPages(int type);

	/**
	 * This method sets up the printer and pagesFormat.
	 * 
	 * @return true-Processed OK, false-cancelled or error
	 */
	public boolean showPrintSetup() {
		return showPrintSetup(new HashPrintRequestAttributeSet());
	}

	/**
	 * This method sets up the printer and pagesFormat.
	 * 
	 * @param attrs
	 * @return true-Processed OK, false-cancelled or error
	 */
	public boolean showPrintSetup(PrintRequestAttributeSet attrs) {
		// ask for the print service
		PrintService[] services = PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, attrs);
		// When no service can print Printable content, the user is told so and setup ends before
		// any dialog; a null lookup result is treated like an empty one.
		if (services == null || services.length <= 0) {
			JOptionPane.showMessageDialog(null, com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE
					.getText("NO_SERVICE_MSG"), com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE
					.getText("Information"), JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		PrintServiceDialog dialog = new PrintServiceDialog(com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE
				.getText("DISCOVERED_PRINTERS"));
		AtDebug.debug("showing print service");
		// Cancelling the chooser disposes the dialog and leaves the job's service and pageFormat
		// unchanged.
		if (dialog.showDialog(services) == false) {
			dialog.dispose();
			return false;
		}
		// setPrintService throws when the chosen service cannot be used by this job; the error is
		// shown and false is returned before the page dialog.
		try {
			printer.setPrintService(dialog.getSelectedService());
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE
					.getText("PRINT_SERVICE_SET_ERR_MSG"), com.selnorio.utils.AtCommonResource.MESSAGE_RESOURCE
					.getText("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// let the user enter the page format
		pageFormat = printer.pageDialog(attrs);
		if (pageFormat == null)
			return false;
		AtDebug.debug("AFTER...pagedilaog() sx=" + pageFormat.getImageableX() + ", sy=" + pageFormat.getImageableY()
				+ " iw=" + pageFormat.getImageableWidth() + ", ih=" + pageFormat.getImageableHeight()
				+ ", orientation=" + pageFormat.getOrientation());
		return true;
	}

	/**
	 * Shows a preview of the passed-in component.
	 * 
	 * @param comp
	 *            Component to print
	 */
	public abstract void preview(JComponent comp, int pageNoLocation, boolean promptFormat);

	/**
	 * Every entry must be a PrintablePage or the cast fails; with no pages the result is null
	 * rather than an empty array.
	 */
	public PrintablePage[] toArray() {
		if (previewPages == null || previewPages.size() == 0)
			return null;
		PrintablePage[] array = new PrintablePage[previewPages.size()];
		for (int i = 0; i < previewPages.size(); i++) {
			array[i] = (PrintablePage) previewPages.get(i);
		}
		return array;
	}

	public void setPreviewPaneSize(Dimension prefSize) {
		this.previewPaneSize = prefSize;
	}

	public Dimension getPreviewPaneSize() {
		return previewPaneSize;
	}

	public void setPreviewPaneTitle(String title) {
		this.title = title;
	}

	public String getPreviewPaneTitle() {
		return title;
	}

	public int getPageNoLocation() {
		return pageNoLocation;
	}
}
