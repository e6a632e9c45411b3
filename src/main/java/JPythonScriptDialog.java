/*
 * Provides a Swing editor dialog for Python script text. It loads and saves that text as files,
 * runs it on a separate thread and stops the thread again. Toolbar buttons and the editor's key
 * handler (Ctrl+R, Ctrl+T, Ctrl+S, Ctrl+F, Ctrl+G, F3) lead into the same private methods. Those
 * methods share the directory, the file name, the last loaded or saved text and the changed flag,
 * and updateTitle shows that state in the window title. A caret listener keeps the row and column
 * fields current, and Enter in the row field moves the caret. find and findAgain share the search
 * position and the last search string.
 */
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

import org.python.util.PythonInterpreter;

public class JPythonScriptDialog extends JDialog {
    /**
     * Holds the thread returned by HostSim.execThread for the last run. runScript starts a new run
     * only when this is null or the thread has finished, so pressing Run while a script is busy
     * does nothing.
     */
    public Thread pythonThread;
    
	/** Creates new form JPythonScriptDialog  */
	public JPythonScriptDialog(java.awt.Frame parent, boolean modal,
			PythonInterpreter interpreter) {
		super(parent, modal);
		initComponents();
		
		setSize(500,300);
		pythonScript=jEditorPanePythonScript;
		status=jTextFieldStatus;
		pydir=null;
		// "*.py" marks a buffer with no file name: updateTitle shows [unnamed], and Ctrl+S goes to
		// the Save As chooser instead of writing directly.
		pyfilename="*.py";
		textSaved="";
		textChanged=false;
		parentFrame=parent;
		pythonInterpreter=interpreter;
		// Must come after parentFrame is assigned on the line above, since updateTitle reads the
		// parent's title.
		updateTitle();
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		jToolBar1 = new javax.swing.JToolBar();
		jButtonNew = new javax.swing.JButton();
		jButtonOpen = new javax.swing.JButton();
		jButtonSave = new javax.swing.JButton();
		jButtonRun = new javax.swing.JButton();
		jButtonStop = new javax.swing.JButton();
		jButtonClose = new javax.swing.JButton();
		jScrollPane1 = new javax.swing.JScrollPane();
		jEditorPanePythonScript = new javax.swing.JTextArea();
		jPanelStatus = new javax.swing.JPanel();
		jPanelRowColumnIndicator = new javax.swing.JPanel();
		jTextFieldRowIndicator = new javax.swing.JTextField();
		jTextFieldColumnIndicator = new javax.swing.JTextField();
		jPanelStatusIndicator = new javax.swing.JPanel();
		jTextFieldStatus = new javax.swing.JTextField();

		// Closing the window hides and disposes the dialog, the same as the Close button.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jToolBar1.setRequestFocusEnabled(false);

		jButtonNew.setToolTipText("New");
		jButtonNew.setMnemonic('N');
		jButtonNew.setText("New");
		jButtonNew.setRequestFocusEnabled(false);
		jButtonNew.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonNewActionPerformed(evt);
			}
		});

		jToolBar1.add(jButtonNew);

		jButtonOpen.setToolTipText("Open");
		jButtonOpen.setMnemonic('O');
		jButtonOpen.setText("Open");
		jButtonOpen.setRequestFocusEnabled(false);
		jButtonOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonOpenActionPerformed(evt);
			}
		});

		jToolBar1.add(jButtonOpen);

		jButtonSave.setToolTipText("Save");
		jButtonSave.setMnemonic('A');
		jButtonSave.setText("Save As");
		jButtonSave.setRequestFocusEnabled(false);
		// The Save As button always opens the chooser, even for a named file; only Ctrl+S writes
		// straight to the current name.
		jButtonSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSaveActionPerformed(evt);
			}
		});

		jToolBar1.add(jButtonSave);

		jButtonRun.setToolTipText("Run     Ctrl+R");
		jButtonRun.setMnemonic('R');
		jButtonRun.setText("Run");
		jButtonRun.setRequestFocusEnabled(false);
		jButtonRun.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRunActionPerformed(evt);
			}
		});

		jToolBar1.add(jButtonRun);

		jButtonStop.setToolTipText("Stop     Ctrl+T");
		jButtonStop.setMnemonic('S');
		jButtonStop.setForeground(java.awt.Color.yellow);
		jButtonStop.setText("Stop");
		jButtonStop.setBackground(new java.awt.Color(199, 46, 42));
		jButtonStop.setRequestFocusEnabled(false);
		jButtonStop.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonStopActionPerformed(evt);
			}
		});

		jToolBar1.add(jButtonStop);

		jButtonClose.setToolTipText("Close this dialog");
		jButtonClose.setMnemonic('C');
		jButtonClose.setText("Close");
		jButtonClose.setRequestFocusEnabled(false);
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonCloseActionPerformed(evt);
			}
		});

		jToolBar1.add(jButtonClose);

		getContentPane().add(jToolBar1, java.awt.BorderLayout.NORTH);

		jScrollPane1
				.setPreferredSize(new java.awt.Dimension(240, 240));
		jScrollPane1.setDoubleBuffered(true);
		jScrollPane1.setRequestFocusEnabled(false);
		jScrollPane1.setAutoscrolls(true);

		// The caret handler reads this tab size back to compute the displayed column.
		jEditorPanePythonScript.setTabSize(4);
		jEditorPanePythonScript.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN,
				12));
		jEditorPanePythonScript.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(javax.swing.event.CaretEvent evt) {
				jEditorPanePythonScriptCaretUpdate(evt);
			}
		});
		jEditorPanePythonScript.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent evt) {
				jEditorPanePythonScriptFocusLost(evt);
			}
		});
		// On key release the typed character is already in the document, so the handler's
		// comparison with the saved text sees the edit.
		jEditorPanePythonScript.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				jEditorPanePythonScriptKeyReleased(evt);
			}
		});

		jScrollPane1.setViewportView(jEditorPanePythonScript);

		getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

		// With the rows fixed at 1, GridLayout derives the column count from the two panels added,
		// so each panel gets half the width.
		jPanelStatus
				.setLayout(new java.awt.GridLayout(1, 5));

		jPanelStatus.setRequestFocusEnabled(false);
		jPanelRowColumnIndicator.setLayout(new javax.swing.BoxLayout(
				jPanelRowColumnIndicator, javax.swing.BoxLayout.X_AXIS));

		jPanelRowColumnIndicator.setRequestFocusEnabled(false);
		// Only the row field is editable; the column field is display-only and both are rewritten
		// on every caret move.
		jTextFieldRowIndicator.setText("1");
		jTextFieldRowIndicator.setAutoscrolls(false);
		jTextFieldRowIndicator.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				jTextFieldRowIndicatorKeyReleased(evt);
			}
		});

		jPanelRowColumnIndicator.add(jTextFieldRowIndicator);

		jTextFieldColumnIndicator.setEditable(false);
		jTextFieldColumnIndicator.setText("1");
		jTextFieldColumnIndicator.setAutoscrolls(false);
		jTextFieldColumnIndicator.setRequestFocusEnabled(false);
		jPanelRowColumnIndicator.add(jTextFieldColumnIndicator);

		jPanelStatus.add(jPanelRowColumnIndicator);

		jPanelStatusIndicator.setLayout(new javax.swing.BoxLayout(
				jPanelStatusIndicator, javax.swing.BoxLayout.X_AXIS));

		jPanelStatusIndicator.setRequestFocusEnabled(false);
		jTextFieldStatus.setEditable(false);
		jTextFieldStatus.setPreferredSize(new java.awt.Dimension(19, 20));
		jTextFieldStatus.setScrollOffset(1);
		jTextFieldStatus.setMinimumSize(new java.awt.Dimension(10, 20));
		jTextFieldStatus.setAutoscrolls(false);
		jTextFieldStatus.setRequestFocusEnabled(false);
		jPanelStatusIndicator.add(jTextFieldStatus);

		jPanelStatus.add(jPanelStatusIndicator);

		getContentPane().add(jPanelStatus, java.awt.BorderLayout.SOUTH);
	}
	
	/**
	 * Enter in the row field jumps to the start of the typed 1-based line, for example "3" becomes
	 * getLineStartOffset(2); other keys are ignored.
	 */
	final void jTextFieldRowIndicatorKeyReleased(java.awt.event.KeyEvent e)
	{
		switch(e.getKeyCode())
		{
		case KeyEvent.VK_ENTER: {
			int linenumber;
			try {
				linenumber = Integer.parseInt(jTextFieldRowIndicator.getText());
			} catch (NumberFormatException ex) {
				// Text that is no number leaves the caret where it is.
				return;
			}
			int p;
			try {
				p = pythonScript.getLineStartOffset(linenumber-1);
			} catch (Exception ex) {
				// A line of 0, a negative line or one past the last line makes getLineStartOffset
				// throw, and the caret then goes to the end of the text.
				p=jEditorPanePythonScript.getText().length();
			}
			jEditorPanePythonScript.setCaretPosition(p);
			jEditorPanePythonScript.requestFocus();
		}; break;
		}
	}
	
	/**
	 * Updates the changed flag first, then dispatches on the exact modifier mask, so Ctrl+Shift+R
	 * falls into the default branch and does not run the script.
	 */
	final void jEditorPanePythonScriptKeyReleased(java.awt.event.KeyEvent e)
	{
		// The flag is only recomputed while it is false; once set it stays set until New, Open or
		// a save resets it, even if the text is typed back to the original.
		if(textChanged==false) {
			// Any difference from the text last loaded or saved sets the changed flag, also an
			// edit that keeps the length, such as replacing one character.
			textChanged=!textSaved.equals(jEditorPanePythonScript.getText());
			if(textChanged)
				updateTitle();
		}
		switch(e.getModifiers()) {
		case 0: {
			switch(e.getKeyCode()) {
			case KeyEvent.VK_F3: findAgain(); break;
			}
		}; break;
		case InputEvent.CTRL_MASK: {
			switch(e.getKeyCode()) {
			case KeyEvent.VK_R: runScript(); break;
			case KeyEvent.VK_T: stopScript(); break;
			// Does nothing while the text is unchanged; an unnamed buffer goes through the Save As
			// chooser, a named one is written to pydir plus pyfilename.
			case KeyEvent.VK_S: {
				if(textChanged) {
					if(pyfilename=="*.py"){
						saveFileAs();
					}
					else{
						saveFile();
					}
				}
			}; break;
			case KeyEvent.VK_F: find(); break;
			case KeyEvent.VK_G: gotoLine(); break;
			}
		}; break;
		default:  {
			switch(e.getKeyCode()) {
			case KeyEvent.VK_INSERT: e.consume(); // block Insert key
							break;
			}
		}; break;
		}
	}
	
	final void jEditorPanePythonScriptFocusLost(java.awt.event.FocusEvent e) {
	}
	
	/**
	 * Computes the 1-based row and column of the caret. Each tab counts as a full tab width
	 * wherever it sits. Example: caret after "\tab" on the third line gives r=2, s="\tab", ntab=1
	 * and p-c=3, so the column is 3+4-1+1=7 and the row is 3.
	 */
	private void jEditorPanePythonScriptCaretUpdate(javax.swing.event.CaretEvent e)
	{
		int p,r,c;
		
		p=pythonScript.getCaretPosition();
		try {
			r=pythonScript.getLineOfOffset(p);
		} catch (Exception ex) {
			// An offset that cannot be resolved falls back to the first line and column 1 rather
			// than throwing out of the listener.
			r=0;
		}
		try {
			c=pythonScript.getLineStartOffset(r);
		} catch (Exception ex) {
			c=0;
		}
		
		String s;
		
		try {
			// s is the text from the start of the caret's line up to the caret, which is where
			// tabs are counted.
			s=pythonScript.getText(c,p-c);
		} catch (Exception ex) {
			s="";
		}

		int tabSize = pythonScript.getTabSize();
		int ntab=0;
		for(int i=0;i<s.length();i++)
			if(s.charAt(i)==TAB.charAt(0))
				ntab++;
		
		// column counts tabs as tabSize characters, 1-based
		c=p-c+tabSize*ntab-ntab+1;
		// p is reused here for the 1-based row number shown in the row field.
		p=r+1;
		
		jTextFieldRowIndicator.setText(Integer.toString(p));
		jTextFieldColumnIndicator.setText(Integer.toString(c));
	}
	
	private void jButtonCloseActionPerformed(java.awt.event.ActionEvent evt)
	{
		setVisible(false);
		dispose();
	}
	
	private void jButtonStopActionPerformed(ActionEvent evt)
	{
		// Focus goes back to the text area first because the keyboard shortcuts are only heard by
		// its key listener.
		jEditorPanePythonScript.requestFocus();
		stopScript();
	}
	
	private void jButtonRunActionPerformed(java.awt.event.ActionEvent evt)
	{
		jEditorPanePythonScript.requestFocus();
		runScript();
	}
	
	private void jButtonSaveActionPerformed(ActionEvent evt)
	{
		saveFileAs();
	}
	
	/**
	 * Opens a file into the editor. When no directory is known yet, it asks the Python interpreter
	 * for the directory of the configured project file. It then shows the chooser, checks the
	 * chosen file, reads it and makes the loaded text the new change baseline.
	 */
	private void jButtonOpenActionPerformed(ActionEvent evt)
	{
		StringBuffer fileText = new StringBuffer("");
		String selected = pyfilename;
		
		if ((pydir == null) || (pydir.length() <= 0)) {
			// A temporary Python variable carries the directory out of the interpreter; it is
			// deleted right after eval so it does not stay in the interpreter namespace, and
			// os.sep keeps pydir ending in a separator.
			HostSim.getInstance().jPythonInterpreter.exec
			("import os;\n" +
					"import config;\n" +
					"tmp_pydir=os.path.dirname(config.fabspecsProject.configFile) + os.sep;\n");
			pydir =
					HostSim.jPythonInterpreter.eval("tmp_pydir").toString();
			HostSim.getInstance().jPythonInterpreter.exec("del tmp_pydir;\n");
			// An empty file name makes the chooser below preselect the directory itself; the
			// editor's own file name stays until a file is opened.
			selected = "";
		}
		
		JFileChooser dialog;
		try {
			// If the directory cannot be turned into a canonical file, the open is abandoned
			// without any message.
			dialog = new JFileChooser(new File(pydir).getCanonicalFile());
		} catch (Exception e) {return;}
		ExtensionFileFilter pythonFilter = new ExtensionFileFilter(
				"Python files (*.py)", new String[] { "py" });
		dialog.addChoosableFileFilter(pythonFilter);
		dialog.setFileFilter(pythonFilter);
		dialog.setMultiSelectionEnabled(false);
		dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		try {
			dialog.setSelectedFile(new File(pydir + selected).getCanonicalFile());
		} catch (Exception e) {;}
		int returnVal = dialog.showOpenDialog(this);
		File ret = dialog.getSelectedFile();
		jEditorPanePythonScript.requestFocus();
		
		if(ret == null)
			return;
		// A cancelled chooser can still report a selected file, so the result code is checked as
		// well before anything is loaded.
		if (returnVal == JFileChooser.APPROVE_OPTION){
			fileText = new StringBuffer();
			
			// Each failed check writes its reason and path to the status field and leaves the
			// editor text untouched.
			if (!ret.exists()) {
				jTextFieldStatus.setText("File not found:" + ret.getPath());
				return;
			} else if (!ret.isFile()) {
				jTextFieldStatus.setText("Not a regular file:" + ret.getPath());
				return;
			} else if (ret.isDirectory()) {
				jTextFieldStatus.setText("Can't edit directory:" + ret.getPath());
				return;
			} else if (!ret.canRead()) {
				jTextFieldStatus.setText("Can't edit file:" + ret.getPath());
				return;
			}
			try {
				jTextFieldStatus.setText("Loading file...");
				BufferedReader buf = new BufferedReader(new FileReader(ret));
				// readLine strips line terminators and each line gets "\n" back, so CRLF files
				// load with LF endings and a last line without a newline gains one; later saves
				// write that form.
				for (;;) {
					String line = buf.readLine();
					if (line != null)	{
						fileText.append(line + "\n");
					}
					if (line == null)
						break;
				}
				buf.close();
				
				jEditorPanePythonScript.setText(fileText.toString());
				jEditorPanePythonScript.setCaretPosition(0);
				textChanged=false;
				// The stored text is the baseline the key handler compares against to detect
				// edits. It must be taken after setText.
				textSaved=jEditorPanePythonScript.getText();
				
				// A read-only file still loads; only the status message differs. The size is the
				// character count of the loaded text, added newlines included.
				if(ret.canWrite() == false)
					jTextFieldStatus.setText("Editing readonly file. Size:"+textSaved.length());
				else
					jTextFieldStatus.setText("File load ok. Size:"+textSaved.length());
				// Stored with a trailing separator, the same form the interpreter path above
				// produces, because other methods build paths as pydir + pyfilename.
				pydir = ret.getParent() + File.separator;
				pyfilename = ret.getName();
				updateTitle();
			} catch (IOException ex) {
				jTextFieldStatus.setText("IO Exception");
				System.err.println("IO Exception");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Clears the text and the file name but keeps pydir, so the next chooser opens in the same
	 * directory; unsaved changes are dropped without a prompt.
	 */
	private void jButtonNewActionPerformed(ActionEvent evt)
	{
		jEditorPanePythonScript.setText("");
		jEditorPanePythonScript.requestFocus();
		pyfilename="*.py";
		textSaved="";
		textChanged=false;
		updateTitle();
		
	}
	
	/** Closes the dialog */
	final void closeDialog(java.awt.event.WindowEvent evt)
	{
		setVisible(false);
		dispose();
	}
	
	/**
	 * Builds the title from the parent's title, a "*" when changed and the file in brackets.
	 * Example: parent "Main", edited file a.py in /scripts/ gives "Python Editor (Main)
	 * *[/scripts/a.py]"; an unedited unnamed buffer gives "Python Editor (Main) [unnamed]".
	 */
	private void updateTitle()
	{
		String st=parentFrame.getTitle();
		
		st="Python Editor (" + st + ") ";
		String st2;
		
		if(textChanged==false)
			st2="";
		else
			st2="*";
		
		if (pyfilename.compareTo("*.py") == 0)
			st2=st2+"[unnamed]";
		else
			st2=st2+"["+(pydir+pyfilename)+"]";
		st=st+st2;
		setTitle(st);
	}
	
	/**
	 * Writes the text to pydir plus pyfilename without a chooser. An existing regular file is
	 * deleted and recreated by FileWriter. On IOException the status field reports it and the
	 * changed flag and title stay as they were.
	 */
	private void saveFile()
	{
		String code;
		String file_name;
		String python_dir;
		
		code=new String(jEditorPanePythonScript.getText());
		file_name=pyfilename;
		python_dir=pydir;
		
		if(file_name != "*.py") {
			File pythonScriptFile = new File(python_dir + file_name);
			if (pythonScriptFile.isFile()) {
				pythonScriptFile.delete();
			}
			try {
				FileWriter writer = new FileWriter(pythonScriptFile);
				writer.write(code);
				writer.close();
				pydir=python_dir;
				pyfilename=file_name;
				textChanged=false;
				textSaved=jEditorPanePythonScript.getText();
				updateTitle();
			} catch (IOException ex) {
				jTextFieldStatus.setText("IO Exception");
				System.err.println("IO Exception");
				ex.printStackTrace();
			}
		}
		jEditorPanePythonScript.requestFocus();
	}
	
	/**
	 * Asks for a target file, starting in pydir or, when none is set, in fabspecs.getUserHome().
	 * It writes the text there and adopts that file as the buffer's name.
	 */
	private void saveFileAs()
	{
		String code;
		
		code=new String(jEditorPanePythonScript.getText());
		
		if (pydir == null)
			pydir = fabspecs.getUserHome();
		
		JFileChooser dialog;
		try {
			dialog = new JFileChooser(new File(pydir).getCanonicalFile());
		} catch (Exception e) {return;}
		ExtensionFileFilter pythonFilter = new ExtensionFileFilter(
				"Python files (*.py)", new String[] { "py" });
		dialog.addChoosableFileFilter(pythonFilter);
		dialog.setFileFilter(pythonFilter);
		dialog.setMultiSelectionEnabled(false);
		dialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		try {
			dialog.setSelectedFile(new File(pydir + pyfilename).getCanonicalFile());
		} catch (Exception e) {;}
		int option = dialog.showSaveDialog(this);
		File file = dialog.getSelectedFile();
		
		// Cancel or no selection writes nothing and changes no state; focus still returns to the
		// editor.
		if (file == null || option != JFileChooser.APPROVE_OPTION) {
			jEditorPanePythonScript.requestFocus();
			return;
		}
		// ".py" is appended only while the Python filter is active, for example "test" becomes
		// "test.py"; the check ignores case, so "A.PY" is kept, and under another filter the name
		// is used as typed.
		if(dialog.getFileFilter()==pythonFilter) {
			if (!file.getAbsolutePath().toLowerCase().endsWith(".py")) {
				file = new File(file.getAbsolutePath() + ".py");
			}
		}
		if (file.isFile()) {
			file.delete();
		}
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(code);
			writer.close();
			
			// Directory and name are updated only after a successful write, so a failed save keeps
			// the buffer's previous name.
			pydir=file.getParent() + File.separator;
			pyfilename=file.getName();
			textChanged=false;
			textSaved=jEditorPanePythonScript.getText();
			updateTitle();
			
		} catch (IOException ex) {
			jTextFieldStatus.setText("IO Exception");
			System.err.println("IO Exception");
			ex.printStackTrace();
		}
		
		jEditorPanePythonScript.requestFocus();
	}
	
	final static private String TAB = "\t";
	
	/**
	 * The whole editor text is handed to HostSim.execThread as one script, on a thread named
	 * "PythonEditorThread".
	 */
	private void runScript()		{
		if (pythonThread == null) {
			pythonThread = HostSim.execThread(pythonScript.getText(), "PythonEditorThread");
		} else {
			if (pythonThread.isAlive() == false) {
				pythonThread = HostSim.execThread(pythonScript.getText(), "PythonEditorThread");
			}
		}
	}
	
	private void stopScript() {
		// When no script was started or the last one has finished, Stop does nothing.
		if (pythonThread != null && pythonThread.isAlive()) {
			// The ThreadDeath is thrown inside the script thread, so the running script is
			// interrupted wherever it happens to be; PythonThread reports it as a user abort.
			pythonThread.stop();
		}
	}
	
	/**
	 * Offset where the next search starts, shared by find and findAgain. It moves past each hit
	 * and returns to 0 after a miss, so the next search starts again at the top. find does not
	 * reset it, so a new search string starts after the previous hit.
	 */
	int searchFromIndex = 0;
	private String lastSearchStr = "";
	
	/**
	 * Prompts with the current selection prefilled and matches without regard to case by
	 * upper-casing both the text and the search string. Example: in "abc ABC", "abc" hits 0 and
	 * sets the start to 3, F3 hits 4, and the next F3 reports not found and resets to 0.
	 */
	private void find() {
		String searchStr = JOptionPane.showInputDialog(this,
				"Enter a search string:",
				jEditorPanePythonScript.getSelectedText());
		DefaultHighlighter highlighter = (DefaultHighlighter)jEditorPanePythonScript.getHighlighter();
		// Highlights are cleared before the cancel check, so cancelling the prompt also removes
		// the old highlight.
		highlighter.removeAllHighlights();
		if(searchStr==null)
			return;
		if(searchStr.compareTo("")==0)
			return;
		lastSearchStr=searchStr;
		String str=jEditorPanePythonScript.getText();
		str=str.toUpperCase();
		searchStr=searchStr.toUpperCase();
		int p = str.indexOf(searchStr, searchFromIndex);
		if (p == -1) {
			JOptionPane.showMessageDialog(getParent(),lastSearchStr + " not found.");
			searchFromIndex = 0;
			return;
		}
		searchFromIndex=p + lastSearchStr.length();
		jEditorPanePythonScript.setCaretPosition(p);
		try {
			highlighter.addHighlight(p, p + lastSearchStr.length(),
					new DefaultHighlighter.DefaultHighlightPainter(
					new Color(255,255,0)));
		} catch (BadLocationException ex) {
		}
	}
	
	/**
	 * Repeats the last search from searchFromIndex without asking; earlier highlights are not
	 * removed, so every F3 adds another yellow mark until the next find.
	 */
	private void findAgain()	{
		if(lastSearchStr.compareTo("")==0)
			return;
		String str=jEditorPanePythonScript.getText();
		str=str.toUpperCase();
		String ss=lastSearchStr.toUpperCase();
		int p = str.indexOf(ss, searchFromIndex);
		if (p == -1) {
			JOptionPane.showMessageDialog(getParent(),lastSearchStr + " not found.");
			searchFromIndex = 0;
			return;
		}
		searchFromIndex=p+lastSearchStr.length();
		jEditorPanePythonScript.setCaretPosition(p);
		try {
			((DefaultHighlighter)jEditorPanePythonScript.getHighlighter()).addHighlight(p,p+lastSearchStr.length(),
					new DefaultHighlighter.DefaultHighlightPainter(
					new Color(255,255,0)));
		} catch (BadLocationException ex) {
		}
		
		
	}
	
	
	/**
	 * Moves the caret to the start of the entered 1-based line. A number past the end goes to the
	 * last line. Cancel (parseInt of null), text that is no number, 0 or a negative value leave
	 * the caret where it is, because getLineStartOffset throws and the exception is swallowed.
	 */
	private void gotoLine()
	{
		String rawLineNo = JOptionPane.showInputDialog(this,
				"Enter a line number:",
				"Goto Line",
				JOptionPane.QUESTION_MESSAGE);
		int lineNo;
		try {
			lineNo=Integer.parseInt(rawLineNo);
		} catch (NumberFormatException ex) {
			lineNo=-1;
		}
		if(lineNo>jEditorPanePythonScript.getLineCount()) {
			try {
				int p=jEditorPanePythonScript.getLineStartOffset(
						jEditorPanePythonScript.getLineCount()-1);
				jEditorPanePythonScript.setCaretPosition(p);
			} catch (BadLocationException ex) {
				;
			}
			
		} else {
			try {
				int p=jEditorPanePythonScript.getLineStartOffset(lineNo-1);
				jEditorPanePythonScript.setCaretPosition(p);
			} catch (BadLocationException ex) {
				;
			}
		}
		jEditorPanePythonScript.repaint();
		
	}
	
	/**
	 * These fields are static and therefore shared by every instance of this dialog. A second
	 * editor would overwrite the file name, saved text and changed flag of the first.
	 */
	private static String textSaved;
	private static boolean textChanged;
	/**
	 * Null until the first open or Save As; whenever the shown code sets it, it ends with a
	 * separator so that pydir + pyfilename forms a path.
	 */
	public static String pydir;
	public static String pyfilename;
	/**
	 * pythonScript and status are set in the constructor to the same text area and status field as
	 * jEditorPanePythonScript and jTextFieldStatus.
	 */
	public static JTextArea pythonScript;
	public static javax.swing.JTextField status;
	public static PythonInterpreter pythonInterpreter;
	private static java.awt.Frame parentFrame;
	
	
	// Variables declaration
	public static javax.swing.JButton jButtonClose;
	public static javax.swing.JButton jButtonNew;
	public static javax.swing.JButton jButtonOpen;
	public static javax.swing.JButton jButtonRun;
	public static javax.swing.JButton jButtonSave;
	public static javax.swing.JButton jButtonStop;
	public static javax.swing.JTextArea jEditorPanePythonScript;
	public static javax.swing.JPanel jPanelRowColumnIndicator;
	public static javax.swing.JPanel jPanelStatus;
	public static javax.swing.JPanel jPanelStatusIndicator;
	public static javax.swing.JScrollPane jScrollPane1;
	public static javax.swing.JTextField jTextFieldColumnIndicator;
	public static javax.swing.JTextField jTextFieldRowIndicator;
	public static javax.swing.JTextField jTextFieldStatus;
	public static javax.swing.JToolBar jToolBar1;
	// End of variables declaration
	
	private static class ExtensionFileFilter extends FileFilter {
		String description;
		String[] extensions;
		
		public ExtensionFileFilter(String description, String extension) {
			this(description, new String[] { extension });
		}
		
		public ExtensionFileFilter(String description, String extensions[]) {
			if (description == null) {
				// Without a description the text is built from the first extension and the count,
				// for example "py{1}".
				this.description = extensions[0] + "{" + extensions.length + "}";
			} else {
				this.description = description;
			}
			// The array is cloned so that lower-casing it does not alter the caller's array.
			this.extensions = extensions.clone();
			toLower(this.extensions);
		}
		
		private void toLower(String array[]) {
			for (int i = 0, n = array.length; i < n; i++) {
				array[i] = array[i].toLowerCase();
			}
		}
		
		public String getDescription() {
			return description;
		}
		
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return true;
			} else {
				String path = file.getAbsolutePath().toLowerCase();
				for (int i = 0, n = extensions.length; i < n; i++) {
					String extension = extensions[i];
					// The dot check rejects names that only end in the letters. Example: "copy"
					// ends in "py" but the character before is 'o'. A file named exactly "py" has
					// a separator before it, so it is rejected too.
					if (path.endsWith(extension)
					&& (path.charAt(path.length()
							- extension.length() - 1)) == '.') {
						return true;
					}
				}
			}
			return false;
		}
	}
}
