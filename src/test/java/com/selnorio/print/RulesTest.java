/*
 * Checks the layout rules the printing jobs rely on: how Line splits text and handles images and
 * components that overflow, where pages break, how tabs and newlines become elements, where page
 * numbers are drawn and how the preview toolbar limits input. Text elements carry a fixed font
 * whose metrics the tests use for every width. The printer is laid out directly by setting its
 * editor and calling createPages, so no window is needed, and the licence rule is checked in a
 * separate JVM.
 */
package com.selnorio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.Test;

/**
 * The rules that the jobs rest on.
 */
public class RulesTest {

	static {
		System.setProperty("check_license", "false");
	}

	private JTextPane pane = new JTextPane();

	/**
	 * text() sets this same font on every element, so widths computed here match what Line
	 * measures.
	 */
	private Font font = new Font("Dialog", Font.PLAIN, 12);

	private FontMetrics metrics = pane.getFontMetrics(font);

	@Test
	public void lineSplitsTextAtTheLastSpaceThatFits() {
		// The part that fits ends inside "wor": the split falls on the space before it.
		Line line = new Line(0, 0, width("hello wor"));
		SplitResult result = line.addElement(text("hello world"));
		assertSplit(result, "hello ", "world");

		// The part that fits ends on the space itself, behind text already on the line.
		line = new Line(0, 0, width("ab") + width("hello") + 1);
		line.addElement(text("ab"));
		result = line.addElement(text("hello world"));
		assertSplit(result, "hello ", "world");
		assertEquals(2, line.getElementCount());
	}

	@Test
	public void wordTooLongForAnEmptyLineIsCutAndOnAFullLineMovesWhole() {
		// Half the word's width on an empty line: with no space to split at, the word is cut
		// inside, and the two pieces join back to the whole word.
		Line line = new Line(0, 0, width("abcdefghij") / 2);
		SplitResult result = line.addElement(text("abcdefghij"));
		assertTrue(result.split);
		String first = (String) result.first.getContent();
		assertTrue(first.length() > 0 && first.length() < 10);
		assertEquals("abcdefghij", first + result.second.getContent());

		// After "ab " the word misses by one unit; since the line already holds text, the same
		// element is returned whole as second, with first null, for the next line.
		line = new Line(0, 0, width("ab abcdefghij") - 1);
		line.addElement(text("ab "));
		TextElement word = text("abcdefghij");
		result = line.addElement(word);
		assertFalse(result.split);
		assertNull(result.first);
		assertSame(word, result.second);
		assertEquals(1, line.getElementCount());
	}

	@Test
	public void imageOrComponentThatOverflowsEndsTheLine() {
		Line line = new Line(0, 0, 50);
		line.addElement(text("ab"));
		ImageElement image = new ImageElement(new ImageIcon(new BufferedImage(60, 10, BufferedImage.TYPE_INT_RGB)),
				2, pane, SimpleAttributeSet.EMPTY);
		// The kind is the element's type code, 2 for an image; the 60-wide image is still placed
		// on the 50-wide line as element 1 and ends it.
		assertEquals(2, line.addElement(image).kind);
		assertSame(image, line.getElement(1));

		JButton button = new JButton();
		button.setSize(new Dimension(60, 10));
		line = new Line(0, 0, 50);
		line.addElement(text("ab"));
		assertEquals(3, line.addElement(new ComponentElement(button, 3, pane, SimpleAttributeSet.EMPTY)).kind);

		// A component never laid out has no size and draws nothing.
		line = new Line(0, 0, 50);
		line.addElement(new ComponentElement(new JButton(), 3, pane, SimpleAttributeSet.EMPTY));
		// Drawing must not fail on a component whose size is zero.
		line.draw2(new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB).getGraphics());
	}

	/**
	 * The timeout turns a layout that never finishes into a failure instead of a hang.
	 */
	@Test(timeout = 20000)
	public void pagesBreakWhereTheNextLineNoLongerFits() throws Exception {
		// 150 lines are enough for more than one page.
		AtDocumentPrinter printer = layOut("line\n", 150);
		assertTrue(printer.pages.size() > 1);
		int cells = 0;
		for (int i = 0; i < printer.pages.size(); i++) {
			RowLayout page = (RowLayout) printer.pages.get(i);
			cells += page.cells.size();
			if (i + 1 < printer.pages.size()) {
				Line next = (Line) ((RowLayout) printer.pages.get(i + 1)).cells.get(0);
				// Every page break is forced: adding the next page's first line to the height used
				// would exceed the page height.
				assertTrue(page.usedExtent + next.getMaxHeight() > page.maxExtent);
			}
		}
		// The page cells add up to the number of lines, so no line is lost or placed twice.
		assertEquals(printer.lines.size(), cells);

		// A line taller than the page takes a page of its own.
		SimpleAttributeSet tall = new SimpleAttributeSet();
		StyleConstants.setIcon(tall, new ImageIcon(new BufferedImage(10, 1000, BufferedImage.TYPE_INT_RGB)));
		// Inserting "\n" and then the icon, both at 0, puts the tall icon alone on the first line;
		// 1000 is higher than the page.
		printer.editor.getDocument().insertString(0, "\n", null);
		printer.editor.getDocument().insertString(0, " ", tall);
		printer.createPages(AtAbstractPrinter.PREVIEW);
		assertEquals(1, ((RowLayout) printer.pages.get(0)).cells.size());
		assertSame(printer.lines.get(1), ((RowLayout) printer.pages.get(1)).cells.get(0));
	}

	@Test
	public void tabsBecomeEightSpacesAndNewlinesBecomeLineBreaks() throws Exception {
		// One copy of "a\tb\nc": the tab becomes eight spaces and "c" also comes out with a
		// trailing newline.
		AtDocumentPrinter printer = layOut("a\tb\nc", 1);
		Vector elements = printer.styleElements;
		assertEquals("a        b\n", ((TextElement) elements.get(0)).getContent());
		assertTrue(elements.get(1) instanceof LineBreakElement);
		assertEquals("c\n", ((TextElement) elements.get(2)).getContent());
		assertEquals("a        b\n", ((Line) printer.lines.get(0)).getElement(0).getContent());
		assertEquals("c\n", ((Line) printer.lines.get(1)).getElement(0).getContent());
	}

	@Test
	public void pageNumberIsDrawnAtTheChosenPosition() {
		// The default format is portrait, so middle, right and half are 306, 540 and 396.
		PageFormat format = new PageFormat();
		int middle = (int) format.getWidth() / 2;
		int right = (int) (format.getImageableX() + format.getImageableWidth());
		int half = (int) format.getHeight() / 2;
		Rectangle bottomCentre = pageNumberBounds(0);
		assertTrue(bottomCentre.x < middle && bottomCentre.x + bottomCentre.width > middle && bottomCentre.y > half);
		Rectangle bottomRight = pageNumberBounds(1);
		assertTrue(bottomRight.x > middle && bottomRight.x + bottomRight.width <= right && bottomRight.y > half);
		Rectangle topCentre = pageNumberBounds(2);
		// A top number lies above the printable area, in the top margin.
		assertTrue(topCentre.x < middle && topCentre.x + topCentre.width > middle && topCentre.y < format.getImageableY());
		Rectangle topRight = pageNumberBounds(3);
		assertTrue(topRight.x > middle && topRight.y < format.getImageableY());
		// Position 4 draws nothing, so no black pixel is found.
		assertNull(pageNumberBounds(4));
	}

	@Test
	public void toolBarGoCapsThePageAndThePageFieldTakesDigitsOnly() {
		// A toolbar for 5 pages: Go with 9 is capped to 5.
		PrintPreviewToolBar bar = new PrintPreviewToolBar(5);
		bar.setRequestedPage(9);
		bar.getGoButton().doClick();
		assertEquals(5, bar.getRequestedPage());

		bar.getPageField().setText("");
		bar.getPageField().replaceSelection("3");
		// "x" is refused, and "-1" is refused whole because of the '-', so only "3" remains.
		bar.getPageField().replaceSelection("x");
		bar.getPageField().replaceSelection("-1");
		assertEquals("3", bar.getPageField().getText());
	}

	@Test
	public void printerRefusesToLoadWithoutALicenceFile() throws Exception {
		// The child JVM uses the Maven output folders relative to the working directory and does
		// not get the check_license property.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String classPath = "target" + File.separator + "classes" + File.pathSeparator + "target" + File.separator
				+ "test-classes";
		Process child = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", classPath,
				LoadPrinter.class.getName()).redirectErrorStream(true).start();
		// Exit status 3 means class initialisation failed; a normal load returns 0 and fails the
		// test.
		assertEquals(3, child.waitFor());
	}

	/**
	 * Loads the printer in a JVM where check_license is not set; exits 3 when it is refused.
	 */
	public static class LoadPrinter {
		public static void main(String[] args) throws Exception {
			try {
				// Class.forName runs the static initialiser, and its failure surfaces as
				// ExceptionInInitializerError.
				Class.forName("com.selnorio.print.AtDocumentPrinter");
			} catch (ExceptionInInitializerError e) {
				System.exit(3);
			}
		}
	}

	/**
	 * Repeats the text times times, then lays out pages for preview straight from the editor,
	 * without showing any window.
	 */
	private AtDocumentPrinter layOut(String text, int times) throws Exception {
		JTextPane textPane = new JTextPane();
		for (int i = 0; i < times; i++) {
			textPane.getDocument().insertString(textPane.getDocument().getLength(), text, null);
		}
		AtDocumentPrinter printer = new AtDocumentPrinter();
		printer.editor = textPane;
		printer.createPages(AtAbstractPrinter.PREVIEW);
		return printer;
	}

	private Rectangle pageNumberBounds(int position) {
		PageFormat format = new PageFormat();
		// A fresh ARGB image is all transparent, so only pixels the page draws can match opaque
		// black.
		BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		BufferedImage blank = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics g = page.getGraphics();
		// The 1x1 blank image keeps the content from drawing anything visible, so the black pixels
		// found belong to the page number 7.
		new ImagePage(pane, blank, 0, 0, format, 7, position).paintPage(g);
		Rectangle bounds = null;
		for (int x = 0; x < page.getWidth(); x++) {
			for (int y = 0; y < page.getHeight(); y++) {
				if (page.getRGB(x, y) == Color.black.getRGB()) {
					bounds = bounds == null ? new Rectangle(x, y, 1, 1) : bounds.union(new Rectangle(x, y, 1, 1));
				}
			}
		}
		return bounds;
	}

	private void assertSplit(SplitResult result, String first, String second) {
		// Kind 1 is text.
		assertEquals(1, result.kind);
		assertTrue(result.split);
		assertEquals(first, result.first.getContent());
		assertEquals(second, result.second.getContent());
	}

	private float width(String s) {
		return metrics.stringWidth(s);
	}

	private TextElement text(String s) {
		// Type 1 marks a text element; its font is set explicitly so measurement uses the same
		// font as metrics.
		TextElement element = new TextElement(s, 1, pane, SimpleAttributeSet.EMPTY);
		element.setAttribute("Font", font);
		return element;
	}
}
