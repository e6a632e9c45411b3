/*
 * Shows the About dialog: a picture label at the top, a read-only text area with the shared about
 * text in the centre, and a Close button at the bottom. The constructor calls initComponents first
 * to create and lay out the components. It then fills in the text and icon, sets the title and
 * packs the window. The Close button and the window's close box both hide and dispose the dialog.
 */
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.border.EtchedBorder;

/**
 * Class InfoDialog. Information about the FABSpecs application. Displayed
 * in the About menu.
 * 
 */
public class InfoDialog extends javax.swing.JDialog {

	/**
	 * Built once, when the class loads. This initializer runs before the static block below, so
	 * the version line comes ahead of the lines that block appends.
	 */
	private static String copyrightText = "FABSpecs "
			+ FABSpecsVersionInfo.version + "\n";

	static {
		copyrightText += "SECS Communication Tester\n\n";
		copyrightText += "Copyright (c) 2002-2010 Example Systems Ltd.\n All rights reserved.\n\n";
		copyrightText += "Copyright (c) 2000-2001 Sample Controls.\n All rights reserved.\n\n";
		copyrightText += "Example Systems Ltd\n";
		copyrightText += "Example Street 1\n";
		copyrightText += "00000 Example City\nGermany\n\n";
		copyrightText += "Voice Call: +00 000 00000 - 0 \n";
		copyrightText += "Fax Call: +00 000 00000 - 29 \n\n";
		copyrightText += "Internet: http://www.vendor.example\n";
		copyrightText += "Email: info@vendor.example";
	}

	/** Creates new form InfoDialog */
	public InfoDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// This call must come before the next two lines because it creates the text area and label
		// they use; before it runs, those fields are still null.
		initComponents();
		jTextAreaFABSpecsCopyright.setText(copyrightText);
		jLabelFABAutomationPicture.setIcon(new ImageIcon(getClass()
				.getResource("/FABSpecs-Splash290x95-2.png")));
		// Replaces the plain "About" title that initComponents sets.
		this.setTitle("About FABSpecs");
		// Sizes the dialog to its components' preferred sizes, so it has to come after the text
		// and icon are filled in.
		pack();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		jPanelFABAutomationPicturePanel = new javax.swing.JPanel();
		jLabelFABAutomationPicture = new javax.swing.JLabel();
		jPanelFABAutomationCopyright = new javax.swing.JPanel();
		jTextAreaFABSpecsCopyright = new javax.swing.JTextArea();
		jPanelCloseDialogButton = new javax.swing.JPanel();
		jButtonClose = new javax.swing.JButton();

		setTitle("About");
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jPanelFABAutomationPicturePanel.setBorder(new EtchedBorder());

		jLabelFABAutomationPicture
				.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// Setting both the preferred and the minimum size keeps a fixed 280 by 100 area for the
		// picture.
		jLabelFABAutomationPicture.setPreferredSize(new Dimension(280, 100));
		jLabelFABAutomationPicture.setMinimumSize(new Dimension(280, 100));
		jPanelFABAutomationPicturePanel.add(jLabelFABAutomationPicture);

		// A JDialog's content pane uses BorderLayout by default, so the three panels stack as
		// north, centre and south.
		getContentPane().add(jPanelFABAutomationPicturePanel,
				java.awt.BorderLayout.NORTH);

		jPanelFABAutomationCopyright.setBorder(new EtchedBorder());

		// Read-only, so the user cannot change the about text.
		jTextAreaFABSpecsCopyright.setEditable(false);
		// A fixed-width font keeps the line breaks of the about text aligned.
		jTextAreaFABSpecsCopyright.setFont(new Font("Courier New", Font.PLAIN, 12));
		jTextAreaFABSpecsCopyright.setBackground(new java.awt.Color(204, 204,
				204));
		jPanelFABAutomationCopyright.add(jTextAreaFABSpecsCopyright);

		getContentPane().add(jPanelFABAutomationCopyright,
				java.awt.BorderLayout.CENTER);

		jPanelCloseDialogButton.setBorder(new EtchedBorder());

		jButtonClose.setText("Close");
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		jPanelCloseDialogButton.add(jButtonClose);

		getContentPane().add(jPanelCloseDialogButton,
				java.awt.BorderLayout.SOUTH);

	}

	/**
	 * Takes the same steps as closeDialog: hide the dialog, then dispose it to release its window
	 * resources.
	 */
	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt) {
		setVisible(false);
		dispose();
	}

	/** Closes the dialog */
	final void closeDialog(java.awt.event.WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	// Declare the 'swing' JavaComponents only
	private javax.swing.JPanel jPanelFABAutomationPicturePanel;
	private javax.swing.JLabel jLabelFABAutomationPicture;
	private javax.swing.JPanel jPanelFABAutomationCopyright;
	private javax.swing.JTextArea jTextAreaFABSpecsCopyright;
	private javax.swing.JPanel jPanelCloseDialogButton;
	private javax.swing.JButton jButtonClose;
}
