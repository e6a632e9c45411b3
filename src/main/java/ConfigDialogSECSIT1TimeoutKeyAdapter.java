/**
 * Relays each key-typed event to the ConfigDialog's jTextFieldSECSIT1TimeoutKeyTyped; other key
 * events use KeyAdapter's empty default handlers.
 */
class ConfigDialogSECSIT1TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSECSIT1TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSECSIT1TimeoutKeyTyped(e);
	}
}
