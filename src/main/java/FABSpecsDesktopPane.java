import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * The desktop that holds the FABSpecs internal frames, with the Window menu's Cascade and Tile.
 */
public class FABSpecsDesktopPane extends JDesktopPane {

    /**
     * Pixels by which each cascaded frame sits further right and further down than the one before
     * it.
     */
    private static final int CASCADE_STEP = 25;

    /** Visible frames that are not icons, in the desktop's order. */
    private JInternalFrame[] openFrames() {
        java.util.ArrayList list = new java.util.ArrayList();
        JInternalFrame[] all = getAllFrames();
        for (int i = 0; i < all.length; i++)
            if (all[i].isVisible() && !all[i].isIcon()) list.add(all[i]);
        return (JInternalFrame[]) list.toArray(new JInternalFrame[0]);
    }

    /**
     * Un-maximizes the frame so the bounds set next are the ones it shows. If a listener vetoes
     * this, the frame stays maximized and the veto is only printed.
     */
    private void restore(JInternalFrame frame) {
        try {
            frame.setMaximum(false);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    /** Puts the frames one below the other, each shifted down and to the right. */
    public void cascadeFrames() {
        JInternalFrame[] frames = openFrames();
        int width = getWidth() * 2 / 3, height = getHeight() * 2 / 3;
        // The loop walks from the last frame to the first. The first frame in the desktop's order
        // is therefore placed last, at the largest offset, and moveToFront leaves it on top. With
        // 3 frames, the last one goes to (0,0) and the first to (50,50).
        for (int i = frames.length - 1, n = 0; i >= 0; i--, n++) {
            restore(frames[i]);
            frames[i].setBounds(n * CASCADE_STEP, n * CASCADE_STEP, width, height);
            frames[i].moveToFront();
        }
    }

    /** Shares the desktop between the frames in a grid of nearly square cells. */
    public void tileFrames() {
        JInternalFrame[] frames = openFrames();
        // With no frames, cols would be 0 and the row count would divide by zero.
        if (frames.length == 0) return;
        // Example with 5 frames: cols = ceil(sqrt 5) = 3, rows = (5 + 2) / 3 = 2, so each cell is
        // a third of the width and half of the height. The integer division can leave up to cols -
        // 1 pixels unused at the right edge.
        int cols = (int) Math.ceil(Math.sqrt(frames.length));
        int rows = (frames.length + cols - 1) / cols;
        int width = getWidth() / cols, height = getHeight() / rows;
        for (int i = 0; i < frames.length; i++) {
            restore(frames[i]);
            frames[i].setBounds((i % cols) * width, (i / cols) * height, width, height);
        }
    }
}
