/**
 * Passes each key-typed event to the ConfigDialog's jTextFieldIPAddressKeyTyped; other key events
 * fall to KeyAdapter's empty defaults.
 */
class ConfigDialogIPAddressKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogIPAddressKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldIPAddressKeyTyped(e);
	}
}
