/**
 * Hands key-typed events to the ConfigDialog's jTextFieldSECSIBaudKeyTyped; other key events fall
 * to KeyAdapter's empty defaults.
 */
class ConfigDialogSECSIBaudKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSECSIBaudKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSECSIBaudKeyTyped(e);
	}
}
