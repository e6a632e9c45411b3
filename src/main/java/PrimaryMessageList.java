import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;

class PrimaryMessageList extends JList {            
   private final MsgCenterFrame frame;

   /** overrides gettooltip text to return the specific tool tip
    * for the message in the list
    * @param e mouse event
    * @return the primary message tool tip
    */    
   public String getToolTipText(MouseEvent e)
   {
      // locationToIndex returns the nearest cell, so hovering below the last item shows that
      // item's tip. It returns -1 only when the list is empty.
      int i = locationToIndex(e.getPoint());
      if (i>=0) {
         // This reads the static jListSmlMsg, which initComponents sets to this list.
         String key = MsgCenterFrame.jListSmlMsg.getModel().
               getElementAt(i).toString();
         return frame.getToolTipTextFromPy(key);
      } else {
         return "";
      }
   }
   PrimaryMessageList(MsgCenterFrame frame, ListModel model) {
      super(model);
      this.frame = frame;
   }
}
