/**
 * Hands each key-typed event unchanged to jTextFieldHSMST3TimeoutKeyTyped on the ConfigDialog set
 * once in the constructor.
 */
class ConfigDialogHSMST3TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogHSMST3TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldHSMST3TimeoutKeyTyped(e);
	}
}
