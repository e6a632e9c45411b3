/*
 * Forwards each mouse press on the global function list to the Task Manager frame, which runs the
 * function or opens its popup.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FunctionListMouseListener extends MouseAdapter {

	private final TaskManagerFrame adaptee;

	FunctionListMouseListener(TaskManagerFrame adaptee) {
		this.adaptee = adaptee;
	}
    
	public void mousePressed(MouseEvent e) {
		adaptee.jListTaskManagerFunctionsMousePressed(e);
	}
}
