/*
 * Passes each mouse click it receives, unchanged, to the owning HostSim's
 * LoggingStatusMouseClicked method.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HostSimLoggingStatusMouseListener extends MouseAdapter {
	private final HostSim owner;

	HostSimLoggingStatusMouseListener(HostSim owner) {
		this.owner = owner;
	}

	public void mouseClicked(MouseEvent event) {
		owner.LoggingStatusMouseClicked(event);
	}
}
