/**
 * Forwards each key-typed event to jTextFieldPortIDKeyTyped on the ConfigDialog stored once in the
 * final adaptee field.
 */
class ConfigDialogPortIdKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogPortIdKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldPortIDKeyTyped(e);
	}
}
