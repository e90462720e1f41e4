/*
 * Lays out the contents of a text component as pages for printing or preview. An HTML JEditorPane
 * is painted into one image that is cut into page-sized tiles. Any other document has its element
 * tree walked into print elements (text, icon, component), gets a line-break element after each
 * text element holding a newline, is packed into Line objects across the imageable width, and the
 * lines are grouped into RowLayout pages by imageable height. The inner PageBuilder runs these
 * steps on the styleElements, lines and pages vectors it shares with the outer class, so they must
 * run in order after clearLists. With PRINT the pages go into the book that print has attached to
 * the job; with PREVIEW they are returned and shown in a preview frame.
 */
package com.selnorio.print;

import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * <P>
 * This class handles the printing of a document model (TextComponent).
 */
public class AtDocumentPrinter extends AtAbstractPrinter {

	/**
	 * Flat list of print elements in document order; createLines may split an entry and insert the
	 * remainder right after it while looping over this list.
	 */
	protected Vector styleElements = new Vector();

	protected Vector data = new Vector();

	/**
	 * Finished Line objects, filled by createLines and grouped into pages by createPageElements.
	 */
	protected Vector lines = new Vector();

	/**
	 * RowLayout pages built from lines; createBook wraps each one in a RowPage.
	 */
	protected Vector pages = new Vector();

	protected JTextComponent editor;
	
	/**
	 * Running page number for the image path; splitPages resets it to 1 and splitRegion increments
	 * it once per tile.
	 */
	private int pageCounter = 1;

	private PageBuilder pageBuilder = new PageBuilder();

	/**
	 * Prints the contents based on the information passed in via the
	 * elements/pagesFormat vars.
	 */
	public void print(JTextComponent comp, int pageNoLocation) {
		// Passes showDialog true, so the service chooser and page dialog are offered before
		// printing.
		if (pageFormat == null) {
			pageFormat = new PageFormat();
		}
		print(comp, pageNoLocation, true);
	}

	/**
	 * Prints the contents based on the information passed in via the
	 * elements/pagesFormat vars.
	 */
	public void print(JTextComponent comp, int pageNoLocation, boolean showDialog) {
		if (pageFormat == null) {
			pageFormat = new PageFormat();
		}
		// An empty attribute set puts no constraints on the service lookup or the page dialog.
		print(comp, pageNoLocation, showDialog, new HashPrintRequestAttributeSet());
	}

	/**
	 * Prints the contents based on the information passed in via the
	 * elements/pagesFormat vars.
	 */
	public void print(JTextComponent comp, int pageNoLocation, boolean showDialog, PrintRequestAttributeSet attrs) {
		if (pageFormat == null) {
			pageFormat = new PageFormat();
		}

		this.editor = comp;
		this.pageNoLocation = pageNoLocation;
		// With showDialog false the current service and pageFormat are used as they are; a
		// cancelled or failed setup returns without printing.
		if (showDialog) {
			if (super.showPrintSetup(attrs) == false) {
				return;
			}
		}

		// A fresh Book is attached to the job before createPages(PRINT), because the PRINT path
		// appends pages to book instead of returning them; printer.print then prints what the book
		// holds.
		book = new Book();
		printer.setPageable(book);

		// for printer
		previewPages = createPages(PRINT);

		try {
			AtDebug.debug("Printing...pages in book: " + book.getNumberOfPages());
			// Any exception from printing is only written to the debug log and not rethrown.
			printer.print();
		} catch (Exception e) {
			AtDebug.debug(e);
		}
	}

	/**
	 * Called with a TextComponent containing attributes of the content already
	 * set.
	 */
	public void preview(JComponent comp, int pageNoLocation, boolean promptFormat) {
		AtDebug.debug("preview()");
		if (pageFormat == null) {
			pageFormat = new PageFormat();
		}
		// The cast requires a JTextComponent; any other JComponent raises ClassCastException here.
		this.editor = (JTextComponent) comp;
		this.pageNoLocation = pageNoLocation;
		// With promptFormat false the stored pageFormat is reused; cancelling the dialog ends the
		// preview before any pages are built.
		printer = PrinterJob.getPrinterJob();
		if (promptFormat) {
			AtDebug.debug("B4 pageDialog()");
			pageFormat = printer.pageDialog(new HashPrintRequestAttributeSet());
			AtDebug.debug("AFTER pageDialog()");
			if (pageFormat == null)
				return;
		}
		previewPages = createPages(PREVIEW);

		AtDebug.debug("AFTER createPages()..previewPages.size=" + previewPages.size());
		AtPreviewFrame frame = new AtPreviewFrame(toArray(), super.getPreviewPaneTitle());
		frame.setSize(previewPaneSize);
		AtComponentUtil.centerOnScreen(frame);
		frame.setVisible(true);
	}

	/**
	 * Creates the pages for printing or preview.
	 */
	protected Vector createPages(int type) {
		AtDebug.debug("AtDocumentPrinter.createPages()...using...xs, xy, iw, ih="
				+ pageFormat.getImageableX() + "," + pageFormat.getImageableY() + ", "
				+ pageFormat.getImageableWidth() + ", " + pageFormat.getImageableHeight());
		// Only an HTML JEditorPane takes the image path, where what is on screen is painted and
		// tiled, so the layout follows the component's on-screen width rather than the page width.
		if (editor instanceof JEditorPane) {
			String contentType = ((JEditorPane) editor).getContentType();
			AtDebug.debug("content type:" + contentType);
			if (contentType.equals("text/html")) {
				// Splitting always uses PREVIEW so every tile comes back in the vector; for PRINT
				// each tile is then appended to book with its own page format.
				BufferedImage image = pageBuilder.createImage(editor.getGraphics());
				Vector pages = pageBuilder.splitPages(image, PREVIEW);
				if (type == PRINT) {
					for (int i = 0; i < pages.size(); i++) {
						PrintablePage page = (PrintablePage) pages.get(i);
						book.append(page, page.getPageFormat());
					}
				}
				return pages;
			}
		}

		// Every other document goes through the element pipeline, each step reading what the
		// previous one left in the shared vectors.
		Document doc = editor.getDocument();
		// Clearing first keeps elements from an earlier print or preview out of this build.
		pageBuilder.clearLists();

		// fetch styles
		Element root = doc.getDefaultRootElement();
		pageBuilder.addElements(root);

		// add line break elements after 'content' elements that have
		// \n
		pageBuilder.addLineBreaks();

		// get the lines (need to figure out line-breaks)
		AtDebug.debug("^^^^^^^Going to contruct LineElements");
		pageBuilder.createLines();

		AtDebug.debug("^^^^^^After createLineElements()...elms=" + lines.size());

		// group the lines into pages
		pageBuilder.createPageElements();

		AtDebug.debug("^^^^^After createPageElements()...elms=" + pages.size());

		// create the book
		Vector newPages = pageBuilder.createBook(type);

		if (type == PREVIEW) {
			AtDebug.debug("preview pages size: " + newPages.size());
		}
		return newPages;
	}

	/**
	 * A helper class for building the book/page vectors.
	 */
	private class PageBuilder implements java.io.Serializable {

		/**
		 * Paints the whole editor at its current on-screen size into an ARGB image; the passed
		 * Graphics is only given to applyAntiAlias and is not drawn on, and a zero-sized editor
		 * makes the BufferedImage constructor throw.
		 */
		private BufferedImage createImage(Graphics g) {
			AtComponentUtil.applyAntiAlias(g);
			int width = editor.getWidth();
			int height = editor.getHeight();
			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			editor.paintAll(image.createGraphics());
			return image;
		}

		/**
		 * Cuts the image into bands of imageable height and hands each band to splitRegion.
		 * Example: a 1500-pixel-tall image with a 648-pixel imageable height gives bands at rows
		 * 0, 648 and 1296, and the loop stops once startBottom reaches 1944; the compound addition
		 * truncates a fractional height to int on each step.
		 */
		private Vector splitPages(BufferedImage src, int type) {
			Vector pageVec = new Vector();
			if (src == null) {
				return pageVec;
			}

			int h = src.getHeight(null);
			pageCounter = 1;

			int startBottom = 0;
			final int pageNoLocation = AtDocumentPrinter.this.getPageNoLocation();
			PageFormat pageFormat = AtDocumentPrinter.this.pageFormat;
			do {
				Vector pages = splitRegion(src, pageFormat, startBottom, (int) pageFormat.getImageableWidth(),
						(int) pageFormat.getImageableHeight(), (int) pageFormat.getImageableX(),
						(int) pageFormat.getImageableY(), pageNoLocation);
				if (type == PREVIEW) {
					pageVec.addAll(pages);
				} else if (type == PRINT) {
					for (int i = 0; i < pages.size(); i++) {
						Printable page = (Printable) pages.get(i);
						book.append(page, pageFormat);
					}
				}
				startBottom += pageFormat.getImageableHeight();
			} while (startBottom < h);

			return pageVec;
		}

		/**
		 * Walks one band from left to right, clipping the last tile's width and the band's height
		 * to the image edges. Example: a 1000-pixel-wide image with a 468-pixel page width yields
		 * tiles at columns 0, 468 and 936, the last one 64 pixels wide.
		 */
		private Vector splitRegion(BufferedImage src, PageFormat pageFormat, int startRow, int pageWidth,
				int pageHeight, int xPos, int yPos, int pageNoPos) {
			Vector vec = new Vector();
			BufferedImage dst;

			int width = src.getWidth(null);
			int height = src.getHeight(null);
			int startCol = 0;
			int startBottom = startRow;
			int startRight = startCol + pageWidth;
			int endBottom = startBottom + pageHeight;
			do {
				if (startRight > width) {
					startRight = width;
				}
				if (endBottom > height) {
					endBottom = height;
				}
				dst = src.getSubimage(startCol, startBottom, startRight - startCol, endBottom - startBottom);
				ImagePage ip = new ImagePage(editor, dst, xPos, yPos, pageFormat, pageCounter++, pageNoPos);
				vec.add(ip);
				// Stops after the tile that reaches the right edge, so a band yields width divided
				// by pageWidth tiles, rounded up.
				if (startRight >= width) {
					break;
				}
				startCol = startRight;
				startRight = startCol + pageWidth;
			} while (true);
			return vec;
		}

		private void clearLists() {
			data.clear();
			styleElements.clear();
			pages.clear();
			lines.clear();
		}

		/**
		 * Collects the style elements of the element tree.
		 */
		private void addElements(final Element elm) {
			// Depth-first: a node's own element is added before its children, so styleElements
			// follows document order; only nodes named icon, component or content add anything.
			String name = elm.getName();
			AtDebug.debug("elmName: " + name);
			if (name.equals("icon")) {
				com.selnorio.print.Element iconElm = createIconElement(elm, editor);
				styleElements.add(iconElm);
			} else if (name.equals("component")) {
				com.selnorio.print.Element compElm = createComponentElement(elm, editor);
				styleElements.add(compElm);
			} else if (name.equals("content")) {
				com.selnorio.print.Element textElm = createTextElement(elm, editor);
				styleElements.add(textElm);
			} else {
				AtDebug.debug("Not processing elmName: " + name);
			}
			int numChildren = elm.getElementCount();
			for (int i = 0; i < numChildren; i++) {
				Element child = elm.getElement(i);
				addElements(child);
			}
		}

		/**
		 * Insert line break elements into the style elements vector.
		 */
		private void addLineBreaks() {
			// Rebuilds the list from a copy so that a LineBreakElement can follow each text
			// element holding a newline without changing the vector being read.
			Vector tempVec = (Vector) styleElements.clone();
			styleElements.clear();

			// start adding line break after given TextElement elements that
			// have a \n
			for (int i = 0; i < tempVec.size(); i++) {
				com.selnorio.print.Element elm = (com.selnorio.print.Element) tempVec.get(i);
				styleElements.add(elm);

				if (elm instanceof TextElement) {
					if (hasNewline((TextElement) elm)) {
						// build an element
						LineBreakElement lineElm = new LineBreakElement("\n", 1, editor, elm.getAttributes());
						styleElements.add(lineElm);
					}
				}
			}
		}

		// any \n in the string
		private boolean hasNewline(TextElement elm) {
			// Finds a newline anywhere in the content, not only at its end; an element gets one
			// break however many newlines it holds.
			String str = (String) elm.getContent();
			for (int i = 0; i < str.length(); i++) {
				if (str.charAt(i) == '\n')
					return true;
			}
			return false;
		}

		/**
		 * A custom text element for printing.
		 */
		private com.selnorio.print.Element createTextElement(final Element el, final JTextComponent component) {
			int start = el.getStartOffset();
			int end = el.getEndOffset();
			String content = null;
			Document doc = el.getDocument();
			try {
				content = doc.getText(start, end - start);
			} catch (BadLocationException e) {
				AtDebug.debug(e);
			}
			if (content != null && !content.equals("")) {
				AtDebug.debug("got content: [" + content + "]");
			}
			StringBuffer buf = new StringBuffer(content.length());
			// Tabs become a fixed eight spaces rather than moving to a tab stop, so "a\tb" turns
			// into "a", eight spaces, then "b".
			for (int i = 0; i < content.length(); i++) {
				if (content.charAt(i) == '\t') {
					appendTab(buf);
				} else
					buf.append(content.charAt(i));
			}
			final AttributeSet attr = el.getAttributes();

			TextElement elm = new TextElement(buf.substring(0), 1, component, attr);

			// Underline is recorded only when the attribute is Boolean true; otherwise the element
			// has no Underline entry.
			final Object underline = attr.getAttribute(StyleConstants.Underline);
			if (underline instanceof Boolean) {
				final Boolean val = (Boolean) underline;
				if (val.booleanValue()) {
					elm.setAttribute("Underline", val);
				}
			}

			// set Font
			if (doc instanceof StyledDocument) {
				elm.setAttribute("Font", ((StyledDocument) doc).getFont(attr));
			} else {
				elm.setAttribute("Font", component.getFont());
			}
			// set background color

			Color bg = SystemColor.white;
			// Colors default to a white background and black text unless a StyledDocument returns
			// a non-null color for these attributes.
			if (doc instanceof StyledDocument && (((StyledDocument) doc).getBackground(attr) != null)) {
				bg = ((StyledDocument) doc).getBackground(attr);
			}
			elm.setAttribute("BackgroundColor", bg);
			// set foreground color
			Color fg = SystemColor.black;
			if (doc instanceof StyledDocument && (((StyledDocument) doc).getForeground(attr) != null)) {
				fg = ((StyledDocument) doc).getForeground(attr);
			}
			elm.setAttribute("ForegroundColor", fg);
			return elm;
		}

		private void appendTab(StringBuffer buf) {
			final int TAB_SPACE = 8;
			for (int i = 0; i < TAB_SPACE; i++) {
				buf.append(' ');
			}
		}

		/**
		 * Creates an image element.
		 */
		private com.selnorio.print.Element createIconElement(Element element, JTextComponent component) {
			AttributeSet attr = element.getAttributes();
			Object icon = attr.getAttribute(StyleConstants.IconAttribute);
			ImageIcon ii = null;
			if (icon instanceof ImageIcon) {
				ii = (ImageIcon) icon;
			} else if (icon instanceof Icon) {
				// Any other icon is painted into an image, so it prints like an ImageIcon
				Icon other = (Icon) icon;
				BufferedImage image = new BufferedImage(other.getIconWidth(), other.getIconHeight(),
						BufferedImage.TYPE_INT_ARGB);
				Graphics g = image.getGraphics();
				other.paintIcon(component, g, 0, 0);
				g.dispose();
				ii = new ImageIcon(image);
			}
			AtDebug.debug("[" + ii.getClass().getName() + "]");
			return new ImageElement(ii, 2, component, attr);
		}

		/**
		 * Creates a component element.
		 */
		private com.selnorio.print.Element createComponentElement(Element element, JTextComponent component) {
			AttributeSet attr = element.getAttributes();
			// The stored object is passed on only if it is an AWT Component; otherwise
			// ComponentElement receives null.
			Object comp = attr.getAttribute(StyleConstants.ComponentAttribute);
			AtDebug.debug("[" + comp.getClass().getName() + "]");
			Component c = null;
			if (comp instanceof Component) {
				c = (Component) comp;
			}
			return new ComponentElement(c, 3, component, attr);
		}

		/**
		 * Calculates the lines.
		 */
		private void createLines() {
			// Each line starts at the imageable origin with the imageable width. A
			// LineBreakElement closes the current line, and so does any non-null result from
			// addElement.
			Line line = new Line((float) pageFormat.getImageableX(), (float) pageFormat.getImageableY(),
					(float) pageFormat.getImageableWidth());
			for (int i = 0; i < styleElements.size(); i++) {
				com.selnorio.print.Element elm = (com.selnorio.print.Element) styleElements.get(i);
				if (elm == null)
					continue;
				if (elm instanceof LineBreakElement) {
					line.modified = true;
					lines.add(line);
					line = new Line((float) pageFormat.getImageableX(), (float) pageFormat.getImageableY(),
							(float) pageFormat.getImageableWidth());
				} else {
					SplitResult result = line.addElement(elm);
					if (result != null)
						AtDebug.debug("got the splitted elm, elm1= [" + result.first + "], elm2=[" + result.second
								+ "]");
					if (result != null) {
						// For kind 1 a split element is replaced by its first part and its second
						// part is inserted next, and an unsplit one has the result's second part
						// inserted next, so the following iteration puts that part on the fresh
						// line.
						if (result.kind == 1) {
							if (result.split) {
								styleElements.setElementAt(result.first, i);
								styleElements.insertElementAt(result.second, i + 1);
							} else {
								styleElements.insertElementAt(result.second, i + 1);
							}
						}
						lines.add(line);
						line = new Line((float) pageFormat.getImageableX(), (float) pageFormat.getImageableY(),
								(float) pageFormat.getImageableWidth());
					}
				}
			}
			// After the loop the open line is added only while its modified flag is still false,
			// and the flag is set first, as for lines closed by a break.
			if (!line.modified) {
				line.modified = true;
				lines.add(line);
			}
		}

		/**
		 * Groups the lines into pages.
		 */
		private void createPageElements() {
			// When addCell rejects a line, the page is stored and the counter is stepped back so
			// the same line is retried on a new page. Example: with three lines where only two
			// fit, lines one and two fill page one, line three is refused, page one is stored and
			// line three starts page two.
			pages.clear();
			RowLayout newLayout = new RowLayout((float) pageFormat.getImageableX(), (float) pageFormat.getImageableY(),
					(float) pageFormat.getImageableHeight());
			for (int counter = 0; counter < lines.size(); counter++) {
				boolean added = newLayout.addCell((Line) lines.elementAt(counter));
				if (!added) {
					pages.add(newLayout);
					counter--;
					newLayout = new RowLayout((float) pageFormat.getImageableX(), (float) pageFormat.getImageableY(),
							(float) pageFormat.getImageableHeight());
				}
			}
			// The open page is kept unless its overflowed flag is set.
			if (!newLayout.overflowed) {
				pages.add(newLayout);
			}
		}

		/**
		 * Creates the book from RowLayouts.
		 */
		private Vector createBook(int type) {
			// Numbers pages from 1 in list order with a local counter, apart from the field the
			// image path uses. PRINT appends each RowPage to book and returns an empty vector,
			// while PREVIEW returns the pages and leaves book untouched.
			Vector rtn = new Vector();
			RowLayout page;
			int pageCounter = 1;
			final int pageNoLocation = AtDocumentPrinter.this.getPageNoLocation();
			AtDebug.debug("createBook()...pages.size(): " + pages.size());
			for (int i = 0; i < pages.size(); i++) {
				page = (RowLayout) pages.elementAt(i);
				RowPage pp = new RowPage(editor, page, pageCounter++, pageNoLocation, pageFormat);
				if (type == PRINT) {
					book.append(pp, pageFormat);
				} else if (type == PREVIEW) {
					rtn.addElement(pp);
				}
			}

			return rtn;
		}

	}

}
