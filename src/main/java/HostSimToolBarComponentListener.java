/*
 * Passes each component-added event of the container it watches to the owning HostSim's
 * jPanelToolBarPanelComponentAdded method.
 */
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;

class HostSimToolBarComponentListener extends ContainerAdapter {
	private final HostSim owner;

	HostSimToolBarComponentListener(HostSim owner) {
		this.owner = owner;
	}

	public void componentAdded(ContainerEvent event) {
		owner.jPanelToolBarPanelComponentAdded(event);
	}
}
