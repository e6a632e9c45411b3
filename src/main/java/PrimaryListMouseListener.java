/*
 * Forwards each mouse press on the primary message list to the frame's jListSmlMsgMousePressed
 * handler.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PrimaryListMouseListener extends MouseAdapter {            
   private final MsgCenterFrame frame;

   PrimaryListMouseListener(MsgCenterFrame frame) {
      this.frame = frame;
   }

   public void mousePressed(MouseEvent e)
   {
      frame.jListSmlMsgMousePressed(e);
   }
}
