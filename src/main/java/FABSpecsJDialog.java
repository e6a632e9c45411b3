/*
 * Base dialog whose owner is always the HostSim instance, modeless unless a constructor asks for
 * modal. Every constructor calls initComponents, which registers a window listener so that closing
 * the window hides and disposes the dialog through closeDialog. The titled constructor sets its
 * title after that setup.
 */
import javax.swing.JDialog;

public class FABSpecsJDialog extends JDialog {
    
    public FABSpecsJDialog() {
        super(HostSim.getInstance(), false);
        initComponents();
    }
    
    public FABSpecsJDialog(boolean modal) {
        super(HostSim.getInstance(), modal);
        initComponents();
    }
    
    public FABSpecsJDialog(boolean modal, String title) {
        super(HostSim.getInstance(), modal);
        initComponents();
        setTitle(title);
    }
    
    private void initComponents() {
        
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
    }
    
    final void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }
}
