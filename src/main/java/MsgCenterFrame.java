/*
 * Builds a Swing internal frame that shows a primary message list, a secondary message list and an
 * open-transactions list, and turns user actions on them into Python scripts handed to HostSim for
 * the simulator object named by HostSim.equipmentVariableName. Popup menus and double clicks go
 * through private handlers that read the current selection and build script text, quoting message
 * names with pyQuote. Tool tips and reload run through HostSim.exec and then read a result
 * variable back with eval; the other actions go through HostSim.execThread. The static update
 * methods replace each list's model wholesale with names supplied by the caller.
 */
import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

/**
 * Used to browse messages and send them using various methods.
 **/
public class MsgCenterFrame extends FABSpecsInternalFrame {
   
  /** Message Center   */
   public static JButton jButtonClearPrimaryMessages;
   /** Message Center   */
   public static JList jListOpenTransactions;
   /** Message Center   */
   public static JList jListSecondaryMessages;
   /** Message Center   */
   public static JList jListSmlMsg;
   /** Message Center   */
   public static JMenuItem jMenuItemDeletePrimary;
   /** Message Center   */
   public static JMenuItem jMenuItemEdit;
   /** Message Center   */
   public static JMenuItem jMenuItemEditSecondary;
   /** Message Center   */
   public static JMenuItem jMenuItemMsgCenterSecondaryDeleteMessage;
   /** Message Center   */
   public static JMenuItem jMenuItemMsgCenterSecondaryViewMessage;
   /** Message Center   */
   public static JMenuItem jMenuItemMsgCenterSendSecondary;
   /** Message Center   */
   public static JMenuItem jMenuItemReloadPrimary;
   /** Message Center   */
   public static JMenuItem jMenuItemReloadSecondary;
   /** Message Center   */
   public static JMenuItem jMenuItemSend;
   /** Message Center   */
   public static JMenuItem jMenuItemViewPrimary;
   /** Message Center   */
   public static JPanel jPanelUpperButtons;
   /** Message Center   */
   public static JPopupMenu jPopupMenuMsgCenterPrimaries;
   /** Message Center   */
   public static JPopupMenu jPopupMenuMsgCenterSecondaries;
   /** Message Center   */
   public static JScrollPane jScrollPaneOpenTransactions;
   /** Message Center   */
   public static JScrollPane jScrollPanePrimaryMessages;
   /** Message Center   */
   public static JScrollPane jScrollPaneSecondaryMessages;
   /** Message Center   */
   public static JSeparator jSeparatorMsgCenter;
   /** Message Center   */
   public static JSeparator jSeparatorMsgCenterSecondaries1;
   /** Message Center   */
   public static JSplitPane jSplitPaneMsgCenter1;
   /** Message Center   */
   public static JSplitPane jSplitPaneMsgCenter2;
   
   private String smlDir = ".";
   
   /**
    * Creates a new instance of MsgCenterFrame.
    */
   public MsgCenterFrame() {
      
      // Passes the title together with the Ctrl+M key code and mask to the base frame; Java runs
      // the base constructor before initComponents adds anything to the content pane.
      super("Message Center", KeyEvent.VK_M, InputEvent.CTRL_MASK);
      // Assigns every static widget field, so constructing a second frame replaces the components
      // that the static update methods and the list subclasses reach.
      initComponents();
   }
   
   //GEN-BEGIN:initComponents
   // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
   private void initComponents() {
      jPopupMenuMsgCenterPrimaries = new JPopupMenu();
      jMenuItemSend = new JMenuItem();
      jMenuItemEdit = new JMenuItem();
      jMenuItemReloadPrimary = new JMenuItem();
      jSeparatorMsgCenter = new JSeparator();
      jMenuItemDeletePrimary = new JMenuItem();
      jMenuItemViewPrimary = new JMenuItem();
      jPopupMenuMsgCenterSecondaries = new JPopupMenu();
      jMenuItemMsgCenterSendSecondary = new JMenuItem();
      jMenuItemEditSecondary = new JMenuItem();
      jMenuItemReloadSecondary = new JMenuItem();
      jSeparatorMsgCenterSecondaries1 = new JSeparator();
      jMenuItemMsgCenterSecondaryDeleteMessage = new JMenuItem();
      jMenuItemMsgCenterSecondaryViewMessage = new JMenuItem();
      jPanelUpperButtons = new JPanel();
      jButtonClearPrimaryMessages = new JButton();
      jSplitPaneMsgCenter1 = new JSplitPane();
      jScrollPanePrimaryMessages = new JScrollPane();
      // The list gets this frame so its per-item tool tip can call getToolTipTextFromPy; its empty
      // model is later swapped out by updateMsgCenterPrimaryList.
      jListSmlMsg = new PrimaryMessageList(this, new DefaultListModel());
      jSplitPaneMsgCenter2 = new JSplitPane();
      jScrollPaneSecondaryMessages = new JScrollPane();
      // Same arrangement as the primary list; updateMsgCenterSecondaryList replaces this empty
      // model.
      jListSecondaryMessages = new SecondaryMessageList(this, new DefaultListModel());
      jScrollPaneOpenTransactions = new JScrollPane();
      // Nothing in this class fills this list or listens to it; below it only gets a font, a
      // selection mode and a tool tip.
      jListOpenTransactions = new JList();
      
      // Primary Message Popup Menu
      jMenuItemSend.setText("Send");
      // Each menu item delegates to a private handler, and those handlers read the list selection
      // when the item is clicked, not when the menu was opened.
      jMenuItemSend.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemSendActionPerformed(evt);
         }
      });
      
      // Items appear in the order they are added: Send, Edit, Reload, separator, Delete, View
      // Message.
      jPopupMenuMsgCenterPrimaries.add(jMenuItemSend);
      
      jMenuItemEdit.setText("Edit");
      jMenuItemEdit.setToolTipText("Edit the message definition.");
      jMenuItemEdit.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemEditActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterPrimaries.add(jMenuItemEdit);
      
      jMenuItemReloadPrimary.setText("Reload");
      jMenuItemReloadPrimary.setToolTipText("Reload the sml file for this message.");
      jMenuItemReloadPrimary.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemReloadPrimaryActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterPrimaries.add(jMenuItemReloadPrimary);
      
      jPopupMenuMsgCenterPrimaries.add(jSeparatorMsgCenter);
      
      jMenuItemDeletePrimary.setText("Delete");
      jMenuItemDeletePrimary.setToolTipText("Delete the message from the primary dictionary.");
      jMenuItemDeletePrimary.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemDeletePrimaryActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterPrimaries.add(jMenuItemDeletePrimary);
      
      jMenuItemViewPrimary.setText("View Message");
      jMenuItemViewPrimary.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemViewPrimaryActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterPrimaries.add(jMenuItemViewPrimary);
      
      
      // Secondary Message Popup Menu
      jMenuItemMsgCenterSendSecondary.setText("Send");
      // Starts disabled and nothing here enables it, so
      // jMenuItemMsgCenterSendSecondaryActionPerformed cannot be chosen from the menu while it
      // stays disabled.
      jMenuItemMsgCenterSendSecondary.setEnabled(false);
      jMenuItemMsgCenterSendSecondary.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemMsgCenterSendSecondaryActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterSecondaries.add(jMenuItemMsgCenterSendSecondary);
      
      jMenuItemEditSecondary.setText("Edit");
      jMenuItemEditSecondary.setToolTipText("Edit the message definition.");
      jMenuItemEditSecondary.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemEditSecondaryActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterSecondaries.add(jMenuItemEditSecondary);
      
      jMenuItemReloadSecondary.setText("Reload");
      jMenuItemReloadSecondary.setToolTipText("Reload the sml file for this message.");
      jMenuItemReloadSecondary.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemReloadSecondaryActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterSecondaries.add(jMenuItemReloadSecondary);
      
      jPopupMenuMsgCenterSecondaries.add(jSeparatorMsgCenterSecondaries1);
      
      jMenuItemMsgCenterSecondaryDeleteMessage.setText("Delete");
      jMenuItemMsgCenterSecondaryDeleteMessage.setToolTipText("Delete the message from the auto reply dictionary.");
      jMenuItemMsgCenterSecondaryDeleteMessage.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemMsgCenterSecondaryDeleteMessageActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterSecondaries.add(jMenuItemMsgCenterSecondaryDeleteMessage);
      
      jMenuItemMsgCenterSecondaryViewMessage.setText("View Message");
      jMenuItemMsgCenterSecondaryViewMessage.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jMenuItemMsgCenterSecondaryViewMessageActionPerformed(evt);
         }
      });
      
      jPopupMenuMsgCenterSecondaries.add(jMenuItemMsgCenterSecondaryViewMessage);
      
      
      // Lets the frame be minimized to an icon and resized; the title repeats the one given to the
      // constructor.
      setIconifiable(true);
      setResizable(true);
      setTitle("Message Center");
      // The mnemonic letter is the a of "all", since "Delete" contains no a.
      jButtonClearPrimaryMessages.setMnemonic('a');
      jButtonClearPrimaryMessages.setText("Delete all...");
      jButtonClearPrimaryMessages.setToolTipText("Delete all messages in the list");
      jButtonClearPrimaryMessages.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            jButtonClearPrimaryMessagesActionPerformed(evt);
         }
      });
      
      jPanelUpperButtons.add(jButtonClearPrimaryMessages);
      
      // The button panel goes north and the split panes go in the center, so the button keeps its
      // height and the lists take the remaining space.
      getContentPane().add(jPanelUpperButtons, BorderLayout.NORTH);
      
      // In a vertical split the left component is the top pane, so the primary list sits above the
      // inner split.
      jSplitPaneMsgCenter1.setOrientation(JSplitPane.VERTICAL_SPLIT);
      jSplitPaneMsgCenter1.setOneTouchExpandable(true);
      // A monospaced font keeps message names lined up in columns.
      jListSmlMsg.setFont(new Font("Courier New", Font.PLAIN, 12));
      jListSmlMsg.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // Setting a non-null tool tip registers the list with Swing's ToolTipManager, which is what
      // makes it call the overridden getToolTipText(MouseEvent); this fixed text is superseded by
      // the per-item tip.
      jListSmlMsg.setToolTipText("Primary Messages");
      // The listener forwards each press to jListSmlMsgMousePressed.
      jListSmlMsg.addMouseListener(new PrimaryListMouseListener(this));
      
      jScrollPanePrimaryMessages.setViewportView(jListSmlMsg);
      
      jSplitPaneMsgCenter1.setLeftComponent(jScrollPanePrimaryMessages);
      
      // The inner split keeps the default horizontal orientation: secondary messages on the left,
      // open transactions on the right.
      jSplitPaneMsgCenter2.setOneTouchExpandable(true);
      jListSecondaryMessages.setFont(new Font("Courier New", Font.PLAIN, 12));
      jListSecondaryMessages.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jListSecondaryMessages.setToolTipText("Secondary Messages");
      jListSecondaryMessages.addMouseListener(new SecondaryListMouseListener(this));
      
      jScrollPaneSecondaryMessages.setViewportView(jListSecondaryMessages);
      
      jSplitPaneMsgCenter2.setLeftComponent(jScrollPaneSecondaryMessages);
      
      jListOpenTransactions.setFont(new Font("Courier New", Font.PLAIN, 12));
      jListOpenTransactions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      jListOpenTransactions.setToolTipText("Open Transactions");
      jScrollPaneOpenTransactions.setViewportView(jListOpenTransactions);
      
      jSplitPaneMsgCenter2.setRightComponent(jScrollPaneOpenTransactions);
      
      // On a vertical split setBottomComponent fills the same slot as setRightComponent.
      jSplitPaneMsgCenter1.setBottomComponent(jSplitPaneMsgCenter2);
      
      getContentPane().add(jSplitPaneMsgCenter1, BorderLayout.CENTER);
      
   }
   // </editor-fold>
   //GEN-END:initComponents
   
   
   private void jMenuItemViewPrimaryActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemViewPrimaryActionPerformed
      if (jListSmlMsg.getSelectedIndex()>=0) {
         // getSelectedIndex returns -1 when nothing is selected, so the view is skipped instead of
         // passing a null name.
         viewMessage((String) jListSmlMsg.getSelectedValue());
      }
      //GEN-LAST:event_jMenuItemViewPrimaryActionPerformed
   }
   
   
   final void jListSecondaryMessagesMousePressed(MouseEvent mouseEvent)
   {
      // Exact equality means a plain left press only; with Ctrl held the modifiers are
      // BUTTON1_MASK|CTRL_MASK, which is not equal, so a Ctrl+double click does nothing.
      if (mouseEvent.getModifiers()==InputEvent.BUTTON1_MASK) {
         // The click count reaches 2 on the second press; a third rapid press has count 3 and
         // sends nothing more.
         if (mouseEvent.getClickCount()==2) {
            sendSelectedSecondaryMsg();
         }
      } else if (mouseEvent.getModifiers()==InputEvent.BUTTON3_MASK) {
         if (mouseEvent.getClickCount()==1) {
            // The popup opens at the press point in the list's coordinates, and its items then act
            // on whatever row is selected.
            jPopupMenuMsgCenterSecondaries.show(
                  mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
         }
      }
      
   }
   
   private void jMenuItemSendActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemSendActionPerformed
      sendSelectedPrimaryMsg();
      //GEN-LAST:event_jMenuItemSendActionPerformed
   }
   
   
   final void jListSmlMsgMousePressed(MouseEvent mouseEvent)
   {//GEN-FIRST:event_jListSmlMsgMousePressed
      // Same button and click-count rules as the secondary list: a plain left double click sends,
      // a plain right single click opens the primary popup.
      if (mouseEvent.getModifiers()==InputEvent.BUTTON1_MASK) {
         if (mouseEvent.getClickCount()==2) {
            sendSelectedPrimaryMsg();
         }
      } else if (mouseEvent.getModifiers()==InputEvent.BUTTON3_MASK) {
         if (mouseEvent.getClickCount()==1) {
            jPopupMenuMsgCenterPrimaries.show(
                  mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
         }
      }
      //GEN-LAST:event_jListSmlMsgMousePressed
   }
   
   
   private void jButtonClearPrimaryMessagesActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jButtonClearPrimaryMessagesActionPerformed
      String cmd = HostSim.equipmentVariableName + ".clearMessages()\n";
      // Both statements are in one script, so updateKeysMsgCenter runs only after clearMessages
      // returns; with no try block, an error in clearMessages stops the refresh.
      HostSim.execThread(cmd + "HostSim.updateKeysMsgCenter()\n");
      //GEN-LAST:event_jButtonClearPrimaryMessagesActionPerformed
   }
   
   
   private void jMenuItemEditActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemEditActionPerformed
      if (jListSmlMsg.getSelectedIndex()>=0) {
         // Opens the message's source file in the external editor via editMessage.
         editMessage((String) jListSmlMsg.getSelectedValue());
      }
      //GEN-LAST:event_jMenuItemEditActionPerformed
   }
   
   private void jMenuItemEditSecondaryActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemEditSecondaryActionPerformed
      if (jListSecondaryMessages.getSelectedIndex()>=0) {
         editMessage((String) jListSecondaryMessages.getSelectedValue());
      }
      //GEN-LAST:event_jMenuItemEditSecondaryActionPerformed
   }
   
   private void jMenuItemMsgCenterSecondaryViewMessageActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemMsgCenterSecondaryViewMessageActionPerformed
      if (jListSecondaryMessages.getSelectedIndex()>=0) {
         viewMessage((String) jListSecondaryMessages.getSelectedValue());
      }
      //GEN-LAST:event_jMenuItemMsgCenterSecondaryViewMessageActionPerformed
   }
   
   private void jMenuItemMsgCenterSecondaryDeleteMessageActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemMsgCenterSecondaryDeleteMessageActionPerformed
      int sel = jListSecondaryMessages.getSelectedIndex();
      // Acts only when a row is selected.
      if (sel>=0) {
         String selval = (String) jListSecondaryMessages.getSelectedValue();
         DefaultListModel dlm = (DefaultListModel) jListSecondaryMessages.getModel();
         // The row leaves the visible model at once, whatever the Python side does afterwards.
         dlm.remove(sel);
         String cmd = "try:\n";
         // For name S1F1 this line is "    del X.autoReplyDict['S1F1']" with X being
         // HostSim.equipmentVariableName; the four-space indent puts it inside the try block.
         cmd += "    del " + HostSim.equipmentVariableName +
               ".autoReplyDict["+pyQuote(selval)+"]\n";
         // The bare except discards any error, such as a missing key, so the list row stays
         // removed either way.
         cmd += "except:\n";
         cmd += "    pass\n";
         HostSim.execThread(cmd);
      }
      //GEN-LAST:event_jMenuItemMsgCenterSecondaryDeleteMessageActionPerformed
   }
   
   private void jMenuItemDeletePrimaryActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemDeletePrimaryActionPerformed
      int sel = jListSmlMsg.getSelectedIndex();
      if (sel>=0) {
         String selval = (String) jListSmlMsg.getSelectedValue();
         DefaultListModel dlm = (DefaultListModel) jListSmlMsg.getModel();
         // Same order as the secondary delete: the row goes first, then the key is removed from
         // primaryDict.
         dlm.remove(sel);
         String cmd = "try:\n";
         cmd += "    del " + HostSim.equipmentVariableName +
               ".primaryDict["+pyQuote(selval)+"]\n";
         cmd += "except:\n";
         cmd += "    pass\n";
         HostSim.execThread(cmd);
      }
      //GEN-LAST:event_jMenuItemDeletePrimaryActionPerformed
   }
   
   private void jMenuItemMsgCenterSendSecondaryActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemMsgCenterSendSecondaryActionPerformed
      
      //GEN-LAST:event_jMenuItemMsgCenterSendSecondaryActionPerformed
   }
   
   
   private void jMenuItemReloadPrimaryActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemReloadPrimaryActionPerformed
      if (jListSmlMsg.getSelectedIndex()>=0) {
         // Reloads the source file of the selected primary message.
         reloadMessage((String) jListSmlMsg.getSelectedValue());
      }
      //GEN-LAST:event_jMenuItemReloadPrimaryActionPerformed
   }
   
   private void jMenuItemReloadSecondaryActionPerformed(ActionEvent evt)
   {
      //GEN-FIRST:event_jMenuItemReloadSecondaryActionPerformed
      if (jListSecondaryMessages.getSelectedIndex()>=0) {
         reloadMessage((String) jListSecondaryMessages.getSelectedValue());
      }
      //GEN-LAST:event_jMenuItemReloadSecondaryActionPerformed
   }
   
   
   
   
   /** Parse specified sml file.
    * @param sml full path to sml file
    */
   public void importSmlFile(String sml) {
      // Defines a callback in the interpreter that loadMessages can call; the Python 2 backticks
      // give the repr of line, which is appended to preamble and shown in HostSim.status_text.
      String cmd = "def progress_callback(line=None, preamble=None):\n";
      cmd += "    HostSim.status_text.setText(preamble + `line`)\n";
      cmd += "try:\n";
      // The path's single quotes are backslash-escaped, it becomes a Python literal, repr is
      // applied and [1:-1] strips the quotes repr adds, and the result goes in a one-element list;
      // for a'b the literal 'a\'b' yields a'b.
      cmd += "    defaultSimulator.loadMessages(["+"repr('" +
            sml.replace("'", "\\'") + "')[1:-1"+"]], progress_callback)\n" ;
      // The message lists are refreshed only if loading raised nothing; any error skips the
      // refresh and is discarded by the except clause.
      cmd += "    HostSim.updateKeysMsgCenter()\n";
      cmd += "except:\n";
      cmd += "    pass\n";
      HostSim.execThread(cmd);
      
   }
   
   /** Updates primary message list
    * @param smlMessages list of messages to display in Message Center Primary Message List
    **/
   public static void updateMsgCenterPrimaryList(String[] smlMessages) {
      // a new model, filled and then set, as this runs off the event thread too
      DefaultListModel dlm = new DefaultListModel();
      // Index i equals the array position, so display order matches the input; an empty array
      // yields an empty list, and a frame must already exist or jListSmlMsg is null.
      for (int i=0; i<smlMessages.length; i++) {
         dlm.add(i, smlMessages[i]);
      }
      jListSmlMsg.setModel(dlm);
   }
   
   /** Updates secondary message list
    * @param secondaryMessages list of messages to display in Secondary Message List
    **/
   public static void updateMsgCenterSecondaryList(String[] secondaryMessages) {
      // a new model, filled and then set, as this runs off the event thread too
      DefaultListModel dlm = new DefaultListModel();
      // Same fill as the primary list, keeping array order.
      for (int i=0; i<secondaryMessages.length; i++) {
         dlm.add(i, secondaryMessages[i]);
      }
      jListSecondaryMessages.setModel(dlm);
   }
   
   /**
    * Sends the selected primary message.
    */
   private void sendSelectedPrimaryMsg() {
      if (jListSmlMsg.getSelectedIndex()>=0) {
         String mName = (String) jListSmlMsg.getSelectedValue();
         // The script is a single call, for example X.sendFromPrimaryDict('S1F1') with X being
         // HostSim.equipmentVariableName.
         HostSim.execThread(HostSim.equipmentVariableName +
               ".sendFromPrimaryDict("+pyQuote(mName)+")");
      }
   }
   
   /**
    * Sends a secondary message.
    */
   private void sendSelectedSecondaryMsg() {
      if (jListSecondaryMessages.getSelectedIndex()>=0) {
         String mName = (String) jListSecondaryMessages.getSelectedValue();
         
         System.out.println("Sending secondary messages not yet implemented");
      }
   }
   
   /** returns a tool tip for the named message
    * @param msgName name of the message
    * @return tool tip
    */
   final String getToolTipTextFromPy(String msgName) {
      // Presetting __toolTip to '' lets the eval below succeed even when the lookup fails; a
      // failed lookup gives '<HTML></HTML>'.
      String cmd = "__toolTip = ''\n";
      cmd += "try:\n";
      // If the name is unknown, get returns None and __m[0] raises, which the except clause
      // catches, leaving __toolTip empty.
      cmd += "    __m = " + HostSim.equipmentVariableName +
            ".smlDict.get(" + pyQuote(msgName) + ")\n";
      cmd += "    __toolTip = s2PyListWithHeaderToSmlString(__m[0])\n";
      cmd += "    del __m\n";
      cmd += "except:\n";
      cmd += "    pass\n";
      // make html safe
      cmd += "__toolTip = __toolTip.replace('&','&amp;')\n";
      // The ampersand has to be replaced first; otherwise the &lt; and &gt; made next would turn
      // into &amp;lt; and &amp;gt;. For example a<b becomes a&lt;b.
      cmd += "__toolTip = __toolTip.replace('\"','&quot;')\n";
      cmd += "__toolTip = __toolTip.replace('<','&lt;')\n";
      cmd += "__toolTip = __toolTip.replace('>','&gt;')\n";
      // HTML collapses runs of spaces, so &nbsp; keeps the column alignment of the SML text.
      cmd += "__toolTip = __toolTip.replace(' ','&nbsp;')\n";
      
      // The Java '\\n' becomes the Python source text '\n', a newline, so each line break turns
      // into <br>; the <HTML> prefix makes Swing render the tip as HTML.
      cmd += "__toolTip = '<HTML>'+" + "__toolTip.replace('\\n','<br>')" + "+'</HTML>'\n";
      
      // exec, not execThread, because the eval on the next line must see __toolTip already
      // assigned; ToolTipManager calls this on the event thread each time a tip is needed.
      HostSim.exec(cmd);
      // Reads the interpreter variable back and converts it to a Java string with toString.
      return HostSim.jPythonInterpreter.eval("__toolTip").toString();
   }
   
   private void editMessage(String msgName) {
      // An smlDict entry is used here as [parsed message, source file, line number]; exteditor
      // opens the file at that line.
      String cmd = "import exteditor, logtool\n" +
            "try:\n" +
            "    __m = " + HostSim.equipmentVariableName + ".smlDict.get(" + pyQuote(msgName) + ")\n" +
            "    if __m != None:\n" +
            "        __f = __m[1]\n" +
            "        __l = __m[2]\n" +
            "        exteditor.editfile(__f, lineno=__l)\n" +
            "    del __m\n" +
            "    del __f\n" +
            "    del __l\n" +
            "except:\n" +
            "    pass\n";
      // Errors in the script are discarded by its except clause, so an unknown name opens nothing.
      HostSim.execThread(cmd);
   }
   
   private void viewMessage(String msgName) {
      // Logs the parsed message, entry element 0, through logSmlPyList; an unknown name logs
      // nothing.
      String cmd = "try:\n" +
            "    __m = " + HostSim.equipmentVariableName + ".smlDict.get(" + pyQuote(msgName) + ")\n" +
            "    if __m != None:\n" +
            "        logSmlPyList(__m[0])\n" +
            "    del __m\n" +
            "except:\n" +
            "    pass\n";
      HostSim.execThread(cmd);
   }
   
   private void reloadMessage(String msgName) {
      
      // __f starts as '' so an unknown name or a failed lookup leaves a defined empty value for
      // the eval.
      String cmd = "__f = ''\n" +
            "try:\n" +
            "    __m = " + HostSim.equipmentVariableName + ".smlDict.get(" + pyQuote(msgName) + ")\n" +
            "    if __m != None:\n" +
            "        __f = __m[1]\n" +
            "except:\n" +
            "    pass\n";
      // Runs through exec so the script has finished before __f is read back.
      HostSim.exec(cmd);
      String f = HostSim.jPythonInterpreter.eval("__f").toString();
      // An empty path means the message was not found, and nothing is reloaded.
      if (!f.equals("")) {
         // The stored file path goes through convertSeparator and then importSmlFile, which loads
         // that file again and refreshes the lists.
         importSmlFile(HostSim.configDialog.convertSeparator(f));
      }
   }
   
   /** Returns the given text as a single-quoted Python string literal. */
   private static String pyQuote(String s) {
      // Builds a literal the interpreter reads back as the same text, so a name holding a quote
      // cannot end the literal early; a'b becomes 'a\'b'.
      StringBuffer sb = new StringBuffer("'");
      for (int i=0; i<s.length(); i++) {
         char c = s.charAt(i);
         // Backslash and single quote are the only characters that can break a single-quoted
         // literal, so each gets a preceding backslash.
         if (c=='\\' || c=='\'') {
            sb.append('\\').append(c);
         } else if (c<0x20 || c==0x7f) {
            String h = Integer.toHexString(c);
            sb.append("\\x").append(h.length()<2 ? "0"+h : h);
         } else {
            // Other characters, non-ASCII included, are copied unchanged.
            sb.append(c);
         }
      }
      sb.append('\'');
      return sb.toString();
   }
}
