/*
 * Shows an undecorated start-up window owned by the given frame, with a picture above a read-only
 * line of text. The window is centered on the screen and becomes visible before the constructor
 * returns. Callers replace the line with setText while start-up continues and can read it back
 * with getText.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class Splash extends JWindow {
    
    /** Creates new form */
    public Splash(JFrame frame) {
        super (frame) ;
        initComponents ();
        pack ();
        // center it
        Toolkit kit = Toolkit.getDefaultToolkit ();
        int screenHeight = kit.getScreenSize ().height;
        int screenWidth = kit.getScreenSize ().width;
        int height = this.getSize ().height;
        setLocation ((screenWidth - this.getSize ().width) / 2, (screenHeight - height) / 2);
        setVisible(true);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jPanelCompanyPicturePanel = new JPanel();
        jLabelCompanyPicture = new JLabel();
        jPanelCompanyCopyright = new JPanel();
        jTextAreaFABSpecsCopyright = new JTextArea();

        jPanelCompanyPicturePanel.setBorder(new EtchedBorder());
        // getResource resolves a path with a leading slash from the classpath root, not from this
        // class's package.
        jLabelCompanyPicture.setIcon(new ImageIcon(getClass ().getResource ("/FABSpecs-Splash290x95-2.png")));
        jLabelCompanyPicture.setPreferredSize(new Dimension(290, 95));
        jLabelCompanyPicture.setMinimumSize(new Dimension(290, 95));
        jLabelCompanyPicture.setHorizontalAlignment(SwingConstants.CENTER);
        jPanelCompanyPicturePanel.add(jLabelCompanyPicture);

        getContentPane ().add(jPanelCompanyPicturePanel, BorderLayout.NORTH);

        jPanelCompanyCopyright.setBorder(new EtchedBorder());
        jTextAreaFABSpecsCopyright.setBackground(new Color(204, 204, 204));
        jTextAreaFABSpecsCopyright.setText("Starting FABSpecs 0.19.0.0");
        // The area is read-only, so the status line can only be changed through setText.
        jTextAreaFABSpecsCopyright.setEditable(false);
        jTextAreaFABSpecsCopyright.setFont(new Font ("Courier New", Font.PLAIN, 12));
        jPanelCompanyCopyright.add(jTextAreaFABSpecsCopyright);

        getContentPane ().add(jPanelCompanyCopyright, BorderLayout.CENTER);

    }//GEN-END:initComponents
    
    /**
     * This replaces the whole text rather than appending, and the window keeps the size that
     * pack() gave it in the constructor.
     */
    public void setText (String _text) {
       jTextAreaFABSpecsCopyright.setText(_text);
    }
   
    public String getText () {
       return(jTextAreaFABSpecsCopyright.getText());
    }
    
    // Variables declaration - do not modify
    private JLabel jLabelCompanyPicture;
    private JPanel jPanelCompanyCopyright;
    private JPanel jPanelCompanyPicturePanel;
    private JTextArea jTextAreaFABSpecsCopyright;
    // End of variables declaration
}
