/**
 * Forwards only mouse-pressed events to the ConfigDialog's jListSmlFilesMousePressed; clicks,
 * releases and movement use MouseAdapter's empty defaults.
 */
class ConfigDialogSmlFilesMouseAdapter extends java.awt.event.MouseAdapter 
{
	private final ConfigDialog adaptee;
    
	ConfigDialogSmlFilesMouseAdapter(ConfigDialog adaptee) 
	{
		this.adaptee = adaptee;
	}
    
	public void mousePressed(java.awt.event.MouseEvent e) 
	{
		adaptee.jListSmlFilesMousePressed(e);
	}
}
