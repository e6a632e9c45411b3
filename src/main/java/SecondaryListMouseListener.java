/*
 * Forwards each mouse press on the secondary message list to the frame's
 * jListSecondaryMessagesMousePressed handler.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SecondaryListMouseListener extends MouseAdapter {            
  private final MsgCenterFrame frame;

  SecondaryListMouseListener(MsgCenterFrame frame) {
     this.frame = frame;
  }

  public void mousePressed(MouseEvent e)
  {
     frame.jListSecondaryMessagesMousePressed(e);
  }
}
