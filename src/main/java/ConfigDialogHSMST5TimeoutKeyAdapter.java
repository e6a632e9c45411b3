/**
 * Relays key-typed events only to the ConfigDialog's jTextFieldHSMST5TimeoutKeyTyped; other key
 * events use KeyAdapter's empty handlers.
 */
class ConfigDialogHSMST5TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogHSMST5TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldHSMST5TimeoutKeyTyped(e);
	}
}
