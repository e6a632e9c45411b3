/**
 * Delegates each key-typed event to jTextFieldHSMST6TimeoutKeyTyped on the single ConfigDialog
 * held in the final adaptee field.
 */
class ConfigDialogHSMST6TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogHSMST6TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldHSMST6TimeoutKeyTyped(e);
	}
}
