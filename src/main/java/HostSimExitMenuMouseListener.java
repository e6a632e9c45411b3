/*
 * Passes each mouse click it receives, unchanged, to the owning HostSim's jMenuExitMouseClicked
 * method.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HostSimExitMenuMouseListener extends MouseAdapter {
	private final HostSim owner;

	HostSimExitMenuMouseListener(HostSim owner) {
		this.owner = owner;
	}

	public void mouseClicked(MouseEvent event) {
		owner.jMenuExitMouseClicked(event);
	}
}
