/*
 * Drives preview, printing and the dialogs end to end on real Swing windows, through the same
 * AtDocumentPrinter calls a host program makes. Styled panes are shown in frames first, pages are
 * compared by pixels, and printed output goes to a PostScript stream whose page markers are
 * counted. Modal dialogs are answered by a Swing timer scheduled before the blocking call, and
 * every window is disposed after each test so later searches of Window.getWindows find only their
 * own.
 */
package com.selnorio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.print.PrintService;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.IconUIResource;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Test;

/**
 * The jobs, through AtDocumentPrinter as a host program uses it.
 */
public class PrinterJobsTest {

	static {
		// Must run before AtDocumentPrinter is first initialised; RulesTest.LoadPrinter expects
		// that class initialisation to fail when the property is unset.
		System.setProperty("check_license", "false");
	}

	/**
	 * JUnit makes a new test instance per test method, so each test gets its own printer.
	 */
	private AtDocumentPrinter printer = new AtDocumentPrinter();

	/**
	 * Disposes hidden windows too, so previewStyledPane and answerDialog never pick up a frame or
	 * dialog left by an earlier test.
	 */
	@After
	public void closeWindows() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			windows[i].dispose();
		}
	}

	@Test
	public void previewShowsThePagesOfAStyledPane() throws Exception {
		AtPreviewFrame frame = previewStyledPane();
		PrintablePage[] pages = printer.toArray();

		// The 120 extra lines of showStyledPane are what push the preview past three pages.
		assertTrue(pages.length >= 3);
		assertTrue(frame.isShowing());
		// A new preview frame starts on page index 0 and its count label shows the total number of
		// pages.
		assertSame(pages[0], frame.previewPanel.getPage());
		assertEquals(String.valueOf(pages.length), frame.toolBar.pageCountLabel.getText());
		// Both the icon and the button of the pane have to come through as their own element
		// kinds.
		assertTrue(hasElement(ImageElement.class) && hasElement(ComponentElement.class));
	}

	@Test
	public void printWithoutDialogsPrintsThePagesOfThePreview() throws Exception {
		JTextPane pane = showStyledPane();
		printer.preview(pane, 0, false);
		int previewed = printer.toArray().length;
		// The first page is drawn while the pane's window is still open, for comparison after it
		// is closed.
		int[] shown = pixels(printer.toArray()[0]);

		// With the pane's window closed, its button is no longer displayable but is still drawn.
		SwingUtilities.getWindowAncestor(pane).dispose();
		assertTrue(Arrays.equals(shown, pixels(printer.toArray()[0])));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Sends the job to an in-memory PostScript stream instead of a real printer; false for the
		// format question keeps print free of dialogs.
		printer.printer.setPrintService(postScript(out));
		printer.print(pane, 0, false);

		// Printing has to produce exactly as many pages as the preview showed.
		assertEquals(previewed, countPages(out));
	}

	/**
	 * Renders the page as the preview panel does and returns its pixels row by row, each row width
	 * pixels long.
	 */
	private static int[] pixels(PrintablePage page) {
		BufferedImage image = new PrintPreviewPanel(page).pageImage;
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void htmlIsCutIntoBandsAndColumnsOfNumberedImagePages() {
		JEditorPane html = new JEditorPane("text/html", "<h1>A wide and long page</h1>");
		// 1000x1500 is larger than one page both ways, so the content must be cut into a grid of
		// pages.
		html.setPreferredSize(new Dimension(1000, 1500));
		show(html);

		printer.preview(html, 0, false);
		PrintablePage[] pages = printer.toArray();

		// The default format is 468 wide and 648 high: columns 0, 468 and 936, bands 0, 648
		// and 1296.
		assertEquals(9, pages.length);
		// Pages are numbered 1 to 9 in list order, starting from 1 rather than 0.
		for (int i = 0; i < pages.length; i++) {
			assertTrue(pages[i] instanceof ImagePage);
			assertEquals(i + 1, pages[i].getPageNumber());
		}
		// The last column is 1000 - 936 = 64 wide, and index 2 is that column in the first band,
		// so pages run across the columns of a band before the next band; the last band is 1500 -
		// 1296 = 204 high.
		assertEquals(468, ((ImagePage) pages[0]).image.getWidth(null));
		assertEquals(64, ((ImagePage) pages[2]).image.getWidth(null));
		assertEquals(204, ((ImagePage) pages[8]).image.getHeight(null));
	}

	@Test
	public void printServiceDialogReturnsTheChosenServiceOnOkAndFalseOnCancel() throws Exception {
		// Two stream services, so getSelectedService can be checked against the exact object of
		// list row 1.
		PrintService[] services = { postScript(new ByteArrayOutputStream()), postScript(new ByteArrayOutputStream()) };
		PrintServiceDialog dialog = new PrintServiceDialog("Printers");

		// Scheduled before showDialog because the modal dialog blocks this thread until it is
		// answered on the event thread.
		answerDialog("OK", 1);
		assertTrue(dialog.showDialog(services));
		assertSame(services[1], dialog.getSelectedService());

		// Closing the dialog by its window frame counts as a cancel, just like the Cancel button.
		answerDialog(null, -1);
		assertFalse(dialog.showDialog(services));

		answerDialog("Cancel", -1);
		assertFalse(dialog.showDialog(services));
	}

	@Test
	public void previewWindowPagesGoesAndZooms() throws Exception {
		AtPreviewFrame frame = previewStyledPane();
		PrintPreviewToolBar bar = frame.toolBar;
		PrintablePage[] pages = frame.pages;
		assertTrue(bar.getZoomInButton().isShowing());

		// Previous on the first page leaves index 0, because showPage ignores index -1.
		bar.getPreviousButton().doClick();
		assertShows(frame, 0);
		bar.getNextButton().doClick();
		assertShows(frame, 1);
		// Clicking Next pages.length times from index 1 runs past the end; the frame stays on the
		// last page.
		for (int i = 0; i < pages.length; i++) {
			bar.getNextButton().doClick();
		}
		assertShows(frame, pages.length - 1);
		// The requested page is 1-based: Go with 2 shows index 1.
		bar.setRequestedPage(2);
		bar.getGoButton().doClick();
		assertShows(frame, 1);

		// Zooming in must widen both the preferred size and the drawn ink; zooming out must
		// restore the exact width.
		int width = frame.previewPanel.getPreferredSize().width;
		int ink = inkWidth(frame.previewPanel);
		bar.getZoomInButton().doClick();
		assertTrue(frame.previewPanel.getPreferredSize().width > width);
		assertTrue(inkWidth(frame.previewPanel) > ink);
		bar.getZoomOutButton().doClick();
		assertEquals(width, frame.previewPanel.getPreferredSize().width);

		// Each zoom lays the panel out anew in its scroll pane.
		for (int i = 0; i < 3; i++) {
			bar.getZoomInButton().doClick();
			// Each empty invokeAndWait returns only after the events queued before it have run, so
			// the layout queued by the zoom is done before the size is read.
			for (int j = 0; j < 3; j++) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
					}
				});
			}
			assertEquals(frame.previewPanel.getPreferredSize().height, frame.previewPanel.getHeight());
		}
	}

	/**
	 * How wide the dark pixels of the painted panel spread.
	 */
	private static int inkWidth(PrintPreviewPanel panel) {
		Dimension size = panel.getPreferredSize();
		// Sizing the panel to its preferred size makes paint cover the whole image that is
		// scanned.
		panel.setSize(size);
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		panel.paint(image.getGraphics());
		int min = size.width;
		int max = 0;
		for (int x = 0; x < size.width; x++) {
			for (int y = 0; y < size.height; y++) {
				Color c = new Color(image.getRGB(x, y));
				// A pixel counts as ink when red, green and blue add up to under 200, so dark
				// colours count as well as black.
				if (c.getRed() + c.getGreen() + c.getBlue() < 200) {
					min = Math.min(min, x);
					max = Math.max(max, x);
				}
			}
		}
		// With no dark pixel at all, min stays at the width and max at 0, giving minus the width.
		return max - min;
	}

	@Test
	public void previewWindowPrintsOnlyTheRange() throws Exception {
		AtPreviewFrame frame = previewStyledPane();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		frame.printer.setPrintService(postScript(out));

		// "2-3" prints pages at indexes 1 and 2, after the Print button of the print dialog is
		// pressed.
		frame.toolBar.setRangeText("2-3");
		answerDialog("Print", -1);
		frame.toolBar.printButton.doClick();
		assertEquals(2, countPages(out));

		out.reset();
		// "two" fails to parse, so print returns before any dialog shows and no answer is needed;
		// nothing reaches the reset stream.
		frame.toolBar.setRangeText("two");
		frame.toolBar.printButton.doClick();
		assertEquals(0, out.size());
	}

	private void assertShows(AtPreviewFrame frame, int index) {
		assertSame(frame.pages[index], frame.previewPanel.getPage());
		// The current page label is 1-based, one more than the index.
		assertEquals(String.valueOf(index + 1), frame.toolBar.currentPageLabel.getText());
	}

	private boolean hasElement(Class type) {
		for (int i = 0; i < printer.styleElements.size(); i++) {
			if (type.isInstance(printer.styleElements.get(i)))
				return true;
		}
		return false;
	}

	private AtPreviewFrame previewStyledPane() throws Exception {
		// Relies on preview having made its frame visible by the time it returns; a frame that is
		// not showing is not accepted.
		printer.preview(showStyledPane(), 0, false);
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof AtPreviewFrame && windows[i].isShowing())
				return (AtPreviewFrame) windows[i];
		}
		throw new AssertionError("no preview window");
	}

	/**
	 * A shown pane with a heading, a coloured underlined run with a tab, an ImageIcon and another
	 * icon, a button and enough lines for three pages.
	 */
	private JTextPane showStyledPane() throws Exception {
		JTextPane pane = new JTextPane();
		StyledDocument doc = pane.getStyledDocument();
		SimpleAttributeSet heading = new SimpleAttributeSet();
		StyleConstants.setBold(heading, true);
		StyleConstants.setFontSize(heading, 24);
		doc.insertString(doc.getLength(), "Heading\n", heading);
		SimpleAttributeSet marked = new SimpleAttributeSet();
		StyleConstants.setForeground(marked, Color.blue);
		StyleConstants.setUnderline(marked, true);
		doc.insertString(doc.getLength(), "a blue\tunderlined run ", marked);
		SimpleAttributeSet icon = new SimpleAttributeSet();
		StyleConstants.setIcon(icon, new ImageIcon(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB)));
		doc.insertString(doc.getLength(), " ", icon);
		// The second icon is wrapped in IconUIResource, so the document also holds an icon that is
		// not itself an ImageIcon.
		StyleConstants.setIcon(icon, new IconUIResource(new ImageIcon(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB))));
		doc.insertString(doc.getLength(), " ", icon);
		SimpleAttributeSet component = new SimpleAttributeSet();
		StyleConstants.setComponent(component, new JButton("Button"));
		doc.insertString(doc.getLength(), " ", component);
		// Each line starts with a newline, giving 120 further lines after the first.
		for (int i = 0; i < 120; i++) {
			doc.insertString(doc.getLength(), "\nLine " + i, null);
		}
		show(pane);
		return pane;
	}

	private void show(JComponent content) {
		JFrame frame = new JFrame();
		frame.getContentPane().add(content);
		frame.pack();
		frame.setVisible(true);
	}

	private static PrintService postScript(ByteArrayOutputStream out) {
		// Takes the first factory that writes PostScript and binds it to the stream; it fails with
		// an index error when the platform has none.
		return PrinterJob.lookupStreamPrintServices("application/postscript")[0].getPrintService(out);
	}

	private static int countPages(ByteArrayOutputStream out) throws Exception {
		// ISO-8859-1 maps every byte to one char, so any output decodes and the ASCII page markers
		// can be found.
		String ps = out.toString("ISO-8859-1");
		int count = 0;
		// Each search starts one past the previous match, so every "%%Page:" marker is counted
		// once.
		for (int i = ps.indexOf("%%Page:"); i >= 0; i = ps.indexOf("%%Page:", i + 1)) {
			count++;
		}
		return count;
	}

	/**
	 * Once a modal dialog shows, selects the list row (unless negative) and presses the button,
	 * or with a null text closes the dialog by its window frame.
	 */
	private static void answerDialog(final String buttonText, final int row) {
		// The timer fires every 200 ms on the event thread and keeps firing until a dialog with
		// the wanted button shows.
		final Timer timer = new Timer(200, null);
		timer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++) {
					if (windows[i] instanceof Dialog && windows[i].isShowing()) {
						if (buttonText == null) {
							timer.stop();
							// Sends WINDOW_CLOSING, the same event as closing by the window frame.
							windows[i].dispatchEvent(new WindowEvent(windows[i], WindowEvent.WINDOW_CLOSING));
							continue;
						}
						AbstractButton button = (AbstractButton) find(windows[i], buttonText);
						JList list = (JList) find(windows[i], null);
						// A showing dialog without the button is skipped, and the timer tries
						// again on its next tick.
						if (button == null)
							continue;
						if (row >= 0)
							list.setSelectedIndex(row);
						// Stopped before the click, so the timer cannot fire again while the click
						// is handled.
						timer.stop();
						button.doClick();
					}
				}
			}
		});
		timer.start();
	}

	/**
	 * The button with the text, or with a null text the first list, inside the container.
	 */
	private static Object find(Container c, String buttonText) {
		// Depth first: each child is checked before its own children, so the first match in that
		// order wins.
		for (int i = 0; i < c.getComponentCount(); i++) {
			Object child = c.getComponent(i);
			// Only a JButton matches a text, not other AbstractButton kinds; with a null text any
			// JList matches.
			if (buttonText == null ? child instanceof JList
					: child instanceof JButton && buttonText.equals(((JButton) child).getText()))
				return child;
			if (child instanceof Container) {
				Object found = find((Container) child, buttonText);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
