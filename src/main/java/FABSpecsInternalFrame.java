import javax.swing.JMenuItem;

/**
 * FABSpecsInternalFrame. A base class to create an internal frame which is displayed in the
 * FABSpecs desktopPane.
 */
public abstract class FABSpecsInternalFrame extends javax.swing.JInternalFrame {
    
    /**
     * The id is both the menu entry text and the frame's identity; it is stored before addToMenu
     * runs because the item is built from it.
     */
    private String id;
    private int keyChar;
    // 100 marks that no modifier was given
    private int modifier = 100;
    private JMenuItem myItem;
    
    /** FABSpecsInternalFrame constructor with title for the internl frame and a default menu entry */
    public FABSpecsInternalFrame(String id) {
        super();
        
        this.id = id;
        // Runs from the constructor, so a subclass's own fields are not yet set while the menu
        // item is built.
        addToMenu();
    }
    
    /** FABSpecsInternalFrame constructor with title for the internl frame and a sepcial menu entry */
    public FABSpecsInternalFrame(String id, int keyChar, int modifier) {
        super();
        
        this.id = id;
        this.keyChar = keyChar;
        // Overwrites the default of 100, so passing 100 here is treated the same as giving no
        // modifier.
        this.modifier = modifier;
        addToMenu();
        // This listener does nothing on closing, so the frame's own default close operation
        // decides what happens.
        addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
            }
        });
        
    }
    
    public void addToMenu() {
        /* Add an entry to the menu item of FABSpecs */
        myItem = new javax.swing.JMenuItem(id);
        // Both branches are empty, so keyChar and modifier currently have no effect on the item.
        if(modifier == 100) {

        } else {

        }
        myItem.addActionListener(new java.awt.event.ActionListener() {
            
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                // An iconified frame must be restored through the desktop manager before show, or
                // it would stay minimized.
                if(isIcon()) {
                    HostSim.desktop.getDesktopManager().deiconifyFrame(FABSpecsInternalFrame.this);
                    FABSpecsInternalFrame.this.show();
                } else {
                    HostSim.desktop.getDesktopManager().activateFrame(FABSpecsInternalFrame.this);
                    FABSpecsInternalFrame.this.show();
                }
            }
        });
        
        
    }
    
    /**
     * Null only if addToMenu was never run; each call to addToMenu replaces the item.
     */
    public JMenuItem getMenuItem() {
        return myItem;
    }
}
