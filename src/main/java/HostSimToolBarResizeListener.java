/*
 * Passes each resize event of the component it watches to the owning HostSim's
 * jPanelToolBarPanelResized method, unchanged.
 */
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class HostSimToolBarResizeListener extends ComponentAdapter {
	private final HostSim owner;

	HostSimToolBarResizeListener(HostSim owner) {
		this.owner = owner;
	}

	public void componentResized(ComponentEvent event) {
		owner.jPanelToolBarPanelResized(event);
	}
}
