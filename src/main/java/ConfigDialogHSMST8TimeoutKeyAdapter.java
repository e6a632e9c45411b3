/**
 * Sends each key-typed event, untouched, to jTextFieldHSMST8TimeoutKeyTyped on the ConfigDialog
 * supplied when this adapter was built.
 */
class ConfigDialogHSMST8TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogHSMST8TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldHSMST8TimeoutKeyTyped(e);
	}
}
