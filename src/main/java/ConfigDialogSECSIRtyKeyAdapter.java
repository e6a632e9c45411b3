/**
 * Forwards every key-typed event to jTextFieldSECSIRtyKeyTyped on the ConfigDialog this adapter
 * was constructed with.
 */
class ConfigDialogSECSIRtyKeyAdapter extends java.awt.event.KeyAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSECSIRtyKeyAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void keyTyped(java.awt.event.KeyEvent e) 
	{
		adaptee.jTextFieldSECSIRtyKeyTyped(e);
	}
}
