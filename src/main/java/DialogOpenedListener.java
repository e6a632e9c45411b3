/**
 * Hands the dialog's window-opened event back to the owning console frame so it can set focus.
 */
class DialogOpenedListener extends java.awt.event.WindowAdapter {
    private final ConsoleOutputFrame owner;

    DialogOpenedListener(ConsoleOutputFrame owner_) {
	super();
	this.owner = owner_;
    }

    public void windowOpened(java.awt.event.WindowEvent evt) {
	owner.jDialogEnterLogMessageWindowOpened(evt);
    }
}
