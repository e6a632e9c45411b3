/**
 * Forwards key-typed events to the ConfigDialog's jTextFieldHSMST7TimeoutKeyTyped; key pressed and
 * released events are ignored by KeyAdapter's defaults.
 */
class ConfigDialogHSMST7TimeoutKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogHSMST7TimeoutKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldHSMST7TimeoutKeyTyped(e);
	}
}
