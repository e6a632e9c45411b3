/**
 * Passes each key-typed event to jTextFieldSmlIndentationSizeKeyTyped on the ConfigDialog given at
 * construction; other key events do nothing.
 */
class ConfigDialogSmlIndentationSizeKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSmlIndentationSizeKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSmlIndentationSizeKeyTyped(e);
	}
}
