/*
 * Builds the desktop's Window menu. Its items are created when the menu opens and removed when it
 * closes, so it reflects the internal frames present at that moment. Cascade and Tile call the
 * desktop directly, while Iconify All and Deiconify All walk every frame later on the event
 * thread. A check-box entry per frame follows, and choosing one restores, raises and selects that
 * frame.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class WindowMenu extends JMenu {
    
    private JMenuItem cascade = new JMenuItem("Cascade");
    private JMenuItem tile = new JMenuItem("Tile");
    private JMenuItem iconify = new JMenuItem("Iconify All");
    private JMenuItem deiconify = new JMenuItem("Deiconify All");

	private FABSpecsDesktopPane desktop;
  
	private void jMenuItemIconifyAllFramesActionPerformed(java.awt.event.ActionEvent evt) {
		// Deferred with invokeLater, so frames change after the menu event has been handled; a
		// failure on one frame is printed and the loop moves on to the next.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					JInternalFrame allframes[] = desktop.getAllFrames();
					for (int i = 0; i < allframes.length; i++)
						try {
							// Frames that are already iconified are skipped; if setIcon(true)
							// throws, the desktop manager call for that frame is skipped as well.
							if (!allframes[i].isIcon()) {
								allframes[i].setIcon(true);
								desktop.getDesktopManager().iconifyFrame(allframes[i]);
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
	}
		
	private void jMenuItemDeiconifyAllFramesActionPerformed(java.awt.event.ActionEvent evt) {
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					JInternalFrame allframes[] = desktop.getAllFrames();
					for (int i = 0; i < allframes.length; i++)
						try {
							// Every frame is restored, iconified or not, and an exception on one
							// frame leaves the rest unaffected.
							allframes[i].setIcon(false);
							desktop.getDesktopManager().deiconifyFrame(allframes[i]);
						}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}
		
  
    public WindowMenu(FABSpecsDesktopPane desktop) {
		this.desktop = desktop;
		setText("Window");
		setMnemonic('W');
        
		cascade.addActionListener(new
			ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					WindowMenu.this.desktop.cascadeFrames();
				}
			});
      
        tile.addActionListener(new
			ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					WindowMenu.this.desktop.tileFrames();
				}
			});
		  
        iconify.addActionListener(new
			ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					jMenuItemIconifyAllFramesActionPerformed(evt);
				}
			});
      
        deiconify.addActionListener(new
			ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					jMenuItemDeiconifyAllFramesActionPerformed(evt);
				}
			});
      
        // Items exist only while the menu is open: selection builds them and deselection removes
        // them all, so reopening the menu never stacks duplicate entries.
        this.addMenuListener(new MenuListener() {
                public void menuCanceled(MenuEvent e) {}
                public void menuDeselected(MenuEvent e) {
					WindowMenu.this.removeAll();
                }
                public void menuSelected(MenuEvent e) {
					WindowMenu.this.buildChildMenus();
                }
            });

    }

    private void buildChildMenus() {
		int i;
		JInternalFrame[] allframes = desktop.getAllFrames();
		cascade.setMnemonic('C');
		tile.setMnemonic('T');
		iconify.setMnemonic('C');
		ChildMenuItem menu;
        
		add(cascade);
		add(tile);
		add(iconify);
		add(deiconify);
		// With no frames there is no separator and Cascade and Tile are disabled, while the two
		// iconify items stay enabled and simply find nothing to act on.
		if (allframes.length >0)
			addSeparator();
        
		cascade.setEnabled(allframes.length > 0);
		tile.setEnabled(allframes.length > 0);
        
		for (i = 0; i < allframes.length; i++) {
			menu = new ChildMenuItem(this, allframes[i]);
			// Only the first frame returned by getAllFrames is shown checked.
			menu.setState(i == 0);
			menu.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						// The frame is read from the clicked item itself, so the same listener
						// body serves every entry.
						JInternalFrame frame = ((ChildMenuItem)ae.getSource()).getFrame();
						try {
							// The steps run in order restore, raise, select; a veto from setIcon
							// or setSelected is printed and stops the remaining steps.
							frame.setIcon(false);
							frame.moveToFront();
							frame.setSelected(true);
						}
						catch (PropertyVetoException e) {
							e.printStackTrace();
						}
					}
				});
			if (allframes[i] instanceof FABSpecsInternalFrame) {
				try {
					// Frames of the application's own frame type show the same shortcut as their
					// own menu item; any exception leaves the entry without a shortcut.
					menu.setAccelerator(((FABSpecsInternalFrame)allframes[i]).getMenuItem().getAccelerator());
				}
				catch (Exception e) {} // do nothing
			}
			add(menu);
		}
    }
  
    /**
     * A check-box menu item labelled with the frame's title at creation time that keeps a
     * reference to its frame for the click handler.
     */
    static class ChildMenuItem extends JCheckBoxMenuItem {
        private JInternalFrame frame;
        private final WindowMenu parentMenu;
        
        public ChildMenuItem(WindowMenu parentMenu, JInternalFrame frame) {
            super(frame.getTitle());
			this.parentMenu = parentMenu;
            this.frame = frame;
        }

        public JInternalFrame getFrame() {
            return frame;
        }
    }

}
