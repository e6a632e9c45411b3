/*
 * Forwards each mouse press on the running-threads list to the Task Manager frame, where a plain
 * left double click interrupts the selected thread.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RunningThreadsMouseListener extends MouseAdapter {

	private final TaskManagerFrame adaptee;

	RunningThreadsMouseListener(TaskManagerFrame adaptee) {
		this.adaptee = adaptee;
	}
    
	public void mousePressed(MouseEvent e) {
		adaptee.jListTaskManagerRunningThreadsMousePressed(e);
	}
}
