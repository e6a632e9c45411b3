import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.DefaultHighlighter;

/**
* Uses 3 JTextAreas to display text file with line numbers and debugger symbols:
* line number area, debugger symbol area, and file text area.
* user can click on a line number or a debugger symbol to toggle
* the break point on that line
*/

public class JPanelDebuggerText extends JPanel {
    
    public String fileName;
    public Vector breakPoints;
    int currentBreakPoint=-1;  // line current stopped at
    int searchFromIndex=0; // index of next search position in the file text for Find

    
    public JPanelDebuggerText() {
        initComponents();
        jTextArea1.setTabSize(4);
        breakPoints = new Vector();
        
        // These carets prevent the JScrollPane from changing position when the text of these areas is changed.
        jTextAreaDebuggerSymbols.setCaret(new DefaultCaret() {
            protected void adjustVisibility(Rectangle nloc) {}
        });
        jTextAreaLineNumbers.setCaret(new DefaultCaret() {
            protected void adjustVisibility(Rectangle nloc) {}
        });
        
        // A unit increment of 16 moves about one 12-point text row per scroll step.
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(16);
    }
      
    /** This method is called from within the constructor to
    * initialize the form.
    */
    private void initComponents() {//GEN-BEGIN:initComponents

        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jTextAreaLineNumbers = new javax.swing.JTextArea();
        jTextAreaDebuggerSymbols = new javax.swing.JTextArea();
        jTextArea1 = new javax.swing.JTextArea();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel2.setLayout(new javax.swing.BoxLayout(jPanel2, javax.swing.BoxLayout.X_AXIS));

        jTextAreaLineNumbers.setBackground(java.awt.Color.cyan);
        jTextAreaLineNumbers.setColumns(3);
        jTextAreaLineNumbers.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 12));
        jTextAreaLineNumbers.setForeground(java.awt.Color.blue);
        jTextAreaLineNumbers.setText(" 1\n 2\n 3\n 4\n 5\n 6\n 7\n 8\n 9");
        jTextAreaLineNumbers.setToolTipText("Toggle break point by clicking the line number.");
        jTextAreaLineNumbers.setDisabledTextColor(java.awt.Color.blue);
        jTextAreaLineNumbers.setEnabled(false);
        jTextAreaLineNumbers.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTextAreaLineNumbersMouseClicked(evt);
            }
        });

        jPanel2.add(jTextAreaLineNumbers);

        jTextAreaDebuggerSymbols.setBackground(java.awt.Color.cyan);
        jTextAreaDebuggerSymbols.setColumns(1);
        jTextAreaDebuggerSymbols.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 12));
        jTextAreaDebuggerSymbols.setText("\n\n\n\nX\n\n\n\n");
        jTextAreaDebuggerSymbols.setDisabledTextColor(java.awt.Color.blue);
        jTextAreaDebuggerSymbols.setEnabled(false);
        jTextAreaDebuggerSymbols.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTextAreaDebuggerSymbolsMouseClicked(evt);
            }
        });

        jPanel2.add(jTextAreaDebuggerSymbols);

        jPanel1.add(jPanel2, java.awt.BorderLayout.WEST);

        jTextArea1.setEditable(false);
        jTextArea1.setFont(new java.awt.Font("Courier New", java.awt.Font.PLAIN, 12));
        jPanel1.add(jTextArea1, java.awt.BorderLayout.CENTER);

        jScrollPane1.setViewportView(jPanel1);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Either set breakpoint at the line (by adding an 'X' in jTextAreaDebuggerSymbols)
     * or delete breakpoint (by deleting the 'X' in jTextAreaDebuggerSymbols)
     * depending on the current state of the line
     */
    final void jTextAreaDebuggerSymbolsMouseClicked(java.awt.event.MouseEvent evt) {
        int i, line;
        
        // Use the line number from the debugger symbols JTextArea
        int pos = jTextAreaDebuggerSymbols.getCaretPosition();
        try {
            line = jTextAreaDebuggerSymbols.getLineOfOffset(pos);
        } catch (BadLocationException e1) {
            return;
        }

        // Breakpoints hold 1-based line numbers, while getLineOfOffset is 0-based.
        if (isBreakPoint(line+1)) {
            // breakpoint exist, remove from Vector
            for (i=0; i<breakPoints.size(); i++) {
                if (((Integer) breakPoints.get(i)).intValue() == (line+1)) {
                    breakPoints.remove(i);
                    break;
                }
            }
        } else {
            // breakpoint not exist, add to Vector
            breakPoints.add(new Integer(line+1));
            // The Vector is kept in ascending order; showNextBreakPoint relies on that order.
            Collections.sort(breakPoints);
        }
        
        // regen symbol area
        try {
            setBreakPointColumn();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        
    }
    /**
     * Either set breakpoint at the line (by adding an 'X' in jTextAreaDebuggerSymbols)
     * or delete breakpoint (by deleting the 'X' in jTextAreaDebuggerSymbols)
     * depending on the current state of the line
     */
	final void jTextAreaLineNumbersMouseClicked(java.awt.event.MouseEvent evt) {
        int i, line;
        
        // Use the line number from the Linenumber JTextArea
        int pos = jTextAreaLineNumbers.getCaretPosition();
        try {
	        line = jTextAreaLineNumbers.getLineOfOffset(pos);
        } catch (BadLocationException e1) {
            return;
        }

        if (isBreakPoint(line+1)) {
            // breakpoint exist, remove from Vector
            for (i=0; i<breakPoints.size(); i++) {
                if (((Integer) breakPoints.get(i)).intValue() == (line+1)) {
                    breakPoints.remove(i);
                    break;
                }
            }
        } else {
            // breakpoint not exist, add to Vector
            breakPoints.add(new Integer(line+1));
            Collections.sort(breakPoints);
        }
        
        // regen symbol area
        try {
            setBreakPointColumn();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
	}
	
    public void showNextBreakPoint() {
        int i, line=0, nextLine=0;
        
        if (breakPoints.size() == 0) {
        	JOptionPane.showMessageDialog(getParent(),
        		"There are no breakpoints in this file.");
        	return;
        }
        
        // Use the line of the caret in the file text JTextArea
			
        try {
	        // If the caret offset cannot be mapped, line stays 0 and the search runs from the top
	        // of the file.
	        line = jTextArea1.getLineOfOffset(jTextArea1.getCaretPosition());
        } catch (BadLocationException e1) {
        }
        
        for (i=0; i<breakPoints.size(); i++) {
        	// Breakpoints are kept sorted, so the first entry greater than the caret's 1-based
        	// line is the next one below the caret.
        	if (((Integer) breakPoints.get(i)).intValue() > (line+1)) {
        		nextLine = ((Integer) breakPoints.get(i)).intValue();
        		break;
        	}
        }
        
        // nextLine of 0 means no breakpoint lies below the caret, so the search wraps to the first
        // (lowest) breakpoint.
        if (nextLine==0) {
        	nextLine=((Integer) breakPoints.get(0)).intValue();
        }
        
        try {
        	jTextArea1.setCaretPosition(jTextArea1.getLineStartOffset(nextLine-1));
        } catch (BadLocationException e) {
        }
    }
    
    public void setBreakPoints(String elements) {
        String[] entries;
        int i;
        
        entries = elements.split(",");
        
        for (i=0; i<entries.length; i++) {
            if (entries[i].trim().compareTo("") != 0) {
            	// Entries are parsed without their surrounding spaces, so "3, 5" gives 3 and 5;
            	// blank entries such as the one after a trailing comma are skipped.
            	breakPoints.add(new Integer(Integer.parseInt(entries[i].trim())));
            }
        }
        
        // regen symbol area
        try {
            setBreakPointColumn();
        } catch (BadLocationException e) {
        }
        // The sort happens after the redraw; the column does not depend on order, but
        // showNextBreakPoint does.
        Collections.sort(breakPoints);
    }
    
    public void find(String s) {
      int Position;
      String uc;
      DefaultHighlighter h;

      uc=jTextArea1.getText().toUpperCase();
      // Both the text and the search string are upper-cased, so the match ignores case and
      // Position is also valid as an offset into jTextArea1.
      Position = uc.indexOf(s.toUpperCase(), searchFromIndex);
      h = (DefaultHighlighter) jTextArea1.getHighlighter();
      // Old highlights are removed before the search, so a miss leaves the text with no highlight
      // at all.
      h.removeAllHighlights();
      if (Position == -1) {
      	JOptionPane.showMessageDialog(getParent(), s+" not found.");
        searchFromIndex=0;
      } else {
      	// The next search starts just past this match, so repeated calls walk forward; after a
      	// miss it resets to 0 and wraps to the top.
      	searchFromIndex=Position+s.length();
      	jTextArea1.setCaretPosition(Position);
            
          try {
              // The column is regenerated before the search highlight is added because
              // setBreakPointColumn removes all highlights.
              setBreakPointColumn();
              h.addHighlight(Position,Position+s.length(), new DefaultHighlighter.DefaultHighlightPainter(new Color(255,255,0)));
          } catch (BadLocationException e) {
          }
      }
    }
    
    public void findAgain(String s) {
      int Position;
      String uc;
      DefaultHighlighter h;

      // An empty search string returns at once; indexOf with "" would match at searchFromIndex on
      // every call.
      if (s.compareTo("")==0) {
      	return;
      }
      
      uc=jTextArea1.getText().toUpperCase();
      Position = uc.indexOf(s.toUpperCase(), searchFromIndex);
      if (Position == -1) {
          JOptionPane.showMessageDialog(getParent(), s+" not found.");
          searchFromIndex=0;
      } else {
      	searchFromIndex=Position+s.length();
      	jTextArea1.setCaretPosition(Position);
            
          try {
              setBreakPointColumn();
              h = (DefaultHighlighter) jTextArea1.getHighlighter();
              h.addHighlight(Position,Position+s.length(), new DefaultHighlighter.DefaultHighlightPainter(new Color(255,255,0)));
          } catch (BadLocationException e) {
          }
      }
    }
    
    public void gotoLine(int lineNo) {
    	int startPos, endPos;
    	
    	DefaultHighlighter h = (DefaultHighlighter) jTextArea1.getHighlighter();
        // A line past the end jumps to the last line; lineNo of 0 or less makes getLineStartOffset
        // throw, which is caught, and nothing moves.
        if (lineNo <= jTextArea1.getLineCount()) {
        	try {
				startPos = jTextArea1.getLineStartOffset(lineNo-1);
				endPos = jTextArea1.getLineEndOffset(lineNo-1);
	        	jTextArea1.setCaretPosition(startPos);
	        	setBreakPointColumn();
	        	h.addHighlight(startPos, endPos, new DefaultHighlighter.DefaultHighlightPainter(new Color(250,255,0)));
			} catch (BadLocationException e) {
			}
        } else { // goto last line
			try {
				startPos = jTextArea1.getLineStartOffset(jTextArea1.getLineCount()-1);
				endPos = jTextArea1.getLineEndOffset(jTextArea1.getLineCount()-1);
	        	jTextArea1.setCaretPosition(startPos);
	        	setBreakPointColumn();
	        	h.addHighlight(startPos, endPos, new DefaultHighlighter.DefaultHighlightPainter(new Color(250,255,0)));
			} catch (BadLocationException e) {
			}
        }
    }
    
    public void removeAllBreakPoints() {
        breakPoints.removeAllElements();
        
        // regen symbol area
        try {
            setBreakPointColumn();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
    
    /**
    * Remember canonical file name format.
    * Canonical file name format is the:
    * "correct" name of the file, where there is only one way to write a filename.
    * e.g. c:\\test.py and C:\Test.py is actually the same file
    * in windows but they are written differently.
    * Using the canonicalfile written by java is easier to match
    * names with what the debugger reports.
    */
    public void setFile(String fName) {
        try {
        	File f = new File(fName);
        	// The canonical name is stored for matching against the debugger, but the file is read
        	// by the name as given.
        	fileName = f.getCanonicalFile().toString();
        } catch (IOException e) {
        	fileName = fName;
        }
        
        loadFile(fName);
    }
    
    /**
     * read the file into jTextArea1
     * also display the line numbers in jTextAreaLineNumbers
     */
	private void loadFile(String fName) {
        String fileData= new String(""), aLine;
        BufferedReader reader;

        
        try {
            // find the file to load
            reader = new BufferedReader(new FileReader(fName), 8192);
            
            // read the file line by line
            // and append them all to fileData
            aLine=new String();
            while (true) {
                aLine=reader.readLine();
                if (aLine != null) {
                    fileData = fileData + aLine + "\n";
                } else {
                    break;
                }
            }
            
            reader.close();
        } catch (IOException e) {
            System.err.println("IO Exception while loading "+fName);
            e.printStackTrace();
        }
        
        jTextArea1.setText(fileData);
        jTextArea1.setCaretPosition(0);

        // loadFile ends every line with "\n", so getLineCount reports one extra empty last line; a
        // three-line file yields four numbered rows.
        int numLines = jTextArea1.getLineCount();
        String lnums = "";
        for (int i = 0; i < numLines; i++) {
            lnums = lnums + " " + Integer.toString(i+1);
            if (i < (numLines-1))
                lnums = lnums + "\n";
        }
        // Line numbers are padded with one leading space and separated by "\n" with no trailing
        // newline, so line i of this area matches line i of jTextArea1.
        jTextAreaLineNumbers.setText(lnums);
        try {
            setBreakPointColumn();
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
    }
	
    public void reloadFile() {
        removeAllBreakPoints();
        // Breakpoints are cleared before reloading because their line numbers may no longer fit
        // the changed file.
        loadFile(fileName);
    }
    
    /**
     * show the sign on the line num line which we're stopped at
     */
    public void setStopAtLine(int num) throws BadLocationException {
        // 0 means no stopped line; -1 never matches a 1-based line in setBreakPointColumn.
        if (num==0)
            currentBreakPoint=-1;
        else
            currentBreakPoint=num;

        setBreakPointColumn();
        
        repaint();
        // jump to this line number
        if (num > 0) {
            int pos = jTextArea1.getLineStartOffset(num-1);
            jTextArea1.setCaretPosition(pos);
        }
    }
    
    private boolean isBreakPoint(int lineNum) {
        boolean found=false;
        int i;
        for (i=0; i<breakPoints.size(); i++) {
            if (((Integer) breakPoints.get(i)).intValue() == lineNum) {
                found=true;
                break;
            }
        }
        
        return found;
    }
    
    /**
     * Clear current breakpoint column and generate it again.
     */
    private void setBreakPointColumn() throws BadLocationException {
    	
        String labels = ""; // new breakpoint column text
        int numLines = jTextArea1.getLineCount();
        DefaultHighlighter h = (DefaultHighlighter) jTextArea1.getHighlighter();
        // Rebuilding the column clears every highlight in the text area, including any Find or
        // gotoLine highlight, so callers that want a search highlight must add it after this call.
        h.removeAllHighlights();
        for (int n=0; n < numLines; n++) {
        	// The stopped-at line wins over a breakpoint on the same line, so that line shows ">"
        	// and the green highlight rather than "X".
        	if (currentBreakPoint == (n+1)) {
        		labels = labels + ">";
        		h.addHighlight(jTextArea1.getLineStartOffset(n), jTextArea1.getLineEndOffset(n), new DefaultHighlighter.DefaultHighlightPainter(new Color(150,255,150)));
        	} else if (isBreakPoint(n+1)) {
        		labels = labels + "X";
        		h.addHighlight(jTextArea1.getLineStartOffset(n), jTextArea1.getLineEndOffset(n), new DefaultHighlighter.DefaultHighlightPainter(new Color(255,150,150)));
            }
            
            // No newline after the last row, so the symbol column has exactly numLines rows, like
            // the line number column.
            if((n+1) < numLines) {
                labels = labels + "\n";
            }
        }
        jTextAreaDebuggerSymbols.setText(labels);
	}
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JPanel jPanel1;
    public javax.swing.JPanel jPanel2;
    public javax.swing.JScrollPane jScrollPane1;
    public javax.swing.JTextArea jTextArea1;
    public javax.swing.JTextArea jTextAreaDebuggerSymbols;
    public javax.swing.JTextArea jTextAreaLineNumbers;
    // End of variables declaration//GEN-END:variables
    
}
