import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;

public class JPythonInternalFrameClass extends FABSpecsInternalFrame {

    /** Creates new form JPythonInternalFrameClass */
    public JPythonInternalFrameClass() {
        super("Python Command", KeyEvent.VK_P, InputEvent.CTRL_MASK);
        initComponents();
        
        javax.swing.plaf.basic.BasicComboBoxEditor editor=new javax.swing.plaf.basic.BasicComboBoxEditor();
        javax.swing.JTextField jtf=(javax.swing.JTextField)(editor.getEditorComponent());

        jComboBoxCmdLine.setEditor(editor);
        
        jComboBoxCmdLine.setBorder(javax.swing.BorderFactory.createLineBorder(java.awt.Color.black, 1));
        
        // Index 0 always holds a blank entry; history starts at index 1, with the most recent
        // command first.
        jComboBoxCmdLine.addItem("");
        
        // user hit enter, run the command
        jtf.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode()==KeyEvent.VK_ENTER) {
                    runPythonCommand();
                }
                if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
                    // Escape selects the blank entry at index 0 and clears the line: a typed line
                    // is not the selection, and selecting index 0 again does not change it.
                    jComboBoxCmdLine.setSelectedIndex(0);
                    jtf.setText("");
                }
                if (e.getKeyCode()==KeyEvent.VK_UP) {
                    if (!jComboBoxCmdLine.isPopupVisible()) {
                        // show previous item in command line
                        int pos=jComboBoxCmdLine.getSelectedIndex();
                        // Up arrow moves to an older entry; past the oldest it wraps to index 1,
                        // the newest, skipping the blank.
                        if (pos < jComboBoxCmdLine.getModel().getSize()-1)
                            jComboBoxCmdLine.setSelectedIndex(pos+1);
                        else if (jComboBoxCmdLine.getModel().getSize() > 1)
                            // rotate back to the most recent one
                            jComboBoxCmdLine.setSelectedIndex(1);
                    }
                }
            }
        });
    }
		
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        jComboBoxCmdLine = new javax.swing.JComboBox();
        jButtonCmdLineRun = new javax.swing.JButton();

        getContentPane().setLayout(new java.awt.GridBagLayout());

        setIconifiable(true);
        setResizable(true);
        setTitle("Python Command");
        // The width is unbounded while the height is capped at 80.
        setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 80));
        setMinimumSize(new java.awt.Dimension(300, 60));
        setPreferredSize(new java.awt.Dimension(539, 60));
        addInternalFrameListener(new javax.swing.event.InternalFrameListener()
        {
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt)
            {
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt)
            {
            }
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt)
            {
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt)
            {
            }
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt)
            {
                formInternalFrameActivated(evt);
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt)
            {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt)
            {
            }
        }
        );

        jComboBoxCmdLine.setEditable(true);
        jComboBoxCmdLine.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
        jComboBoxCmdLine.setMaximumRowCount(20);
        jComboBoxCmdLine.setMinimumSize(new java.awt.Dimension(122, 25));
        jComboBoxCmdLine.setPreferredSize(new java.awt.Dimension(480, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.95;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        getContentPane().add(jComboBoxCmdLine, gridBagConstraints);

        jButtonCmdLineRun.setMnemonic('R');
        jButtonCmdLineRun.setText("Run");
        jButtonCmdLineRun.setToolTipText("Execute the command");
        jButtonCmdLineRun.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jButtonCmdLineRunActionPerformed(evt);
            }
        }
        );

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.weightx = 0.05;
        getContentPane().add(jButtonCmdLineRun, gridBagConstraints);

    }//GEN-END:initComponents
    
    private void formInternalFrameActivated(javax.swing.event.InternalFrameEvent evt)//GEN-FIRST:event_formInternalFrameActivated
    {//GEN-HEADEREND:event_formInternalFrameActivated
        // focus cursor on command combo box
        jComboBoxCmdLine.requestFocus();
    }//GEN-LAST:event_formInternalFrameActivated
    
    private void jPythonCommandLineKeyPressed(java.awt.event.KeyEvent evt)//GEN-FIRST:event_jPythonCommandLineKeyPressed
    {//GEN-HEADEREND:event_jPythonCommandLineKeyPressed
    }//GEN-LAST:event_jPythonCommandLineKeyPressed
    
    private void jButtonCmdLineRunActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButtonCmdLineRunActionPerformed
    {//GEN-HEADEREND:event_jButtonCmdLineRunActionPerformed
        runPythonCommand();
    }//GEN-LAST:event_jButtonCmdLineRunActionPerformed
    
    /** runs the command on the jCombo command line */
    final void runPythonCommand() {
        int i,i2;
        DefaultComboBoxModel m;

        m=(DefaultComboBoxModel) jComboBoxCmdLine.getModel();
        // nothing to run if the command line is empty
        if (jComboBoxCmdLine.getSelectedItem()==null || jComboBoxCmdLine.getSelectedItem().toString().compareTo("") == 0) {
            return;
        }
        
        // the drop down history already has items in it
        if (m.getElementAt(1) != null) {
            i=-1;
            for (i2=0; i2<m.getSize(); i2++) {
                if (((String)jComboBoxCmdLine.getSelectedItem()).compareTo((String)m.getElementAt(i2)) == 0) {
                    i=i2;
                    break;
                }
            }
            // current cmdline exist in history
            if (i >= 0) {
                // move current one to from i to the first
                Object o=m.getElementAt(i);
                m.removeElementAt(i);
                m.insertElementAt(o, 1);
                jComboBoxCmdLine.setModel(m);
                jComboBoxCmdLine.setSelectedItem(o);
            } else { // i==-1
                // the cmd ain't in the history, create new one
                Object o=jComboBoxCmdLine.getSelectedItem();
                if (o != null) {
                    m.insertElementAt(o, 1);
                    jComboBoxCmdLine.setSelectedItem(o);
                }
            }
            // limit the history list to 20 items
            if (m.getSize() > 20) {
                m.removeElementAt(20);
                jComboBoxCmdLine.setModel(m);
            }
        } else {
            // create the first item in history (index 1, index 0 is always reserved as blank)
            m.insertElementAt((String)jComboBoxCmdLine.getSelectedItem(), 1);
            jComboBoxCmdLine.setModel(m);
        }
        
        // run the command, then persist command line history; eval, unlike an exec, ends with no
        // flushLine, so the save adds no newline into the output of the running command
        HostSim.execThread((String)jComboBoxCmdLine.getSelectedItem(), "Python Command");
        HostSim.jPythonInterpreter.eval("__import__('config').fabspecsIni.saveCommandLineHistory()");

        jComboBoxCmdLine.setSelectedIndex(0);
        
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public static javax.swing.JButton jButtonCmdLineRun;
    public static javax.swing.JComboBox jComboBoxCmdLine;
    // End of variables declaration//GEN-END:variables
    
}
