/**
 * Forwards every mouse click on the console text area to its owning frame's
 * consoleOutputMouseClicked handler.
 */
class ConsoleMouseListener extends java.awt.event.MouseAdapter {
    private final ConsoleOutputFrame owner;

    ConsoleMouseListener(ConsoleOutputFrame owner_) {
	super();
	this.owner = owner_;
    }

    public void mouseClicked(java.awt.event.MouseEvent evt) {
	owner.consoleOutputMouseClicked(evt);
    }
}
