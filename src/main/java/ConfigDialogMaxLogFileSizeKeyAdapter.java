/**
 * Relays key-typed events to the ConfigDialog's jTextFieldMaxLogFileSizeKeyTyped; key presses and
 * releases use KeyAdapter's empty handlers.
 */
class ConfigDialogMaxLogFileSizeKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogMaxLogFileSizeKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldMaxLogFileSizeKeyTyped(e);
	}
}
