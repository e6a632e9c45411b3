/*
 * Provides a JDialog that hides itself when Escape is pressed, whatever component inside it has
 * focus. The constructors only chain to JDialog's, defaulting to no title and non-modal. Hiding
 * keeps the dialog and its contents, so the same instance can be shown again later.
 */
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class EscapeDialog extends JDialog {
	public EscapeDialog() {
		// The cast picks the Frame overload, since a bare null would match both the Frame and the
		// Dialog constructors.
		this((Frame) null, false);
	}
	public EscapeDialog(Frame owner) {
		this(owner, false);
	}
	public EscapeDialog(Frame owner, boolean modal) {
		this(owner, null, modal);
	}
	public EscapeDialog(Frame owner, String title) {
		this(owner, title, false);
	}
	public EscapeDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}
	
	public EscapeDialog(Dialog owner) {
		this(owner, false);
	}
	public EscapeDialog(Dialog owner, boolean modal) {
		this(owner, null, modal);
	}
	public EscapeDialog(Dialog owner, String title) {
		this(owner, title, false);
	}
	public EscapeDialog(Dialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	/**
	 * JDialog calls this while it is being constructed, so every dialog of this class gets the
	 * Escape binding.
	 */
	protected JRootPane createRootPane() {
		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				setVisible(false);
			}
		};
		JRootPane rootPane = new JRootPane();
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus; the action only
		// hides the dialog and does not dispose it.
		rootPane.registerKeyboardAction(actionListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		return rootPane;
	}
}
