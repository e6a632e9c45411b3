import java.awt.Frame;

public class ButtonDialog extends javax.swing.JDialog 
{

	private javax.swing.JPanel jPanelUserText;
	private javax.swing.JTextArea jTextAreaUserText;
	private javax.swing.JPanel jPanelButtons;
	private javax.swing.JButton jButtonUserButton[];
	
	private volatile boolean waitingForUserResponse;
	private volatile String retVal;
	private String userButtonText[];
	
	/** Creates a new button dialog */
	public ButtonDialog(String title, String text, String buttonText[])
	{
		// Non-modal, owned by the HostSim frame; doDialog polls rather than blocking.
		super(HostSim.getInstance(), false);
		
		userButtonText = buttonText;
		
		// Initialise the components.
		
		initComponents();
		
		// Set the title.
	
		this.setTitle(title);
		
		// Set the text for the text area.
	
		jTextAreaUserText.setText(text);
		
		// Get the dialog to adopt the preferred size for its components.
	
		pack();
	}
	
	/**
	 * Shows the dialog and blocks the calling thread until a button is pressed or the window is
	 * closed. Returns the pressed button's text, or an empty string if closed.
	 */
	public String doDialog()
	{
		// Reset so a window close after an earlier use returns empty, not a stale answer.
		retVal = "";
		waitingForUserResponse = true;
		
		Frame frame = HostSim.getInstance();
		
		if (this.isVisible() == false)
		{
			// Centre over the host frame, e.g. frame at x 100 width 800 and dialog width 200 gives
			// x 100 + 300 = 400.
			this.setLocation(frame.getX() + ((frame.getWidth() - this.getWidth()) / 2), frame.getY() + ((frame.getHeight() - this.getHeight()) / 2));
			this.show();
		}
			else
		{
			// Already showing, so only bring it forward.
			this.requestFocus();
		}
		
		// Poll until a button is pressed or the dialog is closed.
		
		while (waitingForUserResponse == true)
		{
			try
			{
				// Sleep between checks to avoid a busy spin; an interrupt is ignored and polling
				// continues.
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
			}
		}
		
		return retVal;
	}
	
	private void initComponents()
	{
		// Construct the UserText panel and add a text area.

		jPanelUserText = new javax.swing.JPanel();
		jTextAreaUserText = new javax.swing.JTextArea();

		// Handle the user closing the window.

		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		// Set up the UserText panel.

		jPanelUserText.setBorder(new javax.swing.border.EtchedBorder());

		// Set up the text area.
    
		jTextAreaUserText.setBackground(new java.awt.Color(204, 204, 204));
		// A fixed-width font keeps column-aligned text lined up.
		jTextAreaUserText.setFont(new java.awt.Font("Courier", java.awt.Font.PLAIN, 12));
		jTextAreaUserText.setEditable(false);

		// Add the text area to the user text panel.

		jPanelUserText.add(jTextAreaUserText);

		// Add the user text panel to the dialog.
    
		getContentPane().add(jPanelUserText, java.awt.BorderLayout.CENTER);

		// Construct the Buttons panel and add the buttons.
    
		jPanelButtons = new javax.swing.JPanel();

		// Add the buttons.
		
		jButtonUserButton = new javax.swing.JButton[userButtonText.length];
		
		// One button per entry; an empty array gives a dialog with no buttons that only a window
		// close can end.
		for (int ind=0;ind<userButtonText.length;ind++)
		{
			jButtonUserButton[ind] = new javax.swing.JButton();
			jButtonUserButton[ind].setText(userButtonText[ind]);
			jButtonUserButton[ind].addActionListener(
			new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent evt)
				{
					jButtonActionPerformed(evt);
				}
			});
			jPanelButtons.add(jButtonUserButton[ind]);
		}
		
		// Add the buttons panel to the dialog.
    
		getContentPane().add(jPanelButtons, java.awt.BorderLayout.SOUTH);
	}
	
	private void jButtonActionPerformed(java.awt.event.ActionEvent evt) 
	{
		// The action command defaults to the button text, so the caller receives the label.
		retVal = evt.getActionCommand();
		
		setVisible(false);
		// Cleared after hiding so the polling loop returns only once the dialog is gone.
		waitingForUserResponse = false;
		dispose();
	}

	/** Closes the dialog */
	final void closeDialog(java.awt.event.WindowEvent evt) 
	{
		// Same exit path as a button press but leaves retVal empty.
		setVisible(false);
		waitingForUserResponse = false;
		dispose();
	}
}
