/**
 * Delegates each key-typed event unchanged to jTextFieldSECSIDeviceIDKeyTyped on the ConfigDialog
 * set once in the constructor.
 */
class ConfigDialogSECSIDeviceIDKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSECSIDeviceIDKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSECSIDeviceIDKeyTyped(e);
	}
}
