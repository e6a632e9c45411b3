/**
 * Hands key-typed events to the ConfigDialog's jTextFieldSECSIT3TimeoutKeyTyped; key presses and
 * releases fall to KeyAdapter's empty defaults.
 */
class ConfigDialogSECSIT3TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSECSIT3TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSECSIT3TimeoutKeyTyped(e);
	}
}
