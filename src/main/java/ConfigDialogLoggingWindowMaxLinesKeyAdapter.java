/**
 * Routes every key-typed event to jTextFieldLoggingWindowMaxLinesKeyTyped on the ConfigDialog
 * given at construction, which cannot later be swapped.
 */
class ConfigDialogLoggingWindowMaxLinesKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogLoggingWindowMaxLinesKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldLoggingWindowMaxLinesKeyTyped(e);
	}
}
