/**
 * Forwards each window-closing event to closeDialog on the ConfigDialog fixed at construction;
 * other window events do nothing.
 */
class ConfigDialogCloseAdapter extends java.awt.event.WindowAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogCloseAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void windowClosing(java.awt.event.WindowEvent e) 
	{
		adaptee.closeDialog(e);
	}
}
