/*
 * Passes each mouse click it receives, unchanged, to the owning HostSim's
 * ConnectionStatusMouseClicked method.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HostSimConnectionStatusMouseListener extends MouseAdapter {
	private final HostSim owner;

	HostSimConnectionStatusMouseListener(HostSim owner) {
		this.owner = owner;
	}

	public void mouseClicked(MouseEvent event) {
		owner.ConnectionStatusMouseClicked(event);
	}
}
