/**
 * Delegates every key-typed event to jTextFieldSECSIT4TimeoutKeyTyped on the ConfigDialog supplied
 * once when this adapter was built.
 */
class ConfigDialogSECSIT4TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSECSIT4TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSECSIT4TimeoutKeyTyped(e);
	}
}
