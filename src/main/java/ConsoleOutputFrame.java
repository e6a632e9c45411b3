/*
 * Builds an internal console window whose text area collects output through writeRaw, trims it to
 * logWindowMaxNoOfLines and follows the end only when the caret was already there. A right click
 * on the text, routed through ConsoleMouseListener, opens a popup with Clear and Log message, and
 * the Window menu offers the same two actions. Log message shows a reusable EscapeDialog whose
 * Enter button passes each typed line to HostSim.exec as a logtool.logn call. Save As writes the
 * whole text to a file picked in a save dialog and keeps the directory and name in static fields
 * for the next save.
 */
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

public class ConsoleOutputFrame extends FABSpecsInternalFrame {
    /**
     * Public alias of consoleOutput, assigned in the constructor; writeRaw, both Clear actions and
     * Save As all read or change the text through it.
     */
    public JTextArea raw;
    private javax.swing.JPanel jPanelLogMessageButtonPanel;
    private javax.swing.JTextArea jTextAreaEnterLogMessage;
    /**
     * Upper bound on the lines writeRaw keeps; it is static, so one value applies to every console
     * frame.
     */
    public static int logWindowMaxNoOfLines = 10000;
    private javax.swing.JMenuItem jMenuItemWindowEnterLogMessage;
    private javax.swing.JMenu jMenuFile;
    private javax.swing.JMenuItem jPopUpMenuItemClearWindow;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JMenuItem jMenuItemPrint;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItemSaveAs;
    private javax.swing.JButton jButtonLogTheMessage;
    private javax.swing.JMenuItem jMenuItemClearWindow;
    private javax.swing.JMenuItem jPopUpMenuItemAddLogMessage;
    private javax.swing.JMenu jMenuWindow;
    private EscapeDialog jDialogEnterLogMessage;
    private javax.swing.JPopupMenu jPopupMenuConsoleOutputFrame;
    /**
     * Static, so it holds the scroll pane of whichever console frame was constructed last.
     */
    public static JScrollPane jScrollPaneLogWindow;
    /**
     * Name of the last saved log file; an empty or null value makes Save As propose fabspecs.log.
     */
    public static String logfilename;
    /**
     * Directory of the last saved log, kept with a trailing separator because Save As joins it
     * directly to logfilename.
     */
    public static String logdir;
    private JTextArea consoleOutput;

    /** This creates a new console output window. */
    public ConsoleOutputFrame() {
	super("Console", KeyEvent.VK_O, InputEvent.CTRL_MASK);
	initComponents();
	
	this.setFrameIcon(new ImageIcon(getClass().getResource("/cons22.png")));

	// Must follow initComponents, which is what creates consoleOutput; before that raw would be
	// null.
	this.raw = consoleOutput;
	jScrollPaneLogWindow = jScrollPane1;
	// A JTextArea normally consumes Tab as text; giving it plain Tab and Shift-Tab as traversal
	// keys makes them move focus out of the console instead.
	Set forwardKeys = new HashSet();
	forwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, false));
	raw.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,forwardKeys);	
	    Set backwardKeys = new HashSet();
	    backwardKeys.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK, false));
	    raw.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,backwardKeys);	

    }

    private void initComponents() {//GEN-BEGIN:initComponents
	jPopupMenuConsoleOutputFrame = new javax.swing.JPopupMenu();
	jPopUpMenuItemClearWindow = new javax.swing.JMenuItem();
	jPopUpMenuItemAddLogMessage = new javax.swing.JMenuItem();
	jDialogEnterLogMessage = new EscapeDialog();
	jScrollPane2 = new javax.swing.JScrollPane();
	jTextAreaEnterLogMessage = new javax.swing.JTextArea();
	jPanelLogMessageButtonPanel = new javax.swing.JPanel();
	jButtonLogTheMessage = new javax.swing.JButton();
	jScrollPane1 = new javax.swing.JScrollPane();
	consoleOutput = new javax.swing.JTextArea();
	jMenuBar1 = new javax.swing.JMenuBar();
	jMenuFile = new javax.swing.JMenu();
	jMenuItemPrint = new javax.swing.JMenuItem();
	jMenuItemSaveAs = new javax.swing.JMenuItem();
	jMenuWindow = new javax.swing.JMenu();
	jMenuItemClearWindow = new javax.swing.JMenuItem();
	jMenuItemWindowEnterLogMessage = new javax.swing.JMenuItem();

	jPopUpMenuItemClearWindow.setText("Clear");
	jPopUpMenuItemClearWindow.setToolTipText("Clear the log window");
	jPopUpMenuItemClearWindow.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jPopUpMenuItemClearWindowActionPerformed(evt);
	    }
	}
);

	jPopupMenuConsoleOutputFrame.add(jPopUpMenuItemClearWindow);

	jPopUpMenuItemAddLogMessage.setText("Log message");
	jPopUpMenuItemAddLogMessage.setToolTipText("Enter a log message");
	jPopUpMenuItemAddLogMessage.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jPopUpMenuItemAddLogMessageActionPerformed(evt);
	    }
	}
);

	jPopupMenuConsoleOutputFrame.add(jPopUpMenuItemAddLogMessage);

	jDialogEnterLogMessage.setTitle("Log message");
	jDialogEnterLogMessage.setFont(new java.awt.Font("DialogInput", java.awt.Font.PLAIN, 10));
	jDialogEnterLogMessage.setLocationRelativeTo(consoleOutput);
	jDialogEnterLogMessage.setName("jDialogEnterLogMessage");
	// The listener calls back into jDialogEnterLogMessageWindowOpened so the text area gets focus
	// when the dialog first appears.
	jDialogEnterLogMessage.addWindowListener(new DialogOpenedListener(this));

	jDialogEnterLogMessage.getAccessibleContext().setAccessibleName("Enter a log message dialog");
	jDialogEnterLogMessage.getAccessibleContext().setAccessibleDescription("Enter a log message");
	jDialogEnterLogMessage.getAccessibleContext().setAccessibleParent(consoleOutput);
	jScrollPane2.setMinimumSize(new java.awt.Dimension(200, 100));
	jScrollPane2.setPreferredSize(new java.awt.Dimension(355, 100));
	jTextAreaEnterLogMessage.setColumns(32);
	jTextAreaEnterLogMessage.setRows(1);
	jTextAreaEnterLogMessage.setTabSize(4);
	jTextAreaEnterLogMessage.setMinimumSize(new java.awt.Dimension(200, 100));
	jTextAreaEnterLogMessage.setName("jTextAreaEnterLogMessage");
	jScrollPane2.setViewportView(jTextAreaEnterLogMessage);

	jTextAreaEnterLogMessage.getAccessibleContext().setAccessibleName("jTextAreaEnterLogMessage");
	jTextAreaEnterLogMessage.getAccessibleContext().setAccessibleDescription("Text field for entering log message");
	jDialogEnterLogMessage.getContentPane().add(jScrollPane2, java.awt.BorderLayout.CENTER);

	jButtonLogTheMessage.setMnemonic('n');
	jButtonLogTheMessage.setText("Enter");
	jButtonLogTheMessage.setToolTipText("Log the message");
	jButtonLogTheMessage.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jButtonLogTheMessageActionPerformed(evt);
	    }
	}
);

	jPanelLogMessageButtonPanel.add(jButtonLogTheMessage);

	jDialogEnterLogMessage.getContentPane().add(jPanelLogMessageButtonPanel, java.awt.BorderLayout.SOUTH);

	setIconifiable(true);
	setMaximizable(true);
	setResizable(true);
	setTitle("Console");
	jScrollPane1.setAutoscrolls(true);
	consoleOutput.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 12));
	// Clicks are delegated through ConsoleMouseListener to consoleOutputMouseClicked, which
	// decides whether to show the popup.
	consoleOutput.addMouseListener(new ConsoleMouseListener(this));

	jScrollPane1.setViewportView(consoleOutput);

	getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

	jMenuFile.setText("File");
	jMenuItemPrint.setText("Print");
	// Print is shown but disabled and has no listener.
	jMenuItemPrint.setEnabled(false);
	jMenuFile.add(jMenuItemPrint);

	jMenuItemSaveAs.setText("Save As...");
	jMenuItemSaveAs.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jMenuItemSaveAsActionPerformed(evt);
	    }
	}
);

	jMenuFile.add(jMenuItemSaveAs);

	jMenuBar1.add(jMenuFile);

	jMenuWindow.setText("Window");
	jMenuItemClearWindow.setMnemonic('c');
	jMenuItemClearWindow.setText("Clear Window");
	jMenuItemClearWindow.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jMenuItemClearWindowActionPerformed(evt);
	    }
	}
);

	jMenuWindow.add(jMenuItemClearWindow);

	jMenuItemWindowEnterLogMessage.setMnemonic('l');
	jMenuItemWindowEnterLogMessage.setText("Log message");
	jMenuItemWindowEnterLogMessage.setToolTipText("Enter a log message");
	jMenuItemWindowEnterLogMessage.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		jMenuItemWindowEnterLogMessageActionPerformed(evt);
	    }
	}
);

	jMenuWindow.add(jMenuItemWindowEnterLogMessage);

	jMenuBar1.add(jMenuWindow);

	setJMenuBar(jMenuBar1);

    }//GEN-END:initComponents


    private void jMenuItemWindowEnterLogMessageActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_jMenuItemWindowEnterLogMessageActionPerformed
	// The Window menu entry and the popup entry share one handler, so both open the same dialog
	// instance.
	jPopUpMenuItemAddLogMessageActionPerformed(evt);
    }//GEN-LAST:event_jMenuItemWindowEnterLogMessageActionPerformed


    /**
     * Called from DialogOpenedListener.windowOpened, which AWT fires only the first time the
     * dialog becomes visible, so later openings do not move focus here.
     */
    final void jDialogEnterLogMessageWindowOpened(java.awt.event.WindowEvent evt) { // GEN-FIRST:event_jDialogEnterLogMessageWindowOpened
	this.requestFocus();
	jTextAreaEnterLogMessage.requestFocus();
    }//GEN-LAST:event_jDialogEnterLogMessageWindowOpened


    private void jPopUpMenuItemClearWindowActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_jPopUpMenuItemClearWindowActionPerformed
	raw.setText("");
    }//GEN-LAST:event_jPopUpMenuItemClearWindowActionPerformed

    private void jButtonLogTheMessageActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_jButtonLogTheMessageActionPerformed
	// The limit of -1 keeps trailing empty strings, so "a\nb\n" gives three rows, "a", "b" and "",
	// and the empty row is logged as well.
	String[] messageRows = Pattern.compile("\n").split(jTextAreaEnterLogMessage.getText(), -1);
	for (int i = 0; i < messageRows.length; i++) {
	    // escape for use inside a single-quoted Python string literal
	    messageRows[i] =  messageRows[i].replace("\\", "\\\\").replace("'", "\\'");
	    // One call per row; the text area is not cleared and the dialog stays open after logging.
	    HostSim.exec("import logtool;logtool.logn('"+messageRows[i]+"')");
	}
    }//GEN-LAST:event_jButtonLogTheMessageActionPerformed

    private void jPopUpMenuItemAddLogMessageActionPerformed(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_jPopUpMenuItemAddLogMessageActionPerformed
	// A dialog that was never packed has size 0 by 0, which is below its minimum, so the first
	// opening resizes it to its preferred size; later openings keep whatever size the user left
	// unless it has shrunk below the minimum.
	if ( jDialogEnterLogMessage.getSize().width  < jDialogEnterLogMessage.getMinimumSize().width || jDialogEnterLogMessage.getSize().height < jDialogEnterLogMessage.getMinimumSize().height ) jDialogEnterLogMessage.setSize(jDialogEnterLogMessage.getPreferredSize());
	jTextAreaEnterLogMessage.setCaretPosition(jTextAreaEnterLogMessage.getCaretPosition());
	// Because Escape only hides the dialog, the same instance and its typed text are shown again
	// here.
	jDialogEnterLogMessage.show();
    }//GEN-LAST:event_jPopUpMenuItemAddLogMessageActionPerformed


    final void consoleOutputMouseClicked(java.awt.event.MouseEvent evt) { // GEN-FIRST:event_consoleOutputMouseClicked
	// Compares the whole modifier mask to BUTTON1_MASK or BUTTON3_MASK. Any held key makes the
	// mask differ, so the popup opens only on a plain single right click.
	if (evt.getModifiers() == InputEvent.BUTTON1_MASK && evt.getClickCount() == 2) {
	}
	if (evt.getModifiers() == InputEvent.BUTTON3_MASK && evt.getClickCount() == 1) {
	    // The popup opens at the click point, in the coordinates of the clicked component.
	    jPopupMenuConsoleOutputFrame.show(evt.getComponent(), evt.getX(), evt.getY());
	}
    }//GEN-LAST:event_consoleOutputMouseClicked

    /** Clear the info window. */
    private void jMenuItemClearWindowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemClearWindowActionPerformed
	raw.setText("");
    }



    private void jMenuItemSaveAsActionPerformed(ActionEvent evt) {
	// With no remembered directory, the Python interpreter is asked for the directory of the
	// project's config file plus os.sep, and the temporary variable is deleted afterwards.
	if (logdir == null || logdir.length() == 0) {
	    HostSim.getInstance().jPythonInterpreter.exec("import os;\nimport config;\ntmp_pydir=os.path.dirname(config.fabspecsProject.configFile) + os.sep;\n");
	    logdir = HostSim.jPythonInterpreter.eval("tmp_pydir").toString();
	    HostSim.getInstance().jPythonInterpreter.exec("del tmp_pydir;\n");
	    logfilename = "";
	}

	File fileRep = null;
	JFileChooser jfc;
	try {
	    // If the directory cannot be resolved, Save As returns without showing any dialog.
	    fileRep = new File(logdir).getCanonicalFile();
	    jfc = new JFileChooser(fileRep);
	}catch (Exception e) { return;}

	// Example: logdir "/proj/" with no earlier save proposes /proj/fabspecs.log as the selected
	// file.
	if (logfilename == null || logfilename.length() == 0) logfilename = "fabspecs.log";
	ExtensionFileFilter logFilter = new ExtensionFileFilter(this, "Log files (*.log)", "log");
	jfc.setCurrentDirectory(fileRep);
	jfc.addChoosableFileFilter(logFilter);
	jfc.setFileFilter(logFilter);
	jfc.setMultiSelectionEnabled(false);
	jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	try {
	    // Errors while preselecting the file are ignored, so the dialog still opens in the
	    // resolved directory.
	    jfc.setSelectedFile(new File(logdir + logfilename).getCanonicalFile());
	    jfc.setCurrentDirectory(fileRep);
	} catch (Exception e) {
	}
	jfc.showSaveDialog(this);
	File selection = jfc.getSelectedFile();
	if (selection != null) {
	    // With the log filter active, a name typed as "run1" becomes "run1.log"; a name already
	    // ending in .log in any case is kept as it is.
	    if (jfc.getFileFilter() == logFilter && !selection.getAbsolutePath().toLowerCase().endsWith(".log")) {
		selection = new File(selection.getAbsolutePath() + ".log");
	    }
	    // An existing file is deleted first, so the saved content replaces it completely.
	    if (selection.isFile()) selection.delete();
	    try (FileWriter fw = new FileWriter(selection)) {
		fw.write(raw.getText());
		fw.close();
		// Only a successful write updates the remembered location, and the separator is appended
		// so the next Save As can join logdir and logfilename directly.
		logdir = selection.getParent() + File.separator;
		logfilename = selection.getName();
	    } catch (IOException ee) {
		System.err.println("IO Exception");
		ee.printStackTrace();
		// On failure logdir and logfilename keep their previous values and the user sees the error
		// message in a dialog.
		JOptionPane.showMessageDialog(this, "Cannot save " + selection + ": " + ee.getMessage(), "Save As", JOptionPane.ERROR_MESSAGE);
	    }
	}
    }

/**
 * Accepts directories, so the chooser can navigate, and files whose lowercased path ends with a
 * dot followed by one of the extensions.
 */
private static class ExtensionFileFilter extends FileFilter {
	String description;
	String[] extensions;
	private final ConsoleOutputFrame owner;

	public ExtensionFileFilter(ConsoleOutputFrame owner_, String description, String extension) {
		this(owner_, description, new String[] { extension });
	}

	public ExtensionFileFilter(ConsoleOutputFrame owner_, String description, String[] extensions) {
		this.owner = owner_;
		if (description == null) {
			// With no description it is built from the extensions, for example {"log"} gives
			// "log{1}".
			this.description = extensions[0] + "{" + extensions.length + "}";
		} else {
			this.description = description;
		}
		// The array is cloned before lowercasing so the caller's array is not changed in place.
		this.extensions = (String[]) extensions.clone();
		toLower(this.extensions);
	}

	private void toLower(String[] array) {
		for (int i = 0; i < array.length; i++) {
			array[i] = array[i].toLowerCase();
		}
	}

	public String getDescription() {
		return description;
	}

	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String path = file.getAbsolutePath().toLowerCase();
		for (int i = 0, n = extensions.length; i < n; i++) {
			String extension = extensions[i];
			// The character before the match must be a dot: "/x/a.log" is accepted for "log",
			// while "/x/catalog" is not, because the character before "log" there is 'a'.
			if ((path.endsWith(extension)) && (path.charAt(path.length() - extension.length() - 1)) == '.') {
				return true;
			}
		}
		return false;
	}
}

/**
 * Synchronized on the frame, so callers that use this method are serialized on its monitor.
 */
public synchronized void writeRaw(String message) {
		boolean caretAtEndOfLog = false;
		int theLineCount = raw.getLineCount();
		try {
		    if (theLineCount > 0) {
			// For the last line getLineEndOffset gives the text length, so the caret counts as at
			// the end when it is within one character of the end; in that case the view follows
			// the new output.
			if (raw.getCaretPosition() >= raw.getLineEndOffset(theLineCount-1)-1) {
			    caretAtEndOfLog =  true;
			}
		    } else caretAtEndOfLog = true;
		}catch (Exception e ) {caretAtEndOfLog = false;}

		raw.append(message);
		theLineCount = raw.getLineCount();
		// drop the oldest lines so that at most logWindowMaxNoOfLines remain
		if (theLineCount > logWindowMaxNoOfLines) {
		    int i;
		    try {
			i = raw.getLineStartOffset(theLineCount - logWindowMaxNoOfLines);
		    } catch (Exception e) { i = 0; }
		    // An offset of 0, including one from a failed lookup, removes nothing.
		    if (i > 0) raw.replaceRange("", 0, i);
		}
		
		// A caret left elsewhere, for example while the user reads older output, is not moved.
		if (caretAtEndOfLog) {
		    theLineCount = 0;
		    try {
			theLineCount = raw.getLineCount();
			if (theLineCount > 0) {
			    int endPosition = raw.getLineEndOffset(theLineCount-1);
			    try {
				raw.setCaretPosition(endPosition);
			    } catch (Exception e) {
				// If the end offset is rejected, the caret is placed one character before it
				// instead.
				raw.setCaretPosition(endPosition-1);
			    }
			}
		    } catch (Exception e ) {
		    }
		}
	}



}
