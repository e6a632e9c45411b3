/**
 * Sends each key-typed event, untouched, to jTextFieldSECSIT2TimeoutKeyTyped on the ConfigDialog
 * held in the final adaptee field.
 */
class ConfigDialogSECSIT2TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSECSIT2TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSECSIT2TimeoutKeyTyped(e);
	}
}
