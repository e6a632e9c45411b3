/*
 * Passes the window-closing event to the owning HostSim's exitForm method, which decides how to
 * close.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class HostSimWindowClosingListener extends WindowAdapter {
	private final HostSim owner;

	HostSimWindowClosingListener(HostSim owner) {
		this.owner = owner;
	}

	public void windowClosing(WindowEvent event) {
		owner.exitForm(event);
	}
}
