/*
 * Builds the print-preview toolbar panel: four JToolBars (browse, zoom, page, print) centered in a
 * row, with a "current of total" page label on the east side. Every button shares one listener,
 * which forwards the event to the registered preview listeners; they tell buttons apart by the
 * action command, which is the localized label text. Go presses are filtered first: an empty page
 * field is ignored and a page above the count is clamped. Callers pass 0-based page numbers to
 * setCurrentPage, and the label shows them 1-based.
 */
package com.selnorio.print;

import com.selnorio.resource.AtImageList;
import com.selnorio.swing.AtImageCellWidget;
import com.selnorio.swing.AtIntegerTypeDocument;
import com.selnorio.utils.AtCommonResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

class PrintPreviewToolBar extends JPanel {

  /**
   * These localized strings double as action commands, so listeners must compare the event command
   * with these constants rather than with literal text.
   */
  public static final String nextText =
      AtCommonResource.MESSAGE_RESOURCE.getText("Next");
  public static final String previousText =
      AtCommonResource.MESSAGE_RESOURCE.getText("Previous");

  public static final String goText =
      AtCommonResource.MESSAGE_RESOURCE.getText("Go");
  public static final String zoomInText =
      AtCommonResource.MESSAGE_RESOURCE.getText("Zoomin");
  public static final String zoomOutText=
      AtCommonResource.MESSAGE_RESOURCE.getText("Zoomout");
  public static final String fullScreenText=
      AtCommonResource.MESSAGE_RESOURCE.getText("FULL_SCREEN");
  public static final String printText=
      AtCommonResource.MESSAGE_RESOURCE.getText("Print");

  protected AtImageCellWidget nextButton;
  protected AtImageCellWidget previousButton;
  protected AtImageCellWidget zoomInButton;
  protected AtImageCellWidget zoomOutButton;
  protected AtImageCellWidget goButton;
  protected AtImageCellWidget fullScreenButton;
  protected AtImageCellWidget printButton;
  protected JTextField pageField;
  protected JTextField rangeField;
  protected JToolBar browseBar;
  protected JToolBar zoomBar;
  protected JToolBar pageBar;
  protected JToolBar printBar;
  protected JLabel currentPageLabel;
  protected JLabel pageCountLabel;
  private Vector listeners = new Vector();

  public PrintPreviewToolBar(final int pageCount) {

    // One instance serves all seven buttons; only Go gets extra checks before listeners are told.
    ActionListener buttonListener = new ActionListener() {

      public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand().equals(goText)) {

          // An empty page field names no page to go to
          if (pageField.getText().length() == 0) {
            return;
          }
          // Clamps before listeners run. With pageCount 12, entering 40 sets the field to "12",
          // and getRequestedPage then returns 12. The event itself is unchanged, so listeners must
          // read the page from the field.
          if (Integer.parseInt(pageField.getText()) > pageCount) {
            pageField.setText(String.valueOf(pageCount));
          }
        }
        fireAction(e);
      }
    };
    // Used only for the page field's preferred size.
    Dimension size = new Dimension(22, 22);

    nextButton = createButton(nextText, AtImageList.IMAGE_LIST.NEXT,
                              buttonListener);
    nextButton.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText(
         "PREVIEW_NEXT_BUTTON_TOOLTIP"));

    previousButton = createButton(previousText,
                                  AtImageList.IMAGE_LIST.PREVIOUS,
                                  buttonListener);
    previousButton.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText(
         "PREVIEW_PREVIOUS_BUTTON_TOOLTIP"));

    zoomInButton = createButton(zoomInText, AtImageList.IMAGE_LIST.ZOOMIN,
                                buttonListener);
    zoomOutButton =  createButton(zoomOutText, AtImageList.IMAGE_LIST.ZOOMOUT,
                                  buttonListener);
    goButton =  createButton(goText, AtImageList.IMAGE_LIST.GO, buttonListener);
    goButton.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText(
         "PREVIEW_GO_BUTTON_TOOLTIP"));


    fullScreenButton = createButton(fullScreenText,
                                    AtImageList.IMAGE_LIST.PREVIEW,
                                    buttonListener);
    printButton = createButton(printText, AtImageList.IMAGE_LIST.PRINT,
                               buttonListener);
    printButton.setToolTipText(AtCommonResource.MESSAGE_RESOURCE.getText(
      "PREVIEW_PRINT_BUTTON_TOOLTIP"));


    // Shows the first page until setCurrentPage is called.
    currentPageLabel = new JLabel("1");
    pageCountLabel = new JLabel(String.valueOf(pageCount));
    pageField = new JTextField(2);
    pageField.setDocument(new AtIntegerTypeDocument());
    pageField.setPreferredSize(size);
    rangeField = new JTextField(6);
    // The default range spans every page, e.g. "1-12" for 12 pages. Its text is only stored and
    // read back here, never parsed.
    rangeField.setText("1-" + pageCount);

    browseBar = new JToolBar(AtCommonResource.MESSAGE_RESOURCE.getText(
        "Browse"));

    browseBar.add(nextButton);
    browseBar.add(previousButton);

    zoomBar = new JToolBar(AtCommonResource.MESSAGE_RESOURCE.getText("Zoom"));
    zoomBar.add(zoomInButton);
    zoomBar.add(zoomOutButton);
    zoomBar.add(fullScreenButton);

    pageBar = new JToolBar(AtCommonResource.MESSAGE_RESOURCE.getText("Page"));
    pageBar.add(pageField);
    pageBar.add(goButton);

    printBar = new JToolBar(AtCommonResource.MESSAGE_RESOURCE.getText("Print"));
    printBar.add(rangeField);
    printBar.add(printButton);

    // The BorderLayout gaps are 5 pixels; the inner FlowLayouts space bars 10 pixels apart
    // horizontally and 2 vertically.
    this.setLayout(new BorderLayout(5, 5));

    JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
    p.add(browseBar);
    p.add(zoomBar);
    p.add(pageBar);
    p.add(printBar);
    add(p, BorderLayout.CENTER);

    p = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
    p.add(currentPageLabel);
    p.add(new JLabel(" of "));
    p.add(pageCountLabel);
    add(p, BorderLayout.EAST);


  }

  /**
   * The label becomes only the action command, not visible text; the button shows just the icon,
   * with the panel's font.
   */
  private AtImageCellWidget createButton(String label,
                                         ImageIcon imageIcon,
                                         ActionListener buttonListener) {

    AtImageCellWidget b = new AtImageCellWidget(imageIcon);
    b.setActionCommand(label);
    b.setFocusEnabled(true);
    b.setFont(getFont());
    b.addActionListener(buttonListener);

    return b;
  }

  /**
   * Duplicates are ignored, so a listener is called once per event however often it is added.
   */
  public void addPreviewListener(ActionListener listener) {

    if (listeners.contains(listener) == false) {
      listeners.add(listener);
    }
  }

  public void removePreviewListener(ActionListener listener) {
    listeners.remove(listener);
  }

  /**
   * Listeners are called in the order they were registered, on the thread that fired the button.
   */
  protected void fireAction(ActionEvent e) {
    for (int i = 0; i < listeners.size(); i++) {
      ActionListener listener = (ActionListener)listeners.get(i);
      listener.actionPerformed(e);
    }
  }

  public void setCurrentPage(int pageNumber) {
    // Converts from 0-based to 1-based: setCurrentPage(0) shows "1".
    currentPageLabel.setText(String.valueOf(pageNumber + 1));
  }

  public void setPageCount(int pageCount) {
    pageCountLabel.setText(String.valueOf(pageCount));
  }

  public void setRangeText(String s) {
    rangeField.setText(s);
  }

  public String getRangeText() {
    return rangeField.getText();
  }

  public int getRequestedPage() {
    // Throws NumberFormatException when the field is empty.
    return Integer.parseInt(pageField.getText());
  }

  public void setRequestedPage(int n) {
    pageField.setText(String.valueOf(n));
  }


  /**
   * Returns the live button, not a copy, so changes a caller makes affect the toolbar.
   */
  public AtImageCellWidget getNextButton() {
    return nextButton;
  }

  public AtImageCellWidget getPreviousButton() {
    return previousButton;
  }

  public AtImageCellWidget getGoButton() {
    return goButton;
  }

  public AtImageCellWidget getFullScreenButton() {
    return fullScreenButton;
  }

  public AtImageCellWidget getZoomInButton() {
    return zoomInButton;
  }

  public AtImageCellWidget getZoomOutButton() {
    return zoomOutButton;
  }

  public  JTextField getPageField() {
    return pageField;
  }

}
