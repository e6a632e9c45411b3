/**
 * Passes key-typed events to the ConfigDialog's jTextFieldSECSIPortKeyTyped; key pressed and
 * released events are ignored by KeyAdapter.
 */
class ConfigDialogSECSIPortKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSECSIPortKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSECSIPortKeyTyped(e);
	}
}
