/*
 * Builds a window with two tabs, a styled text pane and an HTML table in an editor pane, above a
 * bar holding a page-number position choice, a page-format checkbox and three buttons. Each button
 * hands the text component of the selected tab, the position index and the checkbox state to an
 * AtDocumentPrinter. That printer is only created once the window opens, so actionPerformed relies
 * on that window event having run first.
 */
import com.selnorio.print.AtDocumentPrinter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Does a host program's part: hands the text component of the tab shown to an AtDocumentPrinter.
 */
public class PrintExample extends JFrame implements ActionListener {

	/**
	 * The order matches the position codes 0 to 4 of PageNoPainter.drawPageNumber, because the
	 * selected index is passed on unchanged as the code; "Top centre" at index 2 becomes code 2.
	 */
	private static final String[] POSITIONS = { "Bottom centre", "Bottom right", "Top centre", "Top right", "None" };

	private AtDocumentPrinter printer;
	private JTabbedPane tabs = new JTabbedPane();
	private JComboBox position = new JComboBox(POSITIONS);
	private JCheckBox askForFormat = new JCheckBox("Ask for page format");

	public PrintExample() throws BadLocationException {
		super("Print example");
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		tabs.addTab("Styled text", new JScrollPane(createTextPane()));
		// The HTML tab holds a JEditorPane rather than a JTextPane, so the printer is handed any
		// JTextComponent.
		JEditorPane html = new JEditorPane("text/html", "<h1>A table</h1><table border=\"1\">"
				+ "<tr><th>Item</th><th>Count</th></tr><tr><td>Pens</td><td>12</td></tr>"
				+ "<tr><td>Paper</td><td>500</td></tr></table>");
		tabs.addTab("HTML", new JScrollPane(html));

		JPanel controls = new JPanel();
		controls.add(position);
		controls.add(askForFormat);
		// Each button's text is also its action command, which actionPerformed compares against.
		String[] buttons = { "Preview", "Print", "Print setup" };
		for (int i = 0; i < buttons.length; i++) {
			JButton button = new JButton(buttons[i]);
			button.addActionListener(this);
			controls.add(button);
		}
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(controls, BorderLayout.SOUTH);

		// The printer, and with it the licence check, comes when the window opens.
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				// A failure here ends the program with status 1 after printing the cause, as
				// carried by an initialiser error, so the buttons never reach a null printer.
				try {
					printer = new AtDocumentPrinter();
				} catch (Throwable t) {
					System.err.println("The printer did not load: " + t.getCause());
					System.exit(1);
				}
			}
		});
	}

	/**
	 * Appends every run at doc.getLength(), so the runs appear in call order; that offset is
	 * always a valid insert position.
	 */
	private JTextPane createTextPane() throws BadLocationException {
		JTextPane pane = new JTextPane();
		StyledDocument doc = pane.getStyledDocument();

		SimpleAttributeSet heading = new SimpleAttributeSet();
		StyleConstants.setBold(heading, true);
		StyleConstants.setFontSize(heading, 24);
		doc.insertString(doc.getLength(), "A styled document\n", heading);
		doc.insertString(doc.getLength(), "Plain text, then ", null);

		SimpleAttributeSet marked = new SimpleAttributeSet();
		StyleConstants.setForeground(marked, Color.blue);
		StyleConstants.setUnderline(marked, true);
		// The tab inside the run gives the printer a tab to lay out; RulesTest expects tabs to
		// become eight spaces.
		doc.insertString(doc.getLength(), "a blue\tunderlined run", marked);
		doc.insertString(doc.getLength(), " and an icon: ", null);

		// A 24x24 red circle drawn into an ARGB image, so the corners stay transparent.
		BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.red);
		g.fillOval(0, 0, 24, 24);
		g.dispose();
		SimpleAttributeSet icon = new SimpleAttributeSet();
		StyleConstants.setIcon(icon, new ImageIcon(image));
		// An icon or component attribute is shown in place of the single character it is set on,
		// here one space.
		doc.insertString(doc.getLength(), " ", icon);

		doc.insertString(doc.getLength(), "\nA button in the text: ", null);
		SimpleAttributeSet component = new SimpleAttributeSet();
		StyleConstants.setComponent(component, new JButton("Button"));
		doc.insertString(doc.getLength(), " ", component);
		doc.insertString(doc.getLength(), "\nType or paste more text here.\n", null);
		return pane;
	}

	public void actionPerformed(ActionEvent e) {
		// Every tab's component is a JScrollPane whose viewport view is the text component, so
		// this cast holds for both tabs.
		JTextComponent text = (JTextComponent) ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView();
		int pageNoLocation = position.getSelectedIndex();
		if (e.getActionCommand().equals("Preview")) {
			printer.preview(text, pageNoLocation, askForFormat.isSelected());
		} else if (e.getActionCommand().equals("Print")) {
			printer.print(text, pageNoLocation, askForFormat.isSelected());
		} else {
			printer.showPrintSetup();
		}
	}

	public static void main(String[] args) {
		// The frame is built and shown on the event dispatch thread; a BadLocationException only
		// prints its trace and no window appears.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					PrintExample frame = new PrintExample();
					frame.setSize(800, 500);
					frame.setVisible(true);
				} catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
