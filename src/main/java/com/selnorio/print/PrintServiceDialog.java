package com.selnorio.print;

import com.selnorio.swing.AtInsetsPanel;
import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.print.PrintService;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog shows print service names in a list. User choose one of them to print page.
 *
 */
public class PrintServiceDialog extends JDialog {
    private JLabel messageLabel;
    private JList serviceList;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Names of print services to be displayed.
     */
    private Vector serviceNames;

    /**
     * The array of PrintService instances shown in this dialog.
     */
    private PrintService[] services;

    /**
     * Dialog size.
     */
    private Dimension dialogSize = new Dimension(400, 200);

    /**
     * True after user press "ok". False when cancel dialog.
     */
    private boolean confirmed = false;

    /**
     * Create a dialog to show available print services.
     */
    public PrintServiceDialog(String title) {
        // Modal with no owner frame, so setVisible(true) in showDialog blocks until OK or Cancel
        // hides it.
        super((Frame) null, title, true);

        // Create main component
        JComponent mainComponent = buildContent();

        // apply border to main component
        applyBorder(mainComponent);

        // Create a component that fills entire Contentpane of dialog
        JComponent pane = new AtInsetsPanel();
        pane.setLayout(new BorderLayout(5, 5));
        pane.add(mainComponent, BorderLayout.CENTER);

        // Set the dialog size
        this.setSize(dialogSize.width, dialogSize.height);

        // get screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Centres the dialog on the primary screen using the fixed 400 by 200 size.
        this.setLocation(screenSize.width / 2 - dialogSize.width / 2, screenSize.height / 2 - dialogSize.height / 2);

        // Set the ContentPane
        this.setContentPane(pane);
    }

    /**
     * Apply border to target component. Subclass may override this to change component border.
     */
    public void applyBorder(JComponent target) {
        target.setBorder(new EtchedBorder());
    }

    /**
     * Build content of this dialog.
     */
    public JComponent buildContent() {

        messageLabel = new JLabel(AtCommonResource.MESSAGE_RESOURCE.getText("Select_a_print_service"));
        serviceNames = new Vector();
        // The list shares the serviceNames Vector, so setServices edits it in place and calls
        // updateUI to show the change.
        serviceList = new JList(serviceNames);
        serviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                AtDebug.debug("selected value: " + serviceList.getSelectedValue());
                AtDebug.debug("sel indexes: " + serviceList.getSelectedIndices());
                AtDebug.debug("lead Sel Index:  " + serviceList.getLeadSelectionIndex());
                AtDebug.debug("anchor sel index: " + serviceList.getAnchorSelectionIndex());
            }
        });

        JScrollPane scrollPane = new JScrollPane(serviceList);

        JComponent mainComponent = new AtInsetsPanel();
        mainComponent.setLayout(new BorderLayout(5, 5));
        mainComponent.add(messageLabel, BorderLayout.NORTH);
        mainComponent.add(scrollPane, BorderLayout.CENTER);

        okButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Ok"));
        okButton.setMnemonic(AtCommonResource.MESSAGE_RESOURCE.getMnemonic("Ok"));
        cancelButton = new JButton(AtCommonResource.MESSAGE_RESOURCE.getText("Cancel"));
        cancelButton.setMnemonic(AtCommonResource.MESSAGE_RESOURCE.getMnemonic("Cancel"));

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 5));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        mainComponent.add(buttonPanel, BorderLayout.SOUTH);

        //Add listeners
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOk(e);
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });

        return mainComponent;
    }

    /**
     * Show this dialog with service names displayed in list. Only one service name can be
     * selected.
     *
     * @param serviceArray print services to be shown.
     * @return true for user selected one service name, false for cancel action.
     */
    public boolean showDialog(PrintService[] serviceArray) {
        AtDebug.debug("showPrintSerivcesDialog() services.length=" + serviceArray.length);
        setServices(serviceArray);
        // Index 0 is selected even for an empty array, where the list ignores it.
        setSelectedIndex(0);
        // Only OK confirms this showing; closing the dialog by the window frame returns false.
        confirmed = false;
        setVisible(true);
        return confirmed;
    }

    /**
     * Handler for OK button click. It closes the dialog and set value of true to confirmed flag.
     */
    public void onOk(ActionEvent e) {
        confirmed = true;
        setVisible(false);
    }

    /**
     * Handler for cancel button click. It closes the dialog and set value
     * of false to confirmed flag.
     */
    public void onCancel(ActionEvent e) {
        confirmed = false;
        setVisible(false);
    }

    /**
     * Set print services for this dialog. The array of services contains all services presented for
     * user select.
     * The position of services elements is the same as name elements.
     */
    public void setServices(PrintService[] services) {
        // Names are added in array order so list index i always matches services[i].
        this.services = services;
        this.serviceNames.clear();
        // A null array leaves an empty list but services stays null.
        if (services == null) {
            return;
        }

        for (int i = 0; i < services.length; i++) {
            this.serviceNames.add(services[i].getName());
        }
        this.serviceList.updateUI();
    }

    /**
     * return selected index.
     */
    public int getSelectedIndex() {
        return serviceList.getSelectedIndex();
    }

    /**
     * Set initial selected index in dialog. Negative indexes are ignored.
     *
     * @param index index of the service to select.
     */
    public void setSelectedIndex(int index) {
        if (index < 0) {
            return;
        }

        serviceList.setSelectedIndex(index);
    }

    /**
     * With nothing selected the index is -1, which throws; a null services array also throws here.
     */
    public PrintService getSelectedService() {
        int index = getSelectedIndex();
        return services[index];
    }

    public void setSelectedService(PrintService service) {
        // Selects by name, so of two services with the same name the first one listed is chosen.
        serviceList.setSelectedValue(service.getName(),true);
    }

}
