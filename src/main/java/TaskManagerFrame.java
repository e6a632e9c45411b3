/*
 * Builds an internal frame with two lists: on the left, the callables defined in an embedded
 * Python interpreter, and on the right, Thread objects the user can act on. Mouse presses reach
 * the frame through the two listener classes. Popup menu items and buttons call private handlers
 * that delegate to public methods. Those methods either build Python source strings from the
 * selected function name and hand them to HostSim.jPythonInterpreter, or start a thread through
 * HostSim.execThread. Every component is a static field, so Python code can reach the function
 * list by name, and the most recently constructed frame replaces them all.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TaskManagerFrame extends FABSpecsInternalFrame {

    
	/**
	 * Passes the title and the Ctrl+T key combination to the base frame before any component is
	 * built.
	 */
	public TaskManagerFrame() {
		super("Task Manager", KeyEvent.VK_T, InputEvent.CTRL_MASK);
		initComponents();
	}

	/**
	 * Components are static, so they are shared by every instance and reassigned each time
	 * initComponents runs; updateGlobalFunctions relies on this when its Python code writes into
	 * jListTaskManagerFunctions.
	 */
	public static javax.swing.JButton jButtonTaskManagerCenterSlider;
	public static javax.swing.JMenuItem jMenuItemGlobalFunctionEditFunction;
	public static javax.swing.JList jListTaskManagerRunningThreads;
	public static javax.swing.JList jListTaskManagerFunctions;
	public static javax.swing.JPopupMenu jPopupMenuGlobalFunctions;
	public static javax.swing.JMenuItem jMenuItemGobalFunctionsRun;
	public static javax.swing.JScrollPane jScrollPaneRight;
	public static javax.swing.JMenuItem jMenuItemGlobalFunctionsRemove;
	public static javax.swing.JPanel jPanelTaskManagerButtons;
	public static javax.swing.JScrollPane jScrollPaneLeft;
	public static javax.swing.JMenuItem jMenuItemGlobalFunctionsShowInfo;
	public static javax.swing.JPanel jPanelTaskManagerMainPanel;
	public static javax.swing.JPanel jPanel2;
	public static javax.swing.JSplitPane jSplitPaneTaskManagerTasks;
	public static javax.swing.JPanel jPanel1;
	public static javax.swing.JButton jButtonTaskManagerRefresh;
	public static javax.swing.JSeparator jSeparatorGlobalFunctionsSeparator1;
    
	/**
	 * Creates every component first, then wires the popup menu, the split pane holding the two
	 * lists, and the button bar; listeners only call back into this frame, so nothing runs until
	 * the user acts.
	 */
	private void initComponents() {
        jPopupMenuGlobalFunctions = new javax.swing.JPopupMenu();
        jMenuItemGobalFunctionsRun = new javax.swing.JMenuItem();
        jMenuItemGlobalFunctionsShowInfo = new javax.swing.JMenuItem();
        jMenuItemGlobalFunctionEditFunction = new javax.swing.JMenuItem();
        jSeparatorGlobalFunctionsSeparator1 = new javax.swing.JSeparator();
        jMenuItemGlobalFunctionsRemove = new javax.swing.JMenuItem();
        jPanelTaskManagerMainPanel = new javax.swing.JPanel();
        jSplitPaneTaskManagerTasks = new javax.swing.JSplitPane();
        jPanel1 = new javax.swing.JPanel();
        jScrollPaneLeft = new javax.swing.JScrollPane();
        jListTaskManagerFunctions = new javax.swing.JList<>();
        jPanel2 = new javax.swing.JPanel();
        jScrollPaneRight = new javax.swing.JScrollPane();
        jListTaskManagerRunningThreads = new javax.swing.JList<>();
        jPanelTaskManagerButtons = new javax.swing.JPanel();
        jButtonTaskManagerCenterSlider = new javax.swing.JButton();
        jButtonTaskManagerRefresh = new javax.swing.JButton();

        // The popup holds Run, Show Info and Edit, a separator, then Remove; each item's listener
        // calls a private handler that calls the matching public method further down.
        jMenuItemGobalFunctionsRun.setText("Run");
        jMenuItemGobalFunctionsRun.addActionListener(
  			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jMenuItemGobalFunctionsRunActionPerformed(e);
				}
			});
		
        jPopupMenuGlobalFunctions.add(jMenuItemGobalFunctionsRun);
        
        jMenuItemGlobalFunctionsShowInfo.setText("Show Info");
        jMenuItemGlobalFunctionsShowInfo.addActionListener(
  			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jMenuItemGlobalFunctionsShowInfoActionPerformed(e);
				}
			});
		
        jPopupMenuGlobalFunctions.add(jMenuItemGlobalFunctionsShowInfo);

        jMenuItemGlobalFunctionEditFunction.setText("Edit Function definition");
        jMenuItemGlobalFunctionEditFunction.addActionListener(
  			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jMenuItemGlobalFunctionEditFunctionActionPerformed(e);
				}
			});
		
        jPopupMenuGlobalFunctions.add(jMenuItemGlobalFunctionEditFunction);
        jPopupMenuGlobalFunctions.add(jSeparatorGlobalFunctionsSeparator1);

        jMenuItemGlobalFunctionsRemove.setText("Remove Function");
        jMenuItemGlobalFunctionsRemove.addActionListener(
  			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jMenuItemGlobalFunctionsRemoveActionPerformed(e);
				}
			});
		
        jPopupMenuGlobalFunctions.add(jMenuItemGlobalFunctionsRemove);
        this.setMaximizable(true);
        this.setTitle("Task Manager");
        this.setIconifiable(true);
        this.setResizable(true);

        jPanelTaskManagerMainPanel.setLayout(new BorderLayout());

        jPanelTaskManagerMainPanel.setBorder(new EtchedBorder());
        // Seeds the split pane's remembered previous divider position with 50 before the user has
        // moved the divider.
        jSplitPaneTaskManagerTasks.setLastDividerLocation(50);
        jSplitPaneTaskManagerTasks.setOneTouchExpandable(true);
        jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.X_AXIS));

        jPanel1.setBorder(new TitledBorder("Global Functions"));
        // Both lists use a monospaced font, so function names and thread text line up character
        // for character.
        jListTaskManagerFunctions.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
        // Presses on this list go through FunctionListMouseListener to
        // jListTaskManagerFunctionsMousePressed.
        jListTaskManagerFunctions.addMouseListener(new FunctionListMouseListener(this));
        jScrollPaneLeft.setViewportView(jListTaskManagerFunctions);

        jPanel1.add(jScrollPaneLeft);

        jSplitPaneTaskManagerTasks.setLeftComponent(jPanel1);

        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.X_AXIS));

        jPanel2.setBorder(new javax.swing.border.TitledBorder("Active Tasks"));
        jListTaskManagerRunningThreads.setFont(new java.awt.Font("Courier New", Font.PLAIN, 12));
        // Presses here reach jListTaskManagerRunningThreadsMousePressed through
        // RunningThreadsMouseListener.
        jListTaskManagerRunningThreads.addMouseListener(new RunningThreadsMouseListener(this));
        jScrollPaneRight.setViewportView(jListTaskManagerRunningThreads);

        jPanel2.add(jScrollPaneRight);

        jSplitPaneTaskManagerTasks.setRightComponent(jPanel2);

        jPanelTaskManagerMainPanel.add(jSplitPaneTaskManagerTasks, BorderLayout.CENTER);

        // The lists sit in the centre and the button bar at the south, so resizing the frame gives
        // the extra space to the lists.
        getContentPane().add(jPanelTaskManagerMainPanel, BorderLayout.CENTER);

        jPanelTaskManagerButtons.setBorder(new EtchedBorder());
        jButtonTaskManagerCenterSlider.setToolTipText("Center the slider");
        jButtonTaskManagerCenterSlider.setMnemonic('C');
        jButtonTaskManagerCenterSlider.setText("Center");
        jButtonTaskManagerCenterSlider.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        jButtonTaskManagerCenterSliderActionPerformed(evt);
                    } });

        jPanelTaskManagerButtons.add(jButtonTaskManagerCenterSlider);

        jButtonTaskManagerRefresh.setMnemonic('R');
        jButtonTaskManagerRefresh.setText("Refresh");
        jButtonTaskManagerRefresh.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        jButtonTaskManagerRefreshActionPerformed(evt);
                    } });

        jPanelTaskManagerButtons.add(jButtonTaskManagerRefresh);

        getContentPane().add(jPanelTaskManagerButtons, BorderLayout.SOUTH);

	}
    
	private void jMenuItemGlobalFunctionEditFunctionActionPerformed(ActionEvent evt) {
		// GEN-FIRST:event_jMenuItemGlobalFunctionEditFunctionActionPerformed
		editGlobalFunctionFromPopup();
	} // GEN-LAST:event_jMenuItemGlobalFunctionEditFunctionActionPerformed
    
	private void jMenuItemGlobalFunctionsRemoveActionPerformed(ActionEvent evt) {
		// GEN-FIRST:event_jMenuItemGlobalFunctionsRemoveActionPerformed
		removeGlobalFunctionFromPopup();
	} // GEN-LAST:event_jMenuItemGlobalFunctionsRemoveActionPerformed
    
	private void jMenuItemGlobalFunctionsShowInfoActionPerformed(ActionEvent evt) {
		// GEN-FIRST:event_jMenuItemGlobalFunctionsShowInfoActionPerformed
		showGlobalFunctionFromPopup();
	} // GEN-LAST:event_jMenuItemGlobalFunctionsShowInfoActionPerformed
    
	private void jMenuItemGobalFunctionsRunActionPerformed(ActionEvent evt) {
		// GEN-FIRST:event_jMenuItemGobalFunctionsRunActionPerformed
		runGlobalFunctionFromPopup();
	} // GEN-LAST:event_jMenuItemGobalFunctionsRunActionPerformed
    
	final void jListTaskManagerRunningThreadsMousePressed(MouseEvent evt) {
		// GEN-FIRST:event_jListTaskManagerRunningThreadsMousePressed
		if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
			// mousePressed fires on every press with a rising click count, so this branch runs on
			// the second press of a double click, after the first press has selected the row.
			if (evt.getClickCount() == 2) {
				// Items in this list are cast to Thread; when no row is selected nothing happens
				// and nothing is logged.
				Thread targetThread = (Thread) jListTaskManagerRunningThreads.getSelectedValue();
				if (targetThread != null) {
					// interrupt only sets the thread's interrupt flag and wakes it from sleep or
					// wait, so the task stops only if its own code reacts; the log line is written
					// regardless.
					targetThread.interrupt();
					HostSim.jPythonInterpreter.exec("import logtool;logtool.logn(\"" +
													"User interrupt.\");");
				}
			}
		}
	} // GEN-LAST:event_jListTaskManagerRunningThreadsMousePressed
    
	private void jButtonTaskManagerCenterSliderActionPerformed(ActionEvent evt) {
		// GEN-FIRST:event_jButtonTaskManagerCenterSliderActionPerformed
		jSplitPaneTaskManagerTasks.setDividerLocation(
				jSplitPaneTaskManagerTasks.getMaximumDividerLocation() / 2);
	} // GEN-LAST:event_jButtonTaskManagerCenterSliderActionPerformed
    
	private void jButtonTaskManagerRefreshActionPerformed(ActionEvent evt) {
		// GEN-FIRST:event_jButtonTaskManagerRefreshActionPerformed
		updateGlobalFunctions();
	} // GEN-LAST:event_jButtonTaskManagerRefreshActionPerformed
    
	final void jListTaskManagerFunctionsMousePressed(MouseEvent evt) {
		// GEN-FIRST:event_jListTaskManagerFunctionsMousePressed
		if (evt.getModifiers() == InputEvent.BUTTON1_MASK) {
			if (evt.getClickCount() == 2) {
				// The selected name becomes a call with no arguments, e.g. foo becomes foo(), and
				// is handed with the bare name to HostSim.execThread.
				String targetFunction = (String) jListTaskManagerFunctions.getSelectedValue();
				HostSim.execThread(targetFunction + "()", targetFunction);
			}
		}
		else if (evt.getModifiers() == InputEvent.BUTTON3_MASK) {
			// A single plain right press opens the popup at the pointer; this code leaves the
			// selection as it is, so the popup actions use whichever row is currently selected.
			if (evt.getClickCount() == 1) {
				jPopupMenuGlobalFunctions.show(evt.getComponent(), evt.getX(), evt.getY());
			}
		}
	} // GEN-LAST:event_jListTaskManagerFunctionsMousePressed
    
    /**
     * Rebuilds the function list by running a Python script that filters the interpreter's
     * top-level names and writes the sorted result straight into the Swing list; exec runs
     * synchronously, so the list is updated when this returns.
     */
    public void updateGlobalFunctions(){
		// Collect the public, non-class callables of the interpreter that are not part of fabspecs
		String cmd = "";
		cmd += "globalFunctionList = []\n";
		cmd += "import fabspecs\n";	
		cmd += "import types\n";
		// In this Python 2 dialect keys() returns a list copy, so binding i and l inside the loop
		// does not disturb the iteration.
		cmd += "for i in locals().keys():\n";
		cmd += "    l = locals().get(i)\n";
		// Classes (old-style, new-style and Java ones) are left out because they are callable but
		// are not functions that can be run from here.
		cmd += "    if not isinstance(l, (types.ClassType, type)):\n";
		// Callables that are not classes and do not start with an underscore pass on to the last
		// test.
		cmd += "        if callable(l):\n";
		cmd += "            if not i.startswith('_'):\n";
		// Names that fabspecs also defines are dropped; with top-level names foo, _tmp and one
		// that fabspecs exports, only foo is listed.
		cmd += "                if not hasattr(fabspecs,i):\n";
		cmd += "                    globalFunctionList.append(i)\n";
		cmd += "globalFunctionList.sort()\n";
		// setListData replaces the list's whole contents with the sorted names.
		cmd += "HostSim.TaskManagerWindow.jListTaskManagerFunctions.setListData(globalFunctionList)\n";
		HostSim.jPythonInterpreter.exec(cmd);
    }
    
    /**
     * Does the same as a plain left double click on the function list, but is triggered from the
     * popup.
     */
    public void runGlobalFunctionFromPopup() {
		String targetFunction = (String) jListTaskManagerFunctions.getSelectedValue();
		HostSim.execThread(targetFunction + "()", targetFunction);
    }

    public void showGlobalFunctionFromPopup() {
		String targetFunction = (String) jListTaskManagerFunctions.getSelectedValue();
		String cmd;
		cmd = "";
		cmd += "print '--- Global function info ---'\n";
		// The name is pasted into Python source as an expression; func_name, func_doc, func_code
		// and func_defaults are Python 2 function attributes, and the printed lines go to the
		// interpreter's standard output.
		cmd += "print 'Name: '," + targetFunction + ".func_name\n";
		cmd += "print 'Doc.: ',"  + targetFunction + ".func_doc\n";
		cmd += "print 'Code: '," + targetFunction + ".func_code\n";
		cmd += "print 'Defaults: '," + targetFunction + ".func_defaults\n";
		HostSim.jPythonInterpreter.exec(cmd);
    }
        
    public void removeGlobalFunctionFromPopup() {
		String targetFunction = (String) jListTaskManagerFunctions.getSelectedValue();
		// del unbinds the name in the interpreter; the refresh must come after it so the name
		// disappears from the list.
		String cmd = "del " + targetFunction;
		HostSim.jPythonInterpreter.exec(cmd);
		updateGlobalFunctions();
    }
    
    public void editGlobalFunctionFromPopup() {
		String targetFunction = (String) jListTaskManagerFunctions.getSelectedValue();
		String cmd = "import exteditor;\n";
		// Opens the function's source file at the first line of its definition, both taken from
		// its code object, through the Python exteditor module.
		cmd += "exteditor.editfile(" + targetFunction + ".func_code.co_filename," + 
						             targetFunction  + ".func_code.co_firstlineno)";
		HostSim.jPythonInterpreter.exec(cmd);
    }
}
