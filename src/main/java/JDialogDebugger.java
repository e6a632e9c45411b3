/*
 * A Swing dialog that acts as the front end of a step debugger for Python files. The menus,
 * buttons, a popup menu and a custom focus manager all lead into a small set of actions: opening
 * and closing file tabs, editing the watch table, searching, and recording the user's stepping
 * choice in userAction. The code that drives the debugger talks to the dialog through public
 * methods. It exchanges tab-and-newline text for open files, breakpoints and watches, moves the
 * stop marker with setStopAtLine, asks isBreakpoint, and reads the chosen step with getUserAction.
 * Every tab in jTabbedPane1 is cast to JPanelDebuggerText, so only such panels may be added there.
 * The components are kept in static fields, which the static nested FocusExtend reads directly.
 */
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;

/**
 * The dialog owns one mutable field, userAction, which the event handlers write and outside
 * callers read back. The search text is also kept per dialog. Everything else lives in the static
 * component fields below.
 */
public class JDialogDebugger  extends JDialog
{
	/**
	 * Codes stored in userAction. NEXT and CONTINUE are set by the Next and Continue menu items
	 * and by F8 and F5. UPDATE_WATCH is set after a watch is added. NONE is only the starting
	 * value; nothing in this class sets STOP or resets the field to NONE.
	 */
	public final static int USER_ACTION_NONE =                  0;
	public final static int USER_ACTION_NEXT =                  1;
	public final static int USER_ACTION_CONTINUE =              2;
	public final static int USER_ACTION_STOP =                  3;
	public final static int USER_ACTION_UPDATE_WATCH =			4; 

	/**
	 * Holds the text from the last non-empty Find, which findAgain reuses. Until Find has
	 * succeeded once, findAgain passes this empty starting text.
	 */
	private		        String      lastSearchStr   = "";

	/**
	 * The user's latest stepping request. It is overwritten, not queued, so two quick key presses
	 * leave only the last code. Callers must clear it themselves through setUserAction.
	 */
	private 	int   	    userAction              = USER_ACTION_NONE;
	
    /**
     * The components are static, so building a second dialog reassigns every field below. After
     * that they refer to the newest dialog's widgets, and FocusExtend reads them from there.
     */
    public static JButton jButtonCloseFile;
    
    public static JButton jButtonContinue;
    
    public static JButton jButtonNext;

    public static JButton jButtonOpenFile;

    public static JButton jButtonToggleDebug;

    public static JMenuBar jMenuBar;
    
    public static JMenu jMenuDebugger;

    public static JMenu jMenuEdit;

    public static JMenu jMenuFile;

    public static JMenuItem jMenuItemAddWatch;
    public static JMenuItem jMenuItemCloseAllFiles;

    public static JMenuItem jMenuItemCloseFile;

    public static JMenuItem jMenuItemContinue;

    public static JMenuItem jMenuItemExitDebugger;

    public static JMenuItem jMenuItemFind;

    public static JMenuItem jMenuItemFindAgain;

    public static JMenuItem jMenuItemGoto;

    public static JMenuItem jMenuItemNext;

    public static JMenuItem jMenuItemOpenFile;

    public static JMenuItem jMenuItemReloadFile;
    public static JMenuItem jMenuItemRemoveAllBreakPoints1;

    public static JMenuItem jMenuItemRemoveWatch;

    public static JMenuItem jMenuItemShowNextBreakPoint;

    public static JMenuItem jMenuItemStart;

    public static JMenuItem jMenuItemStop;

    public static JMenuItem jMenuItemVariablesWatchAdd;

    public static JMenuItem jMenuItemVariablesWatchDelete;
    public static JPanel jPanelButtonPanel;

    public static JPanel jPanelStatus;

    public static JPanel jPanelTextAreaPanel;

    public static JPanel jPanelWatchPanel;

    public static JScrollPane jScrollPane1;
    public static JSeparator jSeparator1;
    public static JSeparator jSeparator2;
    public static JSeparator jSeparator3;

    public static JSeparator jSeparator4;

    public static JSplitPane jSplitPane1;
    /**
     * Holds one JPanelDebuggerText per open file. The find, goto, breakpoint, reload and close
     * actions all act on its selected tab.
     */
    public static JTabbedPane jTabbedPane1;
    /**
     * The watch table. Column 0 holds the variable name and column 1 its value. A row with an
     * empty name is a free slot that setWatch fills before it appends a new row.
     */
    public static JTable jTable1;
    public static JTextField jTextFieldStatus;

    /**
     * Builds the widgets, leaves the watch table with exactly one empty placeholder row, sizes the
     * dialog, and installs the key-dispatching focus manager for the whole application.
     */
    public JDialogDebugger(Frame parent, boolean modal) 
    {
        super(parent, modal);
        initComponents();        
        
        //initialize table
        for(int i=0;i<jTable1.getRowCount();i++)
        {
        	// The table model is created with no rows, so at this point this loop body runs zero
        	// times.
        	jTable1.setValueAt(new String(""), i,0);
        	jTable1.setValueAt(new String(""), i,1);
        }

        // On the empty table, setWatch finds no row and appends {"", ""}. This starts the rule
        // that the table always keeps at least one row, which removeWatch keeps up as well.
        setWatch("","");
        
        setSize(700,500);
        // setCurrentManager replaces the focus manager for the whole application, not just this
        // dialog. From here on, FocusExtend sees every key event in every window.
        FocusManager.setCurrentManager(new FocusExtend(this));
    }

    /**
     * Creates the widgets, wires each listener to a private handler, and lays out the content
     * pane. The button bar goes north, the split of code tabs over the watch table goes in the
     * center, and the status field goes south.
     */
    private void initComponents() {
        jPopupMenuVariablesWatchList = new javax.swing.JPopupMenu();
        jMenuItemVariablesWatchAdd = new javax.swing.JMenuItem();
        jMenuItemVariablesWatchDelete = new javax.swing.JMenuItem();
        jPanelButtonPanel = new javax.swing.JPanel();
        jButtonOpenFile = new javax.swing.JButton();
        jButtonCloseFile = new javax.swing.JButton();
        jButtonToggleDebug = new javax.swing.JButton();
        jButtonNext = new javax.swing.JButton();
        jButtonContinue = new javax.swing.JButton();
        jPanelTextAreaPanel = new javax.swing.JPanel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanelWatchPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable1 = new javax.swing.JTable();
        jPanelStatus = new javax.swing.JPanel();
        jTextFieldStatus = new javax.swing.JTextField();
        jMenuBar = new javax.swing.JMenuBar();
        jMenuFile = new javax.swing.JMenu();
        jMenuItemOpenFile = new javax.swing.JMenuItem();
        jMenuItemReloadFile = new javax.swing.JMenuItem();
        jMenuItemCloseFile = new javax.swing.JMenuItem();
        jMenuItemCloseAllFiles = new javax.swing.JMenuItem();
        jSeparator3 = new javax.swing.JSeparator();
        jMenuItemExitDebugger = new javax.swing.JMenuItem();
        jMenuEdit = new javax.swing.JMenu();
        jMenuItemAddWatch = new javax.swing.JMenuItem();
        jMenuItemRemoveWatch = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JSeparator();
        jMenuItemGoto = new javax.swing.JMenuItem();
        jMenuItemFind = new javax.swing.JMenuItem();
        jMenuItemFindAgain = new javax.swing.JMenuItem();
        jSeparator4 = new javax.swing.JSeparator();
        jMenuItemRemoveAllBreakPoints1 = new javax.swing.JMenuItem();
        jMenuItemShowNextBreakPoint = new javax.swing.JMenuItem();
        jMenuDebugger = new javax.swing.JMenu();
        jMenuItemStart = new javax.swing.JMenuItem();
        jMenuItemStop = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        jMenuItemNext = new javax.swing.JMenuItem();
        jMenuItemContinue = new javax.swing.JMenuItem();

        jMenuItemVariablesWatchAdd.setText("Add watch");
        jMenuItemVariablesWatchAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemVariablesWatchAddActionPerformed(evt);
            }
        });

        jPopupMenuVariablesWatchList.add(jMenuItemVariablesWatchAdd);

        jMenuItemVariablesWatchDelete.setText("Delete watch");
        jMenuItemVariablesWatchDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemVariablesWatchDeleteActionPerformed(evt);
            }
        });

        jPopupMenuVariablesWatchList.add(jMenuItemVariablesWatchDelete);

        // The dialog is disposed on close. The windowClosed listener below then calls
        // stopDebugging, so closing the window also stops an active session.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("FABSpecs Debugger");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosed(java.awt.event.WindowEvent evt) {
                formWindowClosed(evt);
            }
        });

        jPanelButtonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        jPanelButtonPanel.setBorder(new javax.swing.border.EtchedBorder());
        jButtonOpenFile.setMnemonic('O');
        jButtonOpenFile.setText("Open File");
        jButtonOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenFileActionPerformed(evt);
            }
        });

        jPanelButtonPanel.add(jButtonOpenFile);

        jButtonCloseFile.setText("Close File");
        jButtonCloseFile.setMnemonic('C');
        jButtonCloseFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCloseFileActionPerformed(evt);
            }
        });

        jPanelButtonPanel.add(jButtonCloseFile);

        // No listener is attached to this toggle button here. The Start and Stop menu items and
        // stopDebugging only call doClick on it, and any action is left to listeners added from
        // outside.
        jButtonToggleDebug.setText("Debug Start");
        jButtonToggleDebug.setMnemonic('S');
        jPanelButtonPanel.add(jButtonToggleDebug);

        jButtonNext.setText("Next (F8)");
        jButtonNext.setMnemonic('N');
        // Next and Continue start disabled. The F8 and F5 shortcuts in FocusExtend check these
        // buttons' enabled state before they set userAction.
        jButtonNext.setEnabled(false);
        jPanelButtonPanel.add(jButtonNext);

        jButtonContinue.setText("Continue (F5)");
        jButtonContinue.setMnemonic('C');
        jButtonContinue.setEnabled(false);
        jPanelButtonPanel.add(jButtonContinue);

        getContentPane().add(jPanelButtonPanel, java.awt.BorderLayout.NORTH);

        jPanelTextAreaPanel.setLayout(new java.awt.BorderLayout());

        jPanelTextAreaPanel.setBorder(new javax.swing.border.EtchedBorder());
        // The split is vertical, so the code tabs sit above the watch panel, with the divider 250
        // pixels from the top.
        jSplitPane1.setDividerLocation(250);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane1.setOneTouchExpandable(true);
        jSplitPane1.setLeftComponent(jTabbedPane1);

        jPanelWatchPanel.setLayout(new java.awt.BorderLayout());

        jPanelWatchPanel.setBorder(new javax.swing.border.TitledBorder("Watch"));
        jScrollPane1.setPreferredSize(new java.awt.Dimension(454, 64));
        // Both columns are typed String and neither can be edited. Names and values change only
        // through setWatch, removeWatch and the handlers that call them.
        jTable1.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Variable Name", "Value"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Insert and Delete typed while the table has focus add or remove watches, acting on the
        // key release.
        jTable1.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jTable1KeyReleased(evt);
            }
        });
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(jTable1);

        jPanelWatchPanel.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jSplitPane1.setRightComponent(jPanelWatchPanel);

        jPanelTextAreaPanel.add(jSplitPane1, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanelTextAreaPanel, java.awt.BorderLayout.CENTER);

        jPanelStatus.setLayout(new java.awt.BorderLayout());

        // The status field is both read-only and disabled, so it cannot take focus or input. The
        // black disabled-text color keeps its messages readable.
        jTextFieldStatus.setEditable(false);
        jTextFieldStatus.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.LOWERED));
        jTextFieldStatus.setDisabledTextColor(java.awt.Color.black);
        jTextFieldStatus.setEnabled(false);
        jPanelStatus.add(jTextFieldStatus, java.awt.BorderLayout.CENTER);

        getContentPane().add(jPanelStatus, java.awt.BorderLayout.SOUTH);

        jMenuFile.setMnemonic('F');
        jMenuFile.setText("File");
        jMenuItemOpenFile.setText("Open File...");
        jMenuItemOpenFile.setMnemonic('O');
        jMenuItemOpenFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemOpenFileActionPerformed(evt);
            }
        });

        jMenuFile.add(jMenuItemOpenFile);

        jMenuItemReloadFile.setText("Reload File");
        jMenuItemReloadFile.setMnemonic('R');
        jMenuItemReloadFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemReloadFileActionPerformed(evt);
            }
        });

        jMenuFile.add(jMenuItemReloadFile);

        jMenuItemCloseFile.setText("Close File");
        jMenuItemCloseFile.setMnemonic('C');
        jMenuItemCloseFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCloseFileActionPerformed(evt);
            }
        });

        jMenuFile.add(jMenuItemCloseFile);

        jMenuItemCloseAllFiles.setText("Close All Files");
        jMenuItemCloseAllFiles.setMnemonic('A');
        jMenuItemCloseAllFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemCloseAllFilesActionPerformed(evt);
            }
        });

        jMenuFile.add(jMenuItemCloseAllFiles);

        jMenuFile.add(jSeparator3);

        jMenuItemExitDebugger.setText("Exit Debugger");
        jMenuItemExitDebugger.setMnemonic('X');
        jMenuItemExitDebugger.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemExitDebuggerActionPerformed(evt);
            }
        });

        jMenuFile.add(jMenuItemExitDebugger);

        jMenuBar.add(jMenuFile);

        jMenuEdit.setMnemonic('E');
        jMenuEdit.setText("Edit");
        jMenuItemAddWatch.setMnemonic('W');
        jMenuItemAddWatch.setText("Add Watch                 (Ins)");
        jMenuItemAddWatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemAddWatchActionPerformed(evt);
            }
        });

        jMenuEdit.add(jMenuItemAddWatch);

        jMenuItemRemoveWatch.setText("Remove Watch          (Del)");
        jMenuItemRemoveWatch.setMnemonic('O');
        jMenuItemRemoveWatch.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRemoveWatchActionPerformed(evt);
            }
        });

        jMenuEdit.add(jMenuItemRemoveWatch);

        jMenuEdit.add(jSeparator2);

        jMenuItemGoto.setText("Goto...                   (Ctrl G)");
        jMenuItemGoto.setMnemonic('G');
        jMenuItemGoto.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemGotoActionPerformed(evt);
            }
        });

        jMenuEdit.add(jMenuItemGoto);

        jMenuItemFind.setText("Find...                    (Ctrl F)");
        jMenuItemFind.setMnemonic('F');
        jMenuItemFind.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemFindActionPerformed(evt);
            }
        });

        jMenuEdit.add(jMenuItemFind);

        jMenuItemFindAgain.setText("Find Again              (F3)");
        jMenuItemFindAgain.setMnemonic('A');
        jMenuItemFindAgain.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemFindAgainActionPerformed(evt);
            }
        });

        jMenuEdit.add(jMenuItemFindAgain);

        jMenuEdit.add(jSeparator4);

        jMenuItemRemoveAllBreakPoints1.setText("Remove All Breakpoints");
        jMenuItemRemoveAllBreakPoints1.setMnemonic('R');
        jMenuItemRemoveAllBreakPoints1.setToolTipText("Remove all breakpoints in the selected file.");
        jMenuItemRemoveAllBreakPoints1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemRemoveAllBreakPoints1ActionPerformed(evt);
            }
        });

        jMenuEdit.add(jMenuItemRemoveAllBreakPoints1);

        jMenuItemShowNextBreakPoint.setText("Show Next Breakpoint  (F4)");
        jMenuItemShowNextBreakPoint.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemShowNextBreakPointActionPerformed(evt);
            }
        });

        jMenuEdit.add(jMenuItemShowNextBreakPoint);

        jMenuBar.add(jMenuEdit);

        jMenuDebugger.setText("Debugger");
        jMenuDebugger.setMnemonic('D');
        jMenuItemStart.setText("Start");
        jMenuItemStart.setMnemonic('S');
        jMenuItemStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemStartActionPerformed(evt);
            }
        });

        jMenuDebugger.add(jMenuItemStart);

        jMenuItemStop.setText("Stop");
        jMenuItemStop.setMnemonic('S');
        // Only Start is enabled at first. The Start and Stop handlers swap which of the two is
        // enabled, so the menu follows the debugging state.
        jMenuItemStop.setEnabled(false);
        jMenuItemStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemStopActionPerformed(evt);
            }
        });

        jMenuDebugger.add(jMenuItemStop);

        jMenuDebugger.add(jSeparator1);

        jMenuItemNext.setText("Next");
        jMenuItemNext.setMnemonic('N');
        jMenuItemNext.setEnabled(false);
        jMenuItemNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemNextActionPerformed(evt);
            }
        });

        jMenuDebugger.add(jMenuItemNext);

        jMenuItemContinue.setText("Continue");
        jMenuItemContinue.setMnemonic('C');
        jMenuItemContinue.setEnabled(false);
        jMenuItemContinue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemContinueActionPerformed(evt);
            }
        });

        jMenuDebugger.add(jMenuItemContinue);

        jMenuBar.add(jMenuDebugger);

        setJMenuBar(jMenuBar);

    }

    private void jMenuItemVariablesWatchAddActionPerformed(java.awt.event.ActionEvent evt) {
        addWatch();
    }

    private void jMenuItemVariablesWatchDeleteActionPerformed(java.awt.event.ActionEvent evt) {
       removeSelectedWatch();
    }
                                                             
    /**
     * The modifiers must equal BUTTON3_MASK exactly, so a right click with Shift or Ctrl held does
     * not open the menu. A double click does not open it either.
     */
    final void jTable1MouseClicked(MouseEvent evt)
    {
        /* Show the popup menu if it is the defined trigger */
        if (evt.getModifiers() == InputEvent.BUTTON3_MASK && evt.getClickCount() == 1 )
            jPopupMenuVariablesWatchList.show(evt.getComponent(), evt.getX(), evt.getY());        
    }

    /**
     * Uses the key release rather than the press, matching the release-based shortcuts in
     * FocusExtend. Other keys fall through the switch and are ignored.
     */
    final void jTable1KeyReleased(KeyEvent evt)
    {
        switch(evt.getKeyCode())
        {
            case KeyEvent.VK_INSERT:
                addWatch();
                break;
            case KeyEvent.VK_DELETE:
                removeSelectedWatch();
                break;
        }
    }

    /**
     * The selected component is null when no file is open, and then nothing happens.
     */
    private void jMenuItemShowNextBreakPointActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemShowNextBreakPointActionPerformed
         JPanelDebuggerText p = (JPanelDebuggerText)jTabbedPane1.getSelectedComponent();
         if (p != null)
            p.showNextBreakPoint();
    }//GEN-LAST:event_jMenuItemShowNextBreakPointActionPerformed

    private void jMenuItemRemoveWatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemRemoveWatchActionPerformed
        removeSelectedWatch();
    }//GEN-LAST:event_jMenuItemRemoveWatchActionPerformed

    private void jMenuItemAddWatchActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemAddWatchActionPerformed
        addWatch();
    }//GEN-LAST:event_jMenuItemAddWatchActionPerformed

    /**
     * Stops the session by clicking the toggle button, then enables Start and disables Stop. It
     * does not check the button's label first.
     */
    private void jMenuItemStopActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemStopActionPerformed
        jButtonToggleDebug.doClick();
        jMenuItemStop.setEnabled(false);
        jMenuItemStart.setEnabled(true);
    }//GEN-LAST:event_jMenuItemStopActionPerformed

    /**
     * Starts the session by clicking the same toggle button that Stop uses. The menu state flips
     * without checking whether the click succeeded.
     */
    private void jMenuItemStartActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemStartActionPerformed
        jButtonToggleDebug.doClick();
        jMenuItemStop.setEnabled(true);
        jMenuItemStart.setEnabled(false);
    }//GEN-LAST:event_jMenuItemStartActionPerformed

    private void jMenuItemFindAgainActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemFindAgainActionPerformed
        findAgain();
    }//GEN-LAST:event_jMenuItemFindAgainActionPerformed

    private void jMenuItemFindActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemFindActionPerformed
        find();
    }//GEN-LAST:event_jMenuItemFindActionPerformed

    private void jMenuItemReloadFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemReloadFileActionPerformed
        reloadFile();
    }//GEN-LAST:event_jMenuItemReloadFileActionPerformed

    /**
     * Reached after DISPOSE_ON_CLOSE has disposed the dialog. stopDebugging clicks the toggle
     * button only while a session is active.
     */
    final void formWindowClosed(WindowEvent evt)
    {
        stopDebugging();
    }

    private void jMenuItemGotoActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemGotoActionPerformed
        gotoLine();
    }//GEN-LAST:event_jMenuItemGotoActionPerformed

    private void jMenuItemRemoveAllBreakPoints1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemRemoveAllBreakPoints1ActionPerformed
         JPanelDebuggerText p = (JPanelDebuggerText)jTabbedPane1.getSelectedComponent();
         if (p != null)
            p.removeAllBreakPoints();
    }//GEN-LAST:event_jMenuItemRemoveAllBreakPoints1ActionPerformed

    /**
     * Stops any active session before hiding the dialog. The window is hidden, not disposed, so it
     * can be shown again with its tabs and watches intact.
     */
    private void jMenuItemExitDebuggerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemExitDebuggerActionPerformed
        stopDebugging();
        setVisible(false);
    }//GEN-LAST:event_jMenuItemExitDebuggerActionPerformed

    private void jMenuItemCloseAllFilesActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseAllFilesActionPerformed
        closeAllFiles();
    }//GEN-LAST:event_jMenuItemCloseAllFilesActionPerformed

    private void jMenuItemCloseFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemCloseFileActionPerformed
        closeFile();
    }//GEN-LAST:event_jMenuItemCloseFileActionPerformed

    private void jMenuItemOpenFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemOpenFileActionPerformed
        openFile();
    }//GEN-LAST:event_jMenuItemOpenFileActionPerformed

    /**
     * Only records the request. The actual stepping happens wherever getUserAction is polled.
     */
    private void jMenuItemContinueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemContinueActionPerformed
        userAction = USER_ACTION_CONTINUE;
    }//GEN-LAST:event_jMenuItemContinueActionPerformed

    private void jMenuItemNextActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jMenuItemNextActionPerformed
        userAction = USER_ACTION_NEXT;
    }//GEN-LAST:event_jMenuItemNextActionPerformed

    private void jButtonOpenFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOpenFileActionPerformed
        openFile();
    }//GEN-LAST:event_jButtonOpenFileActionPerformed

    private void jButtonCloseFileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCloseFileActionPerformed
        closeFile();
    }//GEN-LAST:event_jButtonCloseFileActionPerformed
  
    /**
     * Prompts for a watch name, suggesting the text selected in the current code tab. A non-blank
     * answer is stored trimmed with the value <undefined>, and userAction is set to UPDATE_WATCH.
     */
    private void addWatch()
    {
    	String initVal = "";
         JPanelDebuggerText p = (JPanelDebuggerText)jTabbedPane1.getSelectedComponent();
         if (p != null)
	        initVal = p.jTextArea1.getSelectedText();
    	// showInputDialog returns null when the dialog is cancelled. initVal may also be null when
    	// nothing is selected.
    	String varname = JOptionPane.showInputDialog(this, "Enter a variable to watch:", initVal);

        // Cancel and whitespace-only input are both rejected. For example, "  x  " is trimmed and
        // stored as the watch x.
        if (varname!=null && varname.trim().compareTo("")!=0)
        {
        	setWatch(varname.trim(),"<undefined>");
    		// This overwrites any pending NEXT or CONTINUE, so a watch added while stepping
    		// replaces that step request.
    		userAction = USER_ACTION_UPDATE_WATCH;
        }    	
    }
    
    /**
     * Removes every selected row, working from the highest index down.
     */
    private void removeSelectedWatch()
    {
        int[] rows = jTable1.getSelectedRows();
        if (rows.length>0)
        {
          // JTable returns the selected rows in ascending order, so this walk runs from the end.
          // Removing a lower row first would shift the later indices. For example, selected rows
          // {1, 3} are removed as 3 and then 1, so the right two rows go.
          for (int i=0;i<rows.length;i++)  
            removeWatch(rows[rows.length-i-1]);
        }        
    }
    
    /**
     * Returns column 0 in row order. The empty placeholder row is included as an empty string, so
     * callers must skip blank names.
     */
    public String[] getWatchNames()
    {
    	String strList[] = new String[jTable1.getRowCount()];
    	for (int i=0; i<jTable1.getRowCount(); i++)
    	{
    		strList[i] = (String)jTable1.getValueAt(i, 0);
    	}
    	
    	return strList;
    }
    
    
    /**
     * Reopens files from newline-separated lists. Line i of breakpoints belongs to line i of
     * files.
     */
    public void setFiles(String files, String breakpoints)
    {   	
    	// String.split drops trailing empty strings, so a final newline adds no extra entry.
    	String strList[] = files.split("\n");

    	String bpList[] = breakpoints.split("\n");
    	
    	for (int i=0; i<strList.length; i++)
    	{
    		if (strList[i].trim().compareTo("")!=0)
    		{
    			// Blank file lines are skipped, but the index i still advances. This keeps each
    			// file aligned with its own breakpoint line. A file that is already open gets its
    			// existing panel back from addPanel.
    			JPanelDebuggerText p = addPanel(strList[i]);
                if (p!=null)
                  p.setBreakPoints(bpList[i]);
    		}

    	}
    }
    
    /**
     * Adds each non-blank line as a watch with the value <undefined>. The name is stored
     * untrimmed, and setWatch merges it with any existing row of the same name.
     */
    public void setWatches(String watches)
    {
    	String strList[] = watches.split("\n");
    	for (int i=0; i<strList.length; i++)
    	{
    		if (strList[i].trim().compareTo("")!=0)
    			setWatch(strList[i],"<undefined>");
    	}
    	
    }
    

    /**
     * Writes one line per tab in tab order, each made of a tab character, the panel's file name
     * and a newline. An empty tab set gives the empty string.
     */
    public String getFiles()
    {
    	String strList = "";
        int count = jTabbedPane1.getTabCount();

        for (int i=0;i<count;i++)
        {
            JPanelDebuggerText p = (JPanelDebuggerText)jTabbedPane1.getComponentAt(i);
            strList += "\t" + p.fileName + "\n";
        }
    	
    	return strList;
    }

    /**
     * Writes one line per tab, in the same order as getFiles. Each line is a tab followed by the
     * panel's breakpoints joined by commas. For example, breakpoints [3, 10] give "\t3,10\n".
     */
    public String getBreakPoints()
    {
    	String strList = "";
        int count = jTabbedPane1.getTabCount();

        for (int i=0;i<count;i++)
        {
            JPanelDebuggerText p = (JPanelDebuggerText)jTabbedPane1.getComponentAt(i);
            // A panel without breakpoints still writes a line, "\t,\n", so the lines stay aligned
            // with getFiles.
            if (p.breakPoints.size()==0)
            	strList += "\t,";
            else
            for (int bp=0;bp<p.breakPoints.size();bp++)
            {
            	// The leading tab goes only before the first breakpoint. Commas go between
            	// breakpoints, with none after the last.
            	if (bp==0)
            		strList += "\t" + p.breakPoints.get(bp);
            	else
            		strList += p.breakPoints.get(bp);
            
            	if (bp<p.breakPoints.size()-1)
            		strList += ",";
            }
            
            strList += "\n";
        }
    	
    	return strList;
    }
    
    /**
     * Updates or places a watch. The scan stops at the first row that either already has this
     * name, whose value is then replaced, or has an empty name, which is then filled. If neither
     * is found, a new row is appended.
     */
    public void setWatch(String name, String value)
    {
    	boolean found = false;
    	int i;
    	
    	// Because a blank row can come first, a name that also exists further down is written into
    	// the blank row. The later row stays as well, so the name appears twice.
    	for (i=0; i<jTable1.getRowCount(); i++)
    	{
    		if (((String)jTable1.getValueAt(i,0)).equals(name))
    		{
    			jTable1.setValueAt(value, i,1);
    			found = true;
    		}
    		else
    			if (((String)jTable1.getValueAt(i,0)).equals(""))
    			{
    				jTable1.setValueAt(name, i,0);
    				jTable1.setValueAt(value, i,1);
    				found = true;
    			}
    		
    		if (found)
    		   break;
    	}
    	
    	if (!found)
    	{
            // The cast holds because initComponents gives the table a DefaultTableModel subclass.
            DefaultTableModel dataModel = (DefaultTableModel)jTable1.getModel();
            dataModel.addRow (new String[] {name, value});
            dataModel.fireTableRowsInserted(dataModel.getRowCount(), dataModel.getRowCount());
        }
    	
    }
    
    /**
     * Indices outside the table's rows are ignored. If the table ends up with no rows, the
     * placeholder row is added back.
     */
    public void removeWatch(int index)
    {
        if (index>=0 && index<jTable1.getRowCount())
        {
            DefaultTableModel dataModel = (DefaultTableModel)jTable1.getModel();
            dataModel.removeRow (index);
            dataModel.fireTableRowsDeleted(index, index);
        }
        
        // This runs even when the index was invalid, so any path that empties the table gets its
        // blank row back.
        if (jTable1.getRowCount()==0)
            setWatch("","");
            
    }

       
    /**
     * The right-click menu of the watch table, holding the Add watch and Delete watch items.
     */
    public static javax.swing.JPopupMenu jPopupMenuVariablesWatchList;

    /**
     * Drops every tab without prompting. Breakpoints kept in the panels are lost with them.
     */
    void closeAllFiles()
    {
        //remove all tabs
        jTabbedPane1.removeAll();
    }
    
    /**
     * An index of -1 means there are no tabs, and then nothing is removed.
     */
    void closeFile()
    {
        //remove the selected file from the display
        //don't ask permission, and don't save
        int idx = jTabbedPane1.getSelectedIndex();
        if (idx>=0)
        {
          jTabbedPane1.remove(idx);
        }
    }
    
    /**
     * The directory the file chooser opens in. It is computed once, on the first openFile while it
     * is null or empty, and then reused. It can be preset from outside because the field is
     * public.
     */
    public static String pydir;

    /**
     * Opens the file chooser filtered to .py files with multiple selection allowed, and adds a tab
     * for each selected file that passes the checks.
     */
    void openFile()
    {
        if (JDialogDebugger.pydir==null || JDialogDebugger.pydir.length()==0)
        {
            // Uses the host's Python interpreter to take the directory of
            // config.fabspecsProject.configFile. The result goes into a temporary variable, which
            // is read back below and then deleted.
            HostSim.getInstance().jPythonInterpreter.exec("import os;\nimport config;\ntmp_pydir=os.path.dirname(config.fabspecsProject.configFile);\n");
            JDialogDebugger.pydir=HostSim.jPythonInterpreter.eval("tmp_pydir").toString();
            HostSim.getInstance().jPythonInterpreter.exec("del tmp_pydir;\n");
        }

        JFileChooser fc;
        try
        {
            // Any failure while resolving the directory, such as an IOException from
            // getCanonicalFile, makes openFile return without showing a chooser or a message.
            fc = new JFileChooser(new File(JDialogDebugger.pydir).getCanonicalFile());
        }
        catch(Exception e)
        {
            //ignore
            return;
        }
        ExtensionFileFilter fileFilter = new ExtensionFileFilter("Python files (*.py)", new String[]{"py"});
        fc.addChoosableFileFilter(fileFilter);
        fc.setFileFilter(fileFilter);
        fc.setMultiSelectionEnabled(true);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int status=fc.showOpenDialog(this);
        File selected[]=fc.getSelectedFiles();
        // Focus goes back to the code area whether the user approved or cancelled the chooser.
        jPanelTextAreaPanel.requestFocus();

        if (status==JFileChooser.APPROVE_OPTION)
        {
            int i;
            for(i=0; i<selected.length; ++i)
            {
                // Each failing file writes its reason to the status field, so after a batch only
                // the last failure is shown. Files that pass are still opened.
                if (!selected[i].exists())
                    jTextFieldStatus.setText("File not found:"+selected[i].getPath());
                else if (!selected[i].isFile())
                    jTextFieldStatus.setText("Not a regular file:"+selected[i].getPath());
                else if(!selected[i].canRead())
                    jTextFieldStatus.setText("Can't read file:"+selected[i].getPath());
                else
                    addPanel(selected[i].getPath());
            }
        }
    }
    
    /**
     * Delegates to the selected panel. Nothing happens when no tab is open.
     */
    void reloadFile()
    {
        JPanelDebuggerText p = (JPanelDebuggerText)jTabbedPane1.getSelectedComponent();
        if (p != null)
           p.reloadFile();
        
    }
    
    /**
     * Returns the panel for fileName, creating a tab if needed. A tab whose stored fileName equals
     * the argument exactly is selected and reused, so the same path opened twice gives one tab.
     */
    public JPanelDebuggerText addPanel(String fileName)
    {
        //if tab with same name exists, switch to this window
        int count = jTabbedPane1.getComponentCount();
        for (int i=0;i<count;i++)
        {
            JPanelDebuggerText p = (JPanelDebuggerText)jTabbedPane1.getComponentAt(i);
            if (p.fileName.compareTo(fileName)==0)
            {
                jTabbedPane1.setSelectedIndex(i);
                return p;                
            }
        }
            
        JPanelDebuggerText p = new JPanelDebuggerText();
        p.setFile(fileName);

        File f = new File(fileName);
        // The tab caption is only the last part of the path. The full path goes into the tooltip,
        // so tabs for equal names in different folders can still be told apart.
        String tabCaption = f.getName();

        jTabbedPane1.addTab(tabCaption, p);
        jTabbedPane1.setSelectedComponent(p);
        // Right after setSelectedComponent, the selected index is the new tab's index, so the
        // tooltip lands on the new tab.
        jTabbedPane1.setToolTipTextAt(jTabbedPane1.getSelectedIndex(), fileName);
        return p;
    }
    
    /**
     * Shows where execution stopped. The file is matched against open tabs by canonical path, and
     * is opened if no tab matches. The panel then marks the line.
     */
    public void setStopAtLine(String fileName, int lineno)
    {
        boolean tab_found=false;
        int count = jTabbedPane1.getComponentCount();
        JPanelDebuggerText p=null;
        String cfn;
        try
        {
            // If canonicalization fails, the raw name is compared instead. The tab scan compares
            // cfn, but addPanel receives the original fileName.
            cfn=new File(fileName).getCanonicalPath();
        }
        catch(IOException e){cfn=fileName;}
        
        for (int i=0;i<count;i++)
        {
            p = (JPanelDebuggerText)jTabbedPane1.getComponentAt(i);
            if (p.fileName.compareTo(cfn)==0)
            {
                tab_found=true;
                jTabbedPane1.setSelectedIndex(i);
                break;
            }
        }        

        // Without a match, p would be the last tab scanned, or null, so it must be replaced by the
        // panel addPanel returns.
        if (!tab_found)
            p=addPanel(fileName);
        
        try
        {
            // A BadLocationException from the panel, which can come from a line number outside the
            // text, is printed and otherwise ignored.
            p.setStopAtLine(lineno);
        }
        catch(BadLocationException e){e.printStackTrace();};
    }
    
    public void setStatus(String statStr)
    {
        jTextFieldStatus.setText(statStr);
    }
    
    /**
     * Read by whatever drives the stepping. The value stays in place until it is replaced through
     * setUserAction or by one of the handlers.
     */
    public int getUserAction()
    {
        return userAction;
    }
    
    public void setUserAction(int userAction)
    {
        this.userAction=userAction;
    }
    
    /**
     * Scans every tab whose stored fileName equals the canonical form of fileName, and reports
     * whether any of them lists lineno. Entries in breakPoints are cast to Integer.
     */
    public boolean isBreakpoint(String fileName, int lineno)
    {
        int count = jTabbedPane1.getTabCount();
        boolean bp_found=false;
       
        for (int i=0;i<count;i++)
        {
            JPanelDebuggerText p = (JPanelDebuggerText)jTabbedPane1.getComponentAt(i);
            String cfn;
            // The canonical path is recomputed for each tab, with the raw name as the fallback
            // when it fails.
            try
            {
                cfn=new File(fileName).getCanonicalPath();
            }
            catch(IOException e){
              cfn=fileName;
            }

            if (p.fileName.compareTo(cfn)==0)
            {
                for (int bpCount=0;bpCount<p.breakPoints.size();bpCount++)
                    if (((Integer)p.breakPoints.get(bpCount)).intValue()==lineno)
                    {
                        bp_found=true;
                        break;
                    }
            }
        }
        return bp_found;
    }

    /**
     * Prompts for a line number and moves the selected tab to it.
     */
    public void gotoLine()
    {
        //ask for a line number
        String rawLineNo = JOptionPane.showInputDialog(this, "Enter a line number:","Goto Line", JOptionPane.QUESTION_MESSAGE);
        int lineNo;
        
        try
        {
          // Cancelling gives a null string. Integer.parseInt(null) throws NumberFormatException,
          // which is mapped to -1 and ignored, as is any non-number or a value of 0 or less.
          lineNo = Integer.parseInt(rawLineNo);
        }
        catch(NumberFormatException e)
        {
          lineNo=-1;    
        }
        
        if (lineNo>0)
        {
            JPanelDebuggerText pt = (JPanelDebuggerText)jTabbedPane1.getSelectedComponent();
            if (pt!=null)
            {
                pt.gotoLine(lineNo);
                pt.repaint();  
            }
        }
        
    }

    /**
     * Asks for search text, with the selected code text suggested, and searches the selected tab.
     * If no tab is open, no prompt is shown.
     */
    public void find()
    {
        //ask for a search string
        JPanelDebuggerText pt = (JPanelDebuggerText)jTabbedPane1.getSelectedComponent();
        if (pt==null)
            return;

        String searchStr = JOptionPane.showInputDialog(this, "Enter a search string:", pt.jTextArea1.getSelectedText());
        
        // An empty or cancelled search leaves lastSearchStr as it was, so F3 keeps repeating the
        // previous search.
        if (searchStr!=null && searchStr.compareTo("")!=0)
        {
            lastSearchStr = searchStr;
            if (pt!=null)
            {
                pt.find(searchStr);
                pt.repaint();  
            }
        }    
    }
    
    /**
     * Repeats the search on whichever tab is now selected, which may differ from the tab where
     * Find was used.
     */
    public void findAgain()
    {
        //search again for the last search string
        JPanelDebuggerText pt = (JPanelDebuggerText)jTabbedPane1.getSelectedComponent();
        if (pt!=null)
        {
            pt.findAgain(lastSearchStr);
            pt.repaint();  
        }
    }

    
    /**
     * Builds a two-line Python snippet that imports logtool and either closes or opens its log
     * file, chosen by the text of HostSim.LoggingStatus. The snippet is run through HostSim.exec.
     */
    public void logAction()
    {
        String cStr = "import logtool\n";

        if (HostSim.LoggingStatus.getText() == "Logging.")
            cStr = (cStr + "logtool.__close_logfile()\n");
        else
            cStr = (cStr + "logtool.__open_logfile()\n");

        HostSim.exec(cStr);
    }

    /**
     * Comparing the label makes this safe to call whether or not a session is running. It clicks
     * only when the toggle button reads Debug Stop.
     */
    public void stopDebugging()
    {
        //simulate pressing the stop button            
        if (jButtonToggleDebug.getText().compareTo("Debug Stop")==0)
          jButtonToggleDebug.doClick();
    }    
    
    /**
     * The application-wide focus manager installed by the constructor. It runs the debugger
     * shortcuts when the focused window's class name has the given Jython proxy prefix. It also
     * runs Ctrl-L in any other window, and passes all other key events to the default handling.
     */
    static class FocusExtend extends javax.swing.FocusManager
    {
         /**
          * Find, goto, reload, logging and step actions go through this dialog. The tab switching
          * and F4 use the static jTabbedPane1 instead.
          */
         private final JDialogDebugger dialog;
        FocusExtend(JDialogDebugger dialog)
        {
         super();
        this.dialog = dialog;
        }
        
        /**
         * The modifier checks here compare against CTRL_MASK exactly, so a combination such as
         * Ctrl-Shift-F does not match.
         */
        public void processKeyEvent(Component focusedComponent, KeyEvent e) 
        {    
    		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
    		
    		// Compares the printed class name, "class " followed by the fully qualified name,
    		// against a prefix. Only windows whose Jython proxy class name starts with it get the
    		// shortcut set below.
    		if (w.getClass().toString().startsWith("class org.python.proxies.fabdbg"))
    		{
    			// handle:
    			//- ctrl-tab: cycle code windows
    			//- ctrl-f: find
    			//- ctrl-l: logging start/stop
    			//- ctrl-r: reload file
    			//- ctrl-g: goto
    			//- f3: find again
    			//- f4: show next breakpoint
    			//- f5: continue
    			//- f8: next

                // The shortcuts below act on the release. Presses go on to the default handling, so
                // Tab moves the focus; Ctrl-Tab's press is kept back, as its release shows the next file.
                if (e.getID() != KeyEvent.KEY_RELEASED) 
                {
                    // A press is passed on unless it is exactly Ctrl-Tab. That press is dropped,
                    // so the default Ctrl-Tab focus traversal does not run before the release
                    // switches tabs.
                    if (e.getKeyCode() != KeyEvent.VK_TAB || e.getModifiers() != KeyEvent.CTRL_MASK)
                        super.processKeyEvent(focusedComponent, e);
                    return;
                }

                // Releases with Ctrl, or with other modifiers, that are not handled below fall
                // through to the Ctrl-L check and then to the default handling.
                if (e.getModifiers() == KeyEvent.CTRL_MASK)
    			{
                    if (e.getKeyCode() == KeyEvent.VK_TAB)
                    {
               		    // Moves to the next tab. With no tabs, getSelectedIndex returns -1; since
               		    // -1 < -1 is false and tabCount is 0, neither branch runs.
               		    int tabCount = jTabbedPane1.getTabCount();
           		        int i = jTabbedPane1.getSelectedIndex();

           			    // Wraps from the last tab back to the first; with no file open nothing moves.
           			    if (i<tabCount-1)
               			    jTabbedPane1.setSelectedIndex(i+1);
           			    else if (tabCount>0)
           				    jTabbedPane1.setSelectedIndex(0);
           			    
           			    e.consume();

                        return;
                    }
        			
            		// On a release, find opens a modal input dialog. Because the press has already
            		// gone through, any default handling of Ctrl-F has run first.
            		if (e.getKeyCode() == KeyEvent.VK_F)
            		{
            		    //find
            			dialog.find();
            			e.consume();

            			return;
            		}

            		if (e.getKeyCode() == KeyEvent.VK_G)
            		{
            		    //goto line
            			dialog.gotoLine();
            			e.consume();

            			return;
            		}
            		
                    if (e.getKeyCode() == KeyEvent.VK_R)
                    {
                        //reload file
                        dialog.reloadFile();
                        e.consume();

                        return;
                    }

            		if (e.getKeyCode() == KeyEvent.VK_L)
            		{
            		    //logging
            			dialog.logAction();
            			e.consume();

            			return;
            		}                    
    			}
        		else
        		{		
                	// F8 and F5 are consumed even when their button is disabled, so the key never
                	// reaches the focused component.
                	if (e.getKeyCode() == KeyEvent.VK_F8)
                	{
                		// The button's enabled state stands in for whether the debugger is paused.
                		// When it is disabled, the key does nothing.
                		if (JDialogDebugger.jButtonNext.isEnabled())
    	                    dialog.userAction = USER_ACTION_NEXT;
                			
                        e.consume();

                        return;
                	}
    				
                	if (e.getKeyCode() == KeyEvent.VK_F5)
                	{
                		if (JDialogDebugger.jButtonContinue.isEnabled())
    	                    dialog.userAction = USER_ACTION_CONTINUE;
                			
                        e.consume();

                        return;
                	}

            		if (e.getKeyCode() == KeyEvent.VK_F3)
            		{
            		    //find again
                		dialog.findAgain();
            			e.consume();

            			return;
            		}

        			if (e.getKeyCode() == KeyEvent.VK_F4)
        			{
        			    //goto breakpoint
                        JPanelDebuggerText p = (JPanelDebuggerText)JDialogDebugger.jTabbedPane1.getSelectedComponent();
                        if (p != null)
                           p.showNextBreakPoint();
        			    e.consume();

        			    return;
        			}				
        		}
    		}

    		// Ctrl-L is handled on KEY_PRESSED in every other window; a window with the matching
    		// prefix returned above on the press and runs logAction on the release instead.
    		if (e.getKeyCode() == KeyEvent.VK_L && e.getID() == KeyEvent.KEY_PRESSED)
    		{
                // Reached only for a Ctrl-L press. In a matching window the press already returned
                // earlier, so logAction runs once per key stroke in either kind of window.
                if (e.getModifiers() == KeyEvent.CTRL_MASK)
    		    {
                    //logging
                    dialog.logAction();
                    e.consume();

                    return;
                }
    		}

            // Hands every event not consumed above to the default focus manager, which delivers it
            // to the focused component.
            super.processKeyEvent(focusedComponent, e);
        }
    }
        
    /**
     * A chooser filter that accepts directories, so the user can navigate, and files whose name
     * ends in a dot followed by one of the extensions, ignoring case.
     */
    private static class ExtensionFileFilter extends javax.swing.filechooser.FileFilter
    {
        String description;
        String extensions[];
        
        public ExtensionFileFilter(String description, String extension)
        {
            this(description, new String[] {
                extension
            });
        }
        
        public ExtensionFileFilter(String description, String exts[])
        {
            // Without a description, one is built from the first extension and the count. For
            // example, {"py"} becomes "py{1}".
            if(description == null)
                this.description = exts[0] + "{" + exts.length + "}";
            else
                this.description = description;
            // The array is copied before being lowercased, so the caller's array is left
            // unchanged. The matching in accept relies on the lowercase form.
            extensions = exts.clone();
            toLower(extensions);
        }
 
        private void toLower(String values[])
        {
            for(int i = 0; i < values.length; i++)
                values[i] = values[i].toLowerCase();
        }
        
        public String getDescription()
        {
            return description;
        }
        
        /**
         * The whole absolute path is lowercased, so an upper-case suffix such as ".PY" matches.
         */
        public boolean accept(File file)
        {
            if(file.isDirectory())
                return true;
            String path = file.getAbsolutePath().toLowerCase();
            for(int i = 0; i < extensions.length; i++)
            {
                String ext = extensions[i];
                // The character before the extension must be a dot. For example, /a/b.py is
                // accepted, while /a/happy, which also ends in "py", is rejected because the
                // character before is 'p'.
                if(path.endsWith(ext) && path.charAt(path.length() - ext.length() - 1) == '.')
                    return true;
            }
            
            return false;
        }
        
    }
    
}
