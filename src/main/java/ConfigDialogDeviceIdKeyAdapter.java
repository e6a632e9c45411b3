/**
 * Passes each key-typed event to the ConfigDialog's jTextFieldDeviceIdKeyTyped; key presses and
 * releases fall to KeyAdapter's empty defaults.
 */
class ConfigDialogDeviceIdKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogDeviceIdKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldDeviceIdKeyTyped(e);
	}
}
