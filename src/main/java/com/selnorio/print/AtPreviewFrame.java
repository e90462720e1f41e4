package com.selnorio.print;

import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.Book;
import java.awt.print.PrinterJob;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * The preview window: shows one page at a time under the preview toolbar, and prints a range of
 * the pages.
 */
public class AtPreviewFrame extends JFrame implements ActionListener {

	/**
	 * Index i is page number i + 1 in the toolbar.
	 */
	protected PrintablePage[] pages;

	// Index of the page shown
	protected int currentPage = 0;

	protected PrintPreviewToolBar toolBar;

	protected PrintPreviewPanel previewPanel;

	protected JScrollPane scrollPane;

	// The job that prints the range
	protected PrinterJob printer = PrinterJob.getPrinterJob();

	public AtPreviewFrame(PrintablePage[] pages, String title) {
		super(title);
		this.pages = pages;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		toolBar = new PrintPreviewToolBar(pages.length);
		toolBar.addPreviewListener(this);
		// The array must hold at least one page; an empty one throws here.
		previewPanel = new PrintPreviewPanel(pages[0]);
		scrollPane = new JScrollPane(previewPanel);
		getContentPane().add(toolBar, BorderLayout.NORTH);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(PrintPreviewToolBar.nextText)) {
			showPage(currentPage + 1);
		} else if (command.equals(PrintPreviewToolBar.previousText)) {
			showPage(currentPage - 1);
		} else if (command.equals(PrintPreviewToolBar.goText)) {
			// The toolbar counts pages from 1, the array from 0.
			showPage(toolBar.getRequestedPage() - 1);
		} else if (command.equals(PrintPreviewToolBar.zoomInText)) {
			previewPanel.zoomIn();
		} else if (command.equals(PrintPreviewToolBar.zoomOutText)) {
			previewPanel.zoomOut();
		} else if (command.equals(PrintPreviewToolBar.fullScreenText)) {
			// Full screen only maximizes the window.
			setExtendedState(MAXIMIZED_BOTH);
		} else if (command.equals(PrintPreviewToolBar.printText)) {
			print(toolBar.getRangeText());
		}
	}

	/**
	 * Shows the page at the index; an index outside the pages changes nothing.
	 */
	protected void showPage(int index) {
		if (index < 0 || index >= pages.length)
			return;
		currentPage = index;
		previewPanel.setPage(pages[index]);
		toolBar.setCurrentPage(index);
	}

	/**
	 * Prints the pages of a range "first-last" or of one page number, after the print dialog.
	 * A range that cannot be read prints nothing.
	 */
	protected void print(String range) {
		Book book = new Book();
		try {
			int dash = range.indexOf('-');
			// Example: "2-3" gives first 2 and last 3; "4" gives 4 to 4.
			int first = Integer.parseInt(range.substring(0, dash < 0 ? range.length() : dash).trim());
			int last = dash < 0 ? first : Integer.parseInt(range.substring(dash + 1).trim());
			// A first above last appends nothing, and the empty book below prints nothing.
			for (int i = first; i <= last; i++) {
				book.append(pages[i - 1], pages[i - 1].getPageFormat());
			}
		} catch (RuntimeException ex) {
			AtDebug.debug(ex);
			return;
		}
		if (book.getNumberOfPages() == 0)
			return;
		printer.setPageable(book);
		// Cancelling the dialog prints nothing.
		if (!printer.printDialog())
			return;
		try {
			printer.print();
		} catch (Exception ex) {
			// A failed print shows only in debug output.
			AtDebug.debug(ex);
		}
	}
}
