/*
 * Builds and runs the application's main window around one shared Jython interpreter. The
 * constructor reads window and look-and-feel settings from the ini file through Python, then
 * builds the menus, toolbar and status line. It also starts a main thread whose startup() opens
 * four internal frames, sends System.out/err and Python output into the console window, creates
 * the default simulator object and loads a project. Connection state is polled: a Python
 * background thread writes tmp_isConnected and tmp_error into the interpreter every 0.2 s, and the
 * watcher chosen by connect() reads them every 500 ms to drive the Connect button and status
 * label. Most state is static, so Python code reaches it as HostSim.<name>. Most menu and toolbar
 * actions hand Python source to exec or execThread.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.SoftBevelBorder;

import org.python.core.PyException;
import org.python.core.PyFile;
import org.python.core.PyList;
import org.python.core.PyString;
import org.python.core.io.StreamIO;

public class HostSim extends JFrame implements Runnable
{
	/**
	 * PrintStream over bufferOut. After startup() it is both System.out and System.err, and
	 * Python's stdout/stderr channel writes into it as well.
	 */
	private PrintStream testclientOut;
	/**
	 * Started in startup() before the standard streams are swapped; it drains bufferOut into the
	 * console window.
	 */
	private Thread redirectionThread;
	/**
	 * Watcher used when HSMS is selected. connect() creates it, and disconnect() sets it to null
	 * only if it was alive.
	 */
	public static ConnectionWatchThread connectionWatchThread;
	/**
	 * Watcher used when HSMS is not selected; same lifecycle as connectionWatchThread, without the
	 * T5 step.
	 */
	public static CommWatchThread commWatchThread;
	/**
	 * Latest T5 timer thread. ConnectionWatchThread replaces it on each connection error and reads
	 * isAlive() to know when the wait is over.
	 */
	public static T5TimeoutThread t5TimeoutThread;
	/**
	 * Group for user tasks. The two-argument execThread puts threads here, the Python background
	 * thread lists its live members in the Task Manager, and stopDebugging and New Project stop
	 * them.
	 */
	public static ThreadGroup taskMgrThreadGroup;
	/**
	 * Group for the GUI's own Python threads (loading, connect, disconnect, license display,
	 * saving settings). It is not a subgroup of taskMgrThreadGroup, so these threads are neither
	 * listed in the Task Manager nor stopped by stopDebugging.
	 */
	public static ThreadGroup fabspecsInternalThreadGroup;
	/**
	 * Also the lock RedirectionThread holds while copying and resetting. It is created in
	 * startup() with 8192 bytes of initial capacity and grows as needed.
	 */
	private ByteArrayOutputStream bufferOut; 
	private static JPythonInternalFrameClass JPythonWindow;
	public static JPythonScriptDialog jPythonScriptDialog;
	public static ConsoleOutputFrame ConsoleWindow;
	public static MsgCenterFrame MsgCenterWindow;
	public static TaskManagerFrame TaskManagerWindow; 
	public static ConfigDialog configDialog;
	public static SettingsDialog settingsDialog;
	public static InfoDialog infoDialog;
	/**
	 * Runs run(): startup() once, then the periodic GC loop.
	 */
	private static Thread mainThread;
	public static String equipmentVariableName="defaultSimulator"; // this does not work properly at the moment, since defaultSimulator is hardcoded
	/**
	 * The one interpreter shared by the GUI, every PythonThread and the watch threads. It has to
	 * be set through getInstance(String[], ...) before the constructor runs, because the
	 * constructor executes code in it at once.
	 */
	public static org.python.util.PythonInterpreter jPythonInterpreter;
	/**
	 * Assigned by getInstance only after the constructor returns, so code running during
	 * construction cannot reach the instance through it.
	 */
	public static HostSim _instance = null; 
	public static boolean autoReconnect = false;
	public static String[] argv;
	/**
	 * Seconds. startT5Timeout copies it into each new T5TimeoutThread.
	 */
	public static int t5_timeout = 10; //default value
	/**
	 * Seconds between the Runtime.gc() calls in run(). It is read again on every cycle, so a
	 * change takes effect after the current sleep.
	 */
	public static int gc_interval = 30; //default value
	/**
	 * installDir and then configDir are searched, in that order, for default.prj when no project
	 * is named at startup.
	 */
	public static File installDir;
	public static String configDir;
	/**
	 * Built in the constructor and posted to the event thread by startup(). Each one reads one
	 * frame's geometry from the ini, places the frame on the desktop and then deletes its
	 * temporary Python names.
	 */
	private static Runnable setupConsoleWindow,setupMsgCenterWindow,setupTaskManagerWindow,setupJPythonWindow;

	/**
	 * Desktop pane shown inside jScrollPane1. It holds the four internal frames, and Reload and
	 * New Project dispose any Python-made frames found on it.
	 */
	public static FABSpecsDesktopPane desktop;
	public static WindowMenu jMenuWindow;
	public static ImageIcon fabIcon,pyIcon,msgIcon,taskIcon;
	/**
	 * Copies everything printed to the swapped standard streams into the console window, polling
	 * the buffer rather than being notified.
	 */
	static class RedirectionThread extends Thread {
		private final HostSim owner;
	    public RedirectionThread(HostSim owner, String msg)
	    {
	    	super(msg);
	    	this.owner = owner;
	    	// One step above normal priority, so draining the buffer is favoured over
	    	// normal-priority script threads.
	    	this.setPriority(Thread.NORM_PRIORITY+1);
	    }
		public void run() {
			// Never exits; when there is no output it wakes every 10 ms to look again.
			while (true) {
				if (owner.bufferOut.size() > 0) {
					// Taken and reset under the buffer's lock, so no output written in between is lost.
					String str;
					synchronized (owner.bufferOut) {
						str = owner.bufferOut.toString();
						owner.bufferOut.reset();
					}
					// Written after the lock is released, so threads printing meanwhile are not
					// held up while the console updates.
					HostSim.ConsoleWindow.writeRaw(str);
				} else {
					try
					  {
					     sleep(10);
					  }
					  catch (InterruptedException e)
					  {
					     // After the stream swap this message itself lands in bufferOut and
					     // reaches the console on a later pass.
					     System.out.println("problem in redirection thread!");
					  }
				}
			}
		}
	}
	/**
	 * A timer whose thread stays alive for t5 seconds. ConnectionWatchThread reads "alive" as
	 * "still waiting", and a notify() on this object ends the wait early.
	 */
	static class T5TimeoutThread extends Thread {
		private final HostSim owner;
		private int t5;
	    public T5TimeoutThread(HostSim owner, String msg)
	    {
	    	super(msg);
	    	this.owner = owner;
	    	// startT5Timeout replaces this default through setTimeout before start().
	    	this.t5 = 10;
	    }
	    public void setTimeout(int timeout) {
	    	t5 = timeout;
	    }
		/**
		 * synchronized because wait() must hold this object's monitor, and so that another
		 * thread's synchronized notify() can wake it.
		 */
		public synchronized void run() {
			HostSim.exec("import logtool;logtool.logn('starting T5 Timeout ("+Integer.toString(t5)+" seconds)')");
			try
		  	{
				// Example: t5 = 10 waits up to 10000 ms. The thread then ends and isAlive() turns
				// false.
				wait(t5*1000);
		  	}
			catch (InterruptedException e)
			{
				System.out.println("Exception in T5TimeoutThread!");
			}
		}
	}

	/**
	 * Reconnecting watcher used when HSMS is not selected. It polls the Python-side connection
	 * flag every 500 ms, starts a connect when the link is down and updates the button and status
	 * label. After an error it goes straight back to the connect state, without a timeout.
	 */
	static class CommWatchThread extends Thread {
		private final HostSim owner; 
	    public CommWatchThread(HostSim owner, String msg)
	    {
	    	// Placed in the parent of taskMgrThreadGroup, so it is not listed in the Task Manager
	    	// and is not stopped with that group. taskMgrThreadGroup must already exist, so it can
	    	// only be made after startMainThread.
	    	super(HostSim._instance.taskMgrThreadGroup.getParent(),msg);
	    	this.owner = owner;
	    	this.setPriority(Thread.NORM_PRIORITY);
	    }
		public void run() {
			// wait for connection before calling connect() in protocol - almost the same as in ConnectionWatchThread
			int connectState = -1;
			String code = "tmp_isConnected = " + HostSim.equipmentVariableName + ".isConnected()";
			String code2 = "tmp_error = " + HostSim.equipmentVariableName + ".protocol.getLastError()";
			
			if (connectState == -1) connectState = 1; // initial state -- connect
			while(true) {
				// tmp_isConnected is refreshed every 0.2 s by the Python background thread defined
				// in startup(); this thread only reads it.
				if( Integer.parseInt(HostSim.jPythonInterpreter.get("tmp_isConnected",Integer.class).toString() ) == 0 ) {
					//connection closed
					if (connectState == 0) { // was connected
						connectState = 3;
					}
					// The button reads Disconnect while the attempt runs, so a click on it stops
					// the watcher instead of starting a second one.
					if(connectState == 1) { // wait for connection
						connectState = 2;
						HostSim.ConnectionStatus.setForeground(Color.magenta);
						HostSim.jButtonConnect.setText("Disconnect");
						HostSim.jButtonConnect.setMnemonic('D');
						HostSim.ConnectionStatus.setText("Connecting...");
						// Runs in its own internal thread so a blocking connect does not hold up
						// this poll loop.
						HostSim.execThread(HostSim.equipmentVariableName + ".connect()", "connect", fabspecsInternalThreadGroup);
					} else if(connectState == 2) { //waiting for connection
						// A nonzero last error from the protocol ends the wait; the error is shown
						// on the next pass.
						if(Integer.parseInt(HostSim.jPythonInterpreter.get("tmp_error",Integer.class).toString()) != 0) {
							connectState = 3;
						}
					} else if(connectState == 3) { //connection problem - set offline and error indicators
						// Red error text; the button goes back to Connect.
						HostSim.ConnectionStatus.setForeground(Color.red);
						HostSim.ConnectionStatus.setText("Connection error");
						HostSim.jButtonConnect.setText("Connect");
						HostSim.jButtonConnect.setMnemonic('C');
						// Trace: the error is shown in one pass and the state becomes 1. 500 ms
						// later tmp_isConnected is still 0, so connect() is started again. The
						// watcher keeps retrying like this until it connects or disconnect() stops
						// it.
						connectState = 1;
					}
				} else { // connected
					// Only the move into state 0 repaints, so a steady connection costs one flag
					// read per poll.
					if(connectState != 0) { //if not already connected set green color and online indicator
						connectState = 0; 
						HostSim.ConnectionStatus.setForeground(Color.green);
						HostSim.jButtonConnect.setText("Disconnect");
						HostSim.jButtonConnect.setMnemonic('D');
						HostSim.ConnectionStatus.setText("Connected.");
					}
				}
				try
				{
					// Poll period. The flags it reads are refreshed about every 0.2 s.
					sleep(500);
				}
				catch (InterruptedException e)
				{
					System.out.println("problem in CommWatchThread!");
				}
			}
		}
	}
	/**
	 * Watcher used when HSMS is selected. It runs the same poll loop as CommWatchThread plus a T5
	 * state. When ConfigDialog.connectStateActive is selected, an error starts a T5TimeoutThread
	 * and the watcher waits in state 4 until that thread ends before connecting again; otherwise
	 * it retries at once.
	 */
	static class ConnectionWatchThread extends Thread {
		private final HostSim owner;
	    public ConnectionWatchThread(HostSim owner, String msg)
	    {
	    	super(HostSim._instance.taskMgrThreadGroup.getParent(),msg);
	    	this.owner = owner;
	    	this.setPriority(Thread.NORM_PRIORITY);
	    }
	    /**
	     * Writes the static t5_timeout, so the value is shared by all watchers and applies to the
	     * next T5 thread started.
	     */
	    public void setT5Timeout(int timeout) {
	    	t5_timeout = timeout;
	    }
	    /**
	     * Ends any running timer with notify(), then starts a fresh one with the current
	     * t5_timeout. The old thread wakes and ends on its own.
	     */
	    private void startT5Timeout() {
	    	// notify() has to be called while holding the timer's monitor, hence the synchronized
	    	// block.
	    	if(t5TimeoutThread != null && t5TimeoutThread.isAlive()) {
	    		synchronized (t5TimeoutThread) {
	    			t5TimeoutThread.notify();
	    		}
	    	}
	    	// A new Thread object each time, since a finished thread cannot be started again.
	    	t5TimeoutThread = new T5TimeoutThread(owner, "t5TimeoutThread");
	    	t5TimeoutThread.setTimeout(t5_timeout);
			t5TimeoutThread.start();
	    }
		public void run() {
			int connectState = -1;
			String code = "tmp_isConnected = " + HostSim.equipmentVariableName + ".isConnected()";
			String code2 = "tmp_error = " + HostSim.equipmentVariableName + ".protocol.getLastError()";
			
			// If a timer left by an earlier watcher is still running (for example after Don't
			// Reconnect and then Connect), this watcher begins in the waiting state instead of
			// connecting at once.
			if(t5TimeoutThread != null && t5TimeoutThread.isAlive()) {
				connectState = 4;
				HostSim.exec("import logtool;logtool.logn('Waiting for T5 Timeout to expire...')");
			}
			if (connectState == -1) connectState = 1; // initial state -- connect
			while(true) {
				// Same flag read as in CommWatchThread.
				if( Integer.parseInt(HostSim.jPythonInterpreter.get("tmp_isConnected",Integer.class).toString() ) == 0 ) {
				//connection closed
					if (connectState == 0) { // was connected
						// Falls into the state 3 branch below in the same pass.
						connectState = 3;
					}
					if(connectState == 1) { // wait for connection
						connectState = 2;
						HostSim.ConnectionStatus.setForeground(Color.magenta);
						HostSim.jButtonConnect.setText("Disconnect");
						HostSim.jButtonConnect.setMnemonic('D');
						HostSim.ConnectionStatus.setText("Connecting...");
						HostSim.execThread(HostSim.equipmentVariableName + ".connect()", "connect", fabspecsInternalThreadGroup);
					} else if(connectState == 2) { //waiting for connection
						// A nonzero protocol error ends the wait for a connection.
						if(Integer.parseInt(HostSim.jPythonInterpreter.get("tmp_error",Integer.class).toString()) != 0) {
							connectState = 3;
						}
					} else if(connectState == 3) { //connection problem - set offline and error indicators
						HostSim.ConnectionStatus.setForeground(Color.red);
						HostSim.ConnectionStatus.setText("Connection error");
						// With T5 active the button reads Don't Reconnect, and
						// jButtonConnectActionPerformed treats that text like Disconnect.
						if(ConfigDialog.connectStateActive.isSelected()) { // T5 Timeout is active
							HostSim.jButtonConnect.setText("Don't Reconnect");
							HostSim.jButtonConnect.setMnemonic('D');
							startT5Timeout();
							// Trace with t5_timeout = 10: the error comes at time 0 and the timer
							// stays alive until about 10 s. Each 500 ms poll in state 4 finds it
							// alive. The first poll after it ends sets 1, and the poll after that
							// starts connect().
							connectState = 4;
						}
						else {
							HostSim.jButtonConnect.setText("Connect");
							HostSim.jButtonConnect.setMnemonic('C');
							connectState = 1;
						}
					}
					else if(connectState == 4) { // waiting for T5 Timeout to expire
						// Leaves 4 only when the timer thread has ended, either after t5 seconds
						// or after a notify() from startT5Timeout.
						if(t5TimeoutThread != null && !t5TimeoutThread.isAlive()) {
							connectState = 1;
						}
					}
				} else { // connected
					if(connectState != 0) { //if not already connected set green color and online indicator
						connectState = 0; 
						HostSim.ConnectionStatus.setForeground(Color.green);
						HostSim.jButtonConnect.setText("Disconnect");
						HostSim.jButtonConnect.setMnemonic('D');
						HostSim.ConnectionStatus.setText("Connected.");
					}
				}
				try
				{
					sleep(500);
				}
				catch (InterruptedException e)
				{
					System.out.println("problem in ConnectionWatchThread!");
				}
			}
		}
	}
	
	/**
	 * Lazy singleton. Used this way, it needs jPythonInterpreter to be set already, since the
	 * constructor executes Python at once.
	 */
	public static HostSim getInstance() {
		if(_instance == null) {
			_instance = new HostSim();
		}
		return _instance;
	}

	/**
	 * Only the first call stores args and interpreter. Later calls return the existing instance
	 * and ignore both arguments.
	 */
	public static HostSim getInstance(String[] args,org.python.util.PythonInterpreter interpreter) {
		if(_instance == null) {
			argv = args;
			jPythonInterpreter = interpreter;
			_instance = new HostSim();
		}
		return _instance;
	}
	
	/**
	 * Order matters here. Settings are read through the interpreter before the look and feel is
	 * set, the look and feel before any component exists, and jMenuWindow before initComponents,
	 * which puts it in the menu bar. The four internal frames are only created here; the runnables
	 * that place them run later from startup().
	 */
	public HostSim (){
		String x,y,w,h,wanted_plaf;

		fabspecs.splash.setText("Initializing the GUI components...");
		// Leaves x, y, width, height and wanted_plaf as interpreter globals. The bare except stops
		// at the first failing key, so names after it stay unset and fall back to the Java
		// defaults below.
		x = "import config,org,SettingsDialog\n";
		x += "try:\n";
		x += "  ini = config.fabspecsIni\n";
		x += "  ini.load()\n";
		x += "  x=ini.getint('FABSpecs','x')\n";
		x += "  y=ini.getint('FABSpecs','y')\n";
		x += "  width=ini.getint('FABSpecs','width')\n";
		x += "  height=ini.getint('FABSpecs','height')\n";
		x += "  wanted_plaf=ini.get('Gui','PluggableLookAndFeel')\n";
		// These write directly into Jython's options and the SettingsDialog class, not into
		// interpreter globals, so they need no del afterwards.
		x += "  org.python.core.Options.showPythonProxyExceptions = ini.getint('Gui','ShowPythonProxyExceptions')\n";
		x += "  org.python.core.Options.showJavaExceptions = ini.getint('Gui','ShowPythonCoreJavaExceptions')\n";
		x += "  SettingsDialog.showFABSpecsTraceback = ini.getint('Gui','ShowFabspecsExceptions')\n";
		x += "  SettingsDialog.showFABSpecsBuildDirectory = ini.getint('Gui','ShowFabspecsBuildDirectory')\n";
		x += "except:\n";
		x += "  pass\n";
		
		try {
			jPythonInterpreter.exec(x);
		} catch (PyException e) {
			e.printStackTrace();
		}
		
		// Looks and feels are matched by display name, such as "Metal". A missing setting also
		// falls back to "Metal".
		String actual_plaf = UIManager.getLookAndFeel().getName();
		try {
			wanted_plaf = jPythonInterpreter.get("wanted_plaf",String.class).toString();
		} catch (Exception e) {
			wanted_plaf = "Metal";
		}
		if (wanted_plaf.compareTo(actual_plaf) != 0){
			UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();
			// Sets the first installed look and feel with that name; if none matches, the current
			// one stays. A failing set is printed, and the loop stops then too.
			for (int i=0; i < info.length; i++){
				if (info[i].getName().compareTo(wanted_plaf) == 0)
					try {
						UIManager.setLookAndFeel(info[i].getClassName());
						break;
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
			}
		}
		// Created only after the look and feel is chosen, so the desktop and its frames pick it
		// up.
		desktop = new FABSpecsDesktopPane();
		
		jMenuWindow = new WindowMenu(desktop);
		initComponents();
		jScrollPane1.setViewportView(desktop);
		
		// Each value goes through parseInt, so a non-integer ends in the catch. An unset name
		// makes get return null and toString throw, which the catch also covers. The defaults are
		// 0, 0, 800 and 600.
		try {
			x = jPythonInterpreter.get("x",Integer.class).toString();
			x = Integer.parseInt(x)+"";
		} catch (Exception e) {
			x = "0";
		}
		try {
			y = jPythonInterpreter.get("y",Integer.class).toString();
			y = Integer.parseInt(y)+"";
		} catch (Exception e) {
			y = "0";
		}
		try {
			w = jPythonInterpreter.get("width",Integer.class).toString();
			w = Integer.parseInt(w)+"";
		} catch (Exception e) {
			w = "800";
		}
		try {
			h = jPythonInterpreter.get("height",Integer.class).toString();
			h = Integer.parseInt(h)+"";
		} catch (Exception e) {
			h = "600";
		}
		// Example: an ini whose FABSpecs section has x=50 and y=20 but no width gives bounds (50,
		// 20, 800, 600).
		setBounds(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(w), Integer.parseInt(h));
	
		// Removes the temporary names. If the ini read stopped before x was set, the first del
		// raises, the error is printed, and the remaining dels in the block do not run.
		x = "del x\n";
		x += "del y\n";
		x += "del width\n";
		x += "del height\n";
		x += "del wanted_plaf\n";
		try {
			jPythonInterpreter.exec(x);
		} catch (PyException e) {
			e.printStackTrace();
		}

		this.setTitle("FABSpecs");
		// Loaded from the classpath root. fabIcon serves as both the window icon and the console
		// frame's icon.
		fabIcon = new ImageIcon(getClass().getResource("/fabspecs22.png"));
		pyIcon = new ImageIcon(getClass().getResource("/py22.png"));
		msgIcon = new ImageIcon(getClass().getResource("/mess22.png"));
		taskIcon = new ImageIcon(getClass().getResource("/task22.png"));            
		setIconImage(fabIcon.getImage()); 

		// Created here so it exists before anything writes to it; setupConsoleWindow places it on
		// the desktop later.
		ConsoleWindow = new ConsoleOutputFrame();
		setupConsoleWindow = new Runnable() {
			public void run() {
				String temp,temp2,x,y,width="400",height="200",iconified="0";
				// Defaults are assigned before the try, so every name exists even when the ini has
				// no Console section, and the final dels cannot fail.
				temp =  "import config\n";
				temp += "__console_window_x=0\n";
				temp += "__console_window_y=0\n";
				temp += "__console_window_width=400\n";
				temp += "__console_window_height=200\n";
				temp += "__console_window_iconified=0\n";
				temp += "__console_window_maximized=0\n";
				temp += "try:\n";
				temp += "  ini = config.fabspecsIni\n";
				temp += "  __console_window_x=ini.getint('Console','x')\n";
				temp += "  __console_window_y=ini.getint('Console','y')\n";
				temp += "  __console_window_width=ini.getint('Console','width')\n";
				temp += "  __console_window_height=ini.getint('Console','height')\n";
				temp += "  __console_window_iconified=ini.getint('Console','Iconified')\n";
				temp += "  __console_window_maximized=ini.getint('Console','Maximized')\n";
				temp += "except:\n";
				temp += "  pass\n";
				
				try {
					jPythonInterpreter.exec(temp);
				} catch (PyException e) {
					e.printStackTrace();
				}
				
				try {
					x = jPythonInterpreter.get("__console_window_x",Integer.class).toString();
					x = Integer.parseInt(x)+"";
				} catch (Exception e) {
					x = "0";
				}
				try {
					y = jPythonInterpreter.get("__console_window_y",Integer.class).toString();
					y = Integer.parseInt(y)+"";
				} catch (Exception e) {
					y = "0";
				}
				try {
					width = jPythonInterpreter.get("__console_window_width",Integer.class).toString();
					width = Integer.parseInt(width)+"";
				} catch (Exception e) {
					width = "400";
				}
				try {
					height = jPythonInterpreter.get("__console_window_height",Integer.class).toString();
					height = Integer.parseInt(height)+"";
				} catch (Exception e) {
					height = "200";
				}
				// A missing or bad value falls back field by field to 0, 0, 400 and 200.
				ConsoleWindow.setBounds(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));
				// Added before setIcon, so the frame is already inside the desktop when it is
				// iconified.
				desktop.add(ConsoleWindow,desktop.DEFAULT_LAYER);
				// Only the value 1 iconifies. Any other value, or a vetoed iconify, leaves the
				// frame normal.
				try { 
					iconified = jPythonInterpreter.get("__console_window_iconified",Integer.class).toString();
					if(Integer.parseInt(iconified) == 1) {
						try {
							ConsoleWindow.setIcon(true);
						} catch (PropertyVetoException e1) {
						}
					}
				} catch (Exception e) {
				}

				ConsoleWindow.setVisible(true);
				temp2 =   "del __console_window_x\n";
				temp2 +=  "del __console_window_y\n";
				temp2 +=  "del __console_window_width\n";
				temp2 +=  "del __console_window_height\n";
				temp2 +=  "del __console_window_iconified\n";
				temp2 +=  "del __console_window_maximized\n";
				try {
					jPythonInterpreter.exec(temp2);
				} catch (PyException e) {
					e.printStackTrace();
				}
			}
		};

		JPythonWindow = new JPythonInternalFrameClass();
		// Same pattern as the console runnable, but only the position is stored; the size comes
		// from the frame's preferred size.
		setupJPythonWindow  = new Runnable() {
			public void run() {
				String temp,temp2,x,y,iconified="0";
				temp =  "import config\n";
				temp += "__jpython_window_x=0\n";
				temp += "__jpython_window_y=0\n";
				temp += "__jpython_window_iconified=0\n";
				temp += "try:\n";
				temp += "  ini = config.fabspecsIni\n";
				temp += "  __jpython_window_x=ini.getint('CommandLine','x')\n";
				temp += "  __jpython_window_y=ini.getint('CommandLine','y')\n";
				temp += "  __jpython_window_iconified=ini.getint('CommandLine','Iconified')\n";
				temp += "except:\n";
				temp += "  pass\n";
				
				try {
					jPythonInterpreter.exec(temp);
				} catch (PyException e) {
					e.printStackTrace();
				}
				
				try {
					x = jPythonInterpreter.get("__jpython_window_x",Integer.class).toString();
					x = Integer.parseInt(x)+"";
				} catch (Exception e) {
					x = "0";
				}
				try {
					y = jPythonInterpreter.get("__jpython_window_y",Integer.class).toString();
					y = Integer.parseInt(y)+"";
				} catch (Exception e) {
					y = "0";
				}
				JPythonWindow.setSize(JPythonWindow.getPreferredSize());
				JPythonWindow.setLocation(Integer.parseInt(x), Integer.parseInt(y));
				desktop.add(JPythonWindow,desktop.DEFAULT_LAYER);
				try { 
					iconified = jPythonInterpreter.get("__jpython_window_iconified",Integer.class).toString();
					if(Integer.parseInt(iconified) == 1) {
						try {
							JPythonWindow.setIcon(true);
						} catch (PropertyVetoException e1) {
						}
					}
				} catch (Exception e) {
				}

				JPythonWindow.setVisible(true);
				temp2 =   "del __jpython_window_x\n";
				temp2 +=  "del __jpython_window_y\n";
				temp2 +=  "del __jpython_window_iconified\n";
				try {
					jPythonInterpreter.exec(temp2);
				} catch (PyException e) {
					e.printStackTrace();
				}
			}
		};

		MsgCenterWindow = new MsgCenterFrame();
		// Like the console runnable, plus two split-pane divider positions read from the ini.
		setupMsgCenterWindow = new Runnable() {
			public void run() {
				// divider locations stay unset unless they can be read from the interpreter
				String temp,temp2,x,y,width="400",height="200",iconified="0",divider1location=null,divider2location=null;
				temp =  "import config\n";
				// The Python defaults of 60 and 120 apply to the dividers when the MessageCenter
				// keys are missing.
				temp += "__msg_center_x=0\n";
				temp += "__msg_center_y=0\n";
				temp += "__msg_center_width=400\n";
				temp += "__msg_center_height=200\n";
				temp += "__msg_center_iconified=0\n";
				temp += "__msg_center_maximized=0\n";
				temp += "__msg_center_divider1location=60\n";
				temp += "__msg_center_divider2location=120\n";
				temp += "try:\n";
				temp += "  ini = config.fabspecsIni\n";
				temp += "  __msg_center_x=ini.getint('MessageCenter','x')\n";
				temp += "  __msg_center_y=ini.getint('MessageCenter','y')\n";
				temp += "  __msg_center_width=ini.getint('MessageCenter','width')\n";
				temp += "  __msg_center_height=ini.getint('MessageCenter','height')\n";
				temp += "  __msg_center_iconified=ini.getint('MessageCenter','Iconified')\n";
				temp += "  __msg_center_maximized=ini.getint('MessageCenter','Maximized')\n";
				temp += "  __msg_center_divider1location=ini.getint('MessageCenter','Divider1Location')\n";
				temp += "  __msg_center_divider2location=ini.getint('MessageCenter','Divider2Location')\n";
				temp += "except:\n";
				temp += "  pass\n";
				
				try {
					jPythonInterpreter.exec(temp);
				} catch (PyException e) {
					e.printStackTrace();
				}
				
				try {
					x = jPythonInterpreter.get("__msg_center_x",Integer.class).toString();
					x = Integer.parseInt(x)+"";
				} catch (Exception e) {
					x = "0";
				}
				try {
					y = jPythonInterpreter.get("__msg_center_y",Integer.class).toString();
					y = Integer.parseInt(y)+"";
				} catch (Exception e) {
					y = "0";
				}
				try {
					width = jPythonInterpreter.get("__msg_center_width",Integer.class).toString();
					width = Integer.parseInt(width)+"";
				} catch (Exception e) {
					width = "400";
				}
				try {
					height = jPythonInterpreter.get("__msg_center_height",Integer.class).toString();
					height = Integer.parseInt(height)+"";
				} catch (Exception e) {
					height = "200";
				}
				MsgCenterWindow.setBounds(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));
				desktop.add(MsgCenterWindow,desktop.DEFAULT_LAYER);
				// divider1location and divider2location stay null only if the interpreter read
				// fails. parseInt(null) then throws and the divider keeps its current place.
				try { 
					divider1location= jPythonInterpreter.get("__msg_center_divider1location",Integer.class).toString();
					divider1location= Integer.parseInt(divider1location)+"";
				}  catch (Exception e) {
				}				
				try { 
					divider2location= jPythonInterpreter.get("__msg_center_divider2location",Integer.class).toString();
					divider2location= Integer.parseInt(divider2location)+"";
				}  catch (Exception e) {
				}
				try {
					MsgCenterWindow.jSplitPaneMsgCenter1.setDividerLocation(Integer.parseInt(divider1location));
				}
				catch(Exception e) {} 
				try {
					MsgCenterWindow.jSplitPaneMsgCenter2.setDividerLocation(Integer.parseInt(divider2location));
				}
				catch(Exception e) {} 
				// Unlike the console runnable, the parseInt of iconified below runs outside the
				// try; a failed read leaves it at "0".
				try { 
					iconified = Integer.parseInt(jPythonInterpreter.get("__msg_center_iconified",Integer.class).toString())+"";
				} catch (Exception e) {
				}
				if(Integer.parseInt(iconified) == 1) {
					try {
						MsgCenterWindow.setIcon(true);
					} catch (PropertyVetoException e1) {
					}
				}
					
				MsgCenterWindow.setVisible(true);
				temp2 =   "del __msg_center_x\n";
				temp2 +=  "del __msg_center_y\n";
				temp2 +=  "del __msg_center_width\n";
				temp2 +=  "del __msg_center_height\n";
				temp2 +=  "del __msg_center_iconified\n";
				temp2 +=  "del __msg_center_maximized\n";
				temp2 +=  "del __msg_center_divider1location\n";
				temp2 +=  "del __msg_center_divider2location\n";

				try {
					jPythonInterpreter.exec(temp2);
				} catch (PyException e) {
					e.printStackTrace();
				}
			}
		};

		TaskManagerWindow = new TaskManagerFrame();
		// Same pattern as the message center runnable, with a single divider for the task list
		// split pane.
		setupTaskManagerWindow = new Runnable() {
			public void run() {
				// the divider location stays unset unless it can be read from the interpreter
				String temp,temp2,x,y,width="400",height="200",iconified="0",divider1location=null;
				temp =  "import config\n";
				temp += "__task_manager_x=0\n";
				temp += "__task_manager_y=0\n";
				temp += "__task_manager_width=400\n";
				temp += "__task_manager_height=200\n";
				temp += "__task_manager_iconified=0\n";
				temp += "__task_manager_maximized=0\n";
				temp += "__task_manager_divider1location=60\n";
				temp += "try:\n";
				temp += " ini = config.fabspecsIni\n";
				temp += " __task_manager_x=ini.getint('TaskManager','x')\n";
				temp += " __task_manager_y=ini.getint('TaskManager','y')\n";
				temp += " __task_manager_width=ini.getint('TaskManager','width')\n";
				temp += " __task_manager_height=ini.getint('TaskManager','height')\n";
				temp += " __task_manager_iconified=ini.getint('TaskManager','Iconified')\n";
				temp += " __task_manager_maximized=ini.getint('TaskManager','Maximized')\n";
				temp += " __task_manager_divider1location=ini.getint('TaskManager','DividerLocation')\n";
				temp += "except:\n";
				temp += "  pass\n";
				
				try {
					jPythonInterpreter.exec(temp);
				} catch (PyException e) {
					e.printStackTrace();
				}
				
				try {
					x = jPythonInterpreter.get("__task_manager_x",Integer.class).toString();
					x = Integer.parseInt(x)+"";
				} catch (Exception e) {
					x = "0";
				}
				try {
					y = jPythonInterpreter.get("__task_manager_y",Integer.class).toString();
					y = Integer.parseInt(y)+"";
				} catch (Exception e) {
					y = "0";
				}
				try {
					width = jPythonInterpreter.get("__task_manager_width",Integer.class).toString();
					width = Integer.parseInt(width)+"";
				} catch (Exception e) {
					width = "400";
				}
				try {
					height = jPythonInterpreter.get("__task_manager_height",Integer.class).toString();
					height = Integer.parseInt(height)+"";
				} catch (Exception e) {
					height = "200";
				}
				TaskManagerWindow.setBounds(Integer.parseInt(x), Integer.parseInt(y), Integer.parseInt(width), Integer.parseInt(height));
				desktop.add(TaskManagerWindow,desktop.DEFAULT_LAYER);
				try { 
					divider1location= jPythonInterpreter.get("__task_manager_divider1location",Integer.class).toString();
					divider1location= Integer.parseInt(divider1location)+"";
				}  catch (Exception e) {
				}				
				try {
					// A null divider1location makes parseInt throw, which leaves the divider where
					// it is.
					TaskManagerWindow.jSplitPaneTaskManagerTasks.setDividerLocation(Integer.parseInt(divider1location));
				}
				catch(Exception e) {} 
				try { 
					iconified = Integer.parseInt(jPythonInterpreter.get("__task_manager_iconified",Integer.class).toString())+"";
				} catch (Exception e) {
				}
				if(Integer.parseInt(iconified) == 1) {
					try {
						TaskManagerWindow.setIcon(true);
					} catch (PropertyVetoException e1) {
					}
				}
					
				TaskManagerWindow.setVisible(true);
				temp2 =   "del __task_manager_x\n";
				temp2 +=  "del __task_manager_y\n";
				temp2 +=  "del __task_manager_width\n";
				temp2 +=  "del __task_manager_height\n";
				temp2 +=  "del __task_manager_iconified\n";
				temp2 +=  "del __task_manager_maximized\n";
				temp2 +=  "del __task_manager_divider1location\n";
				try {
					jPythonInterpreter.exec(temp2);
				} catch (PyException e) {
					e.printStackTrace();
				}
			}
		};

		// Each frame gets one of the icons loaded above.
		ConsoleWindow.setFrameIcon(fabIcon);
		TaskManagerWindow.setFrameIcon(taskIcon);
		JPythonWindow.setFrameIcon(pyIcon);
		MsgCenterWindow.setFrameIcon(msgIcon);
		
		// The dialogs are owned by this frame. jPythonScriptDialog is handed the shared
		// interpreter.
		configDialog = new ConfigDialog(this);
		settingsDialog = new SettingsDialog(this, false);
		infoDialog = new InfoDialog(this, false);
		jPythonScriptDialog = new JPythonScriptDialog(this, false, jPythonInterpreter);
		fabspecs.splash.setText("Starting the main thread...");
		// Last step: the main thread's startup() uses the frames, runnables and dialogs built
		// above.
		startMainThread();
	}
	
	//Start the application main thread
	protected void startMainThread() {
		connectionWatchThread = null;
		commWatchThread = null;
		t5TimeoutThread = null;
		// Both groups are children of the calling thread's group and siblings of each other, so
		// stopping taskMgrThreadGroup never touches the internal threads. The watch threads go
		// into their common parent.
		taskMgrThreadGroup = new ThreadGroup("taskMgr");
		fabspecsInternalThreadGroup = new ThreadGroup("FABSpecs");
		// Runs this.run(), whose startup() waits until the frame is showing; the constructor
		// itself does not show the frame.
		mainThread = new Thread(this,"FABSpecs main");
		mainThread.start();		
	}
	/**
	 * <DL>
	 * <DD>Description: Calculates the correct number to use for jPanelToolBarPanel 
	 * FlowLayout to be able to view all toolbars on the toolbar panel.</DD>
	 * <DD>Called By: HostSim.jPanelToolBarPanelResized(ComponentEvent),
	 * HostSim.jPanelToolBarPanelComponentAdded(ContainerEvent)</DD>
	 * </DL>
	 */

	 private void jPanelToolBarPanelCheckResize()
	{
		// FlowLayout wraps toolbars into rows, and the number of distinct component y positions is
		// the number of rows in use.
		Component[] _components = jPanelToolBarPanel.getComponents();
		ArrayList toolbar_y_positions=new ArrayList();
		int n_toolbars;
		// With fewer than two components no wrap can happen, so the panel keeps its size.
		if (_components.length < 2){ //there are no toolbars to check
			return;
		}
		int panel_height = jPanelToolBarPanel.getVisibleRect().height;
		// Row height is the main toolbar's preferred height plus 7 pixels, and it is used for
		// every row.
		int toolbar_height = jToolBarMainToolbar.getPreferredSize().height + 7;
		// Example: a visible height of 70 and a toolbar preferred height of 28 give rows of 35 and
		// room for 2.
		int n_theoretical_toolbars = panel_height / toolbar_height;
		
		for(int i=0;i<_components.length;i++){
			Integer toolbar_y = new Integer(_components[i].getLocation().y);
			if(!toolbar_y_positions.contains(toolbar_y)){
				toolbar_y_positions.add(toolbar_y);
			}
		}
		n_toolbars = toolbar_y_positions.size();
		// Example: three toolbars at y 5, 40 and 75 in a 70-pixel panel give 3 rows against room
		// for 2, so the preferred height becomes 105 and the content pane is laid out again.
		if (n_theoretical_toolbars != n_toolbars){
			jPanelToolBarPanel.setPreferredSize(new Dimension(jPanelToolBarPanel.getPreferredSize().width, n_toolbars * toolbar_height));
			getContentPane().invalidate();
			getContentPane().validate();
		}
	}
	//Initialize JComponents
	private void initComponents() { 
		// Every component is created before any is configured, because the adds and listeners
		// below refer to one another. All are static fields, so Python code can reach them through
		// HostSim.
		jScrollPane1 = new JScrollPane();
		jPanelStatusLine = new JPanel();
		status_text = new JTextField();
		jPanelStatusLineLeft = new JPanel();
		ConnectionStatus = new JLabel();
		LoggingStatus = new JLabel();
		jPanelToolBarPanel = new JPanel();
		jToolBarMainToolbar = new JToolBar();
		// Client property that asks the look and feel to draw the toolbar buttons in rollover
		// style.
		jToolBarMainToolbar.putClientProperty("JToolBar.isRollover",Boolean.TRUE);  
		jButtonConnect = new JButton();
		jLabelSeparate1 = new JLabel();
		jButtonConfig = new JButton();
		jButtonJPythonScriptDialog = new JButton();
		jButtonRefresh = new JButton();
		jLabelSeparate2 = new JLabel();
		jButtonClearLog = new JButton();
		jLabelSeparate3 = new JLabel();
		jMenuBarMainMenu = new JMenuBar();
		jMenuFile = new JMenu();
		jMenuItemNewProject = new JMenuItem();
		jMenuItemOpenProject = new JMenuItem();
		jMenuItemConfig = new JMenuItem();
		jSeparatorMenuPreviousProjects = new JSeparator();
		jMenuPreviousProjects = new JMenu();
		jMenuItemLoadPreviousProject1 = new JMenuItem();
		jMenuItemLoadPreviousProject2 = new JMenuItem();
		jMenuItemLoadPreviousProject3 = new JMenuItem();
		jMenuItemLoadPreviousProject4 = new JMenuItem();
		jMenuItemLoadPreviousProject5 = new JMenuItem();
		jMenuItemLoadPreviousProject6 = new JMenuItem();
		jMenuItemLoadPreviousProject7 = new JMenuItem();
		jMenuItemLoadPreviousProject8 = new JMenuItem();
		jMenuItemLoadPreviousProject9 = new JMenuItem();
		jMenuItemLoadPreviousProject10 = new JMenuItem();
		jCheckBoxMenuItemLoadMostRecentProjectOnStartup = new JCheckBoxMenuItem();
		jSeparator1 = new JSeparator();
		jMenuItemSettings = new JMenuItem();
		jCheckBoxMenuItemSaveSettingsOnExit = new JCheckBoxMenuItem();
		jMenuSaveSettings = new JMenuItem();
		jSeparator3 = new JSeparator();
		jMenuExit = new JMenuItem();
		jMenuDebugger = new JMenu();
		jMenuItemOpenDebugger= new JMenuItem();
		jMenuHelp = new JMenu();
		jMenuItemDocumentation = new JMenuItem();
		jMenuItemAbout = new JMenuItem();
		jMenuItemCopyrights = new JMenuItem();
		jMenu1 = new JMenu();
		jMenuItemReadLicenseEnglish = new JMenuItem();
		jMenuItemReadLicenseGerman = new JMenuItem();

		// Closing the window runs the same stop, save and exit sequence as the Exit item.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				exitForm(evt);
			}
		});

		getContentPane().add(jScrollPane1, "Center");

		jPanelStatusLine.setLayout(new BorderLayout());

		// Disabled so it cannot be edited, with black disabled text so it stays readable;
		// updateStatus changes its text.
		status_text.setBackground(Color.lightGray);
		status_text.setText("ok.");
		status_text.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		status_text.setDisabledTextColor(Color.black);
		status_text.setEnabled(false);
		status_text.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
		jPanelStatusLine.add(status_text,BorderLayout.CENTER); 

		// Two equal cells: connection status on the left, logging status on the right.
		jPanelStatusLineLeft.setLayout(new GridLayout(1,2));

		// Initial colour and text. The watch threads and disconnect() replace both.
		ConnectionStatus.setForeground(Color.blue);
		ConnectionStatus.setText("Not Connected.");
		ConnectionStatus.setToolTipText("Connection status indicator. Click to open connection configuration dialog.");
		ConnectionStatus.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		ConnectionStatus.setOpaque(true);
		ConnectionStatus.setRequestFocusEnabled(false);
		// A single plain left click opens the project dialog on the protocol settings tab.
		ConnectionStatus.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				ConnectionStatusMouseClicked(evt);
			}
		});
		jPanelStatusLineLeft.add(ConnectionStatus);

		LoggingStatus.setForeground(Color.blue);
		LoggingStatus.setText("Not Logging.");
		LoggingStatus.setToolTipText("File logging status indicator. Press CTR-L to toggle logging status. Click to open logging configuration.");
		LoggingStatus.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
		// Fixed at 80 by 21 pixels, so changing the text does not resize the status line.
		LoggingStatus.setMaximumSize(new Dimension(80, 21));
		LoggingStatus.setMinimumSize(new Dimension(80, 21));
		LoggingStatus.setPreferredSize(new Dimension(80, 21));
		LoggingStatus.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				LoggingStatusMouseClicked(evt);
			}
		});
		jPanelStatusLineLeft.add(LoggingStatus);

		jPanelStatusLine.add(jPanelStatusLineLeft, BorderLayout.WEST);

		getContentPane().add(jPanelStatusLine, BorderLayout.SOUTH);

		
		// A left-aligned FlowLayout wraps extra toolbars into new rows, and the two listeners
		// below resize the panel to fit them.
		jPanelToolBarPanel.setLayout(new FlowLayout(FlowLayout.LEFT ));
		// A resize can change how many rows FlowLayout needs.
		jPanelToolBarPanel.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent e)
			{
				jPanelToolBarPanelResized(e);
			}
		});
	
		// Fires when a component, such as another toolbar, is added to the panel.
		jPanelToolBarPanel.addContainerListener(new ContainerAdapter()
		{
			public void componentAdded(ContainerEvent e)
			{
				jPanelToolBarPanelComponentAdded(e);
			}
		});

		// This name is the only entry in keep_toolbars, so Reload keeps this toolbar.
		jToolBarMainToolbar.setName("jToolBarMainToolbar");
		// The mnemonic becomes 'C' or 'D' whenever the watch threads or disconnect() change the
		// text.
		jButtonConnect.setMnemonic('o');
		jButtonConnect.setText("Connect");
		jButtonConnect.setMaximumSize(new Dimension(130, 28));
		jButtonConnect.setMinimumSize(new Dimension(130, 28));
		jButtonConnect.setName("MainToolbarButtonConnect");
		jButtonConnect.setPreferredSize(new Dimension(130, 28));
		// The button's text doubles as its state; see jButtonConnectActionPerformed.
		jButtonConnect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonConnectActionPerformed(evt);
			}
		});

		jToolBarMainToolbar.add(jButtonConnect);

		jLabelSeparate1.setText("   ");
		jToolBarMainToolbar.add(jLabelSeparate1);

		jButtonConfig.setMnemonic('p');
		jButtonConfig.setText(" Project ");
		jButtonConfig.setToolTipText("Open the project dialog.");
		// Each toolbar button gets a name because startup() records the names in keep_buttons.
		// Unnamed buttons are removed on Reload and New Project.
		jButtonConfig.setName("MainToolbarButtonProject");
		jButtonConfig.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonConfigActionPerformed(evt);
			}
		});

		jToolBarMainToolbar.add(jButtonConfig);

		jButtonJPythonScriptDialog.setMnemonic('e');
		jButtonJPythonScriptDialog.setText(" Editor ");
		jButtonJPythonScriptDialog.setToolTipText("Open the editor dialog");
		jButtonJPythonScriptDialog.setName("MainToolbarButtonEditor");
		jButtonJPythonScriptDialog.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonJPythonScriptDialogActionPerformed(evt);
			}
		});

		jToolBarMainToolbar.add(jButtonJPythonScriptDialog);

		jButtonRefresh.setMnemonic('r');
		jButtonRefresh.setText(" Reload ");
		jButtonRefresh.setToolTipText("Reinitializes the Python interpreter with the current project");
		jButtonRefresh.setName("MainToolbarButtonReload");
		jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonRefreshActionPerformed(evt);
			}
		});

		jToolBarMainToolbar.add(jButtonRefresh);

		jLabelSeparate2.setText("   ");
		jToolBarMainToolbar.add(jLabelSeparate2);

		jButtonClearLog.setMnemonic('c');
		jButtonClearLog.setText(" Clear ");
		jButtonClearLog.setToolTipText("Clear the logging (console) window");
		jButtonClearLog.setName("MainToolbarButtonClear");
		jButtonClearLog.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonClearLogActionPerformed(evt);
			}
		});

		jToolBarMainToolbar.add(jButtonClearLog);

	
		jLabelSeparate3.setText("   ");
		jToolBarMainToolbar.add(jLabelSeparate3);


		// The main toolbar is the panel's first component; other toolbars added later wrap after
		// it.
		jPanelToolBarPanel.add(jToolBarMainToolbar);
		
		getContentPane().add(jPanelToolBarPanel, BorderLayout.NORTH);

		jMenuFile.setMnemonic('F');
		jMenuFile.setText("File");
		jMenuFile.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuFileActionPerformed(evt);
			}
		});

		jMenuItemNewProject.setMnemonic('N');
		jMenuItemNewProject.setText("New Project");
		jMenuItemNewProject.setToolTipText("Create a new project");
		jMenuItemNewProject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemNewProjectActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemNewProject);

		jMenuItemOpenProject.setMnemonic('O');
		jMenuItemOpenProject.setText("Open Project...");
		jMenuItemOpenProject.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemOpenProjectActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemOpenProject);

		jMenuItemConfig.setMnemonic('E');
		jMenuItemConfig.setText("Edit Project...");
		jMenuItemConfig.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemConfigActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemConfig);

		jMenuFile.add(jSeparatorMenuPreviousProjects);

		jMenuPreviousProjects.setText("Recent Projects...");

		// All ten recent-project items start disabled. Their handlers take the path from the
		// tooltip, so each one needs a "Load Project: " tooltip before it is enabled.
		jMenuItemLoadPreviousProject1.setText("-- not used --");
		jMenuItemLoadPreviousProject1.setEnabled(false);
		jMenuItemLoadPreviousProject1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject1ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject1);

		jMenuItemLoadPreviousProject2.setText("-- not used --");
		jMenuItemLoadPreviousProject2.setEnabled(false);
		jMenuItemLoadPreviousProject2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject2ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject2);

		jMenuItemLoadPreviousProject3.setText("-- not used --");
		jMenuItemLoadPreviousProject3.setEnabled(false);
		jMenuItemLoadPreviousProject3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject3ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject3);

		jMenuItemLoadPreviousProject4.setText("-- not used --");
		jMenuItemLoadPreviousProject4.setEnabled(false);
		jMenuItemLoadPreviousProject4.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject4ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject4);

		jMenuItemLoadPreviousProject5.setText("-- not used --");
		jMenuItemLoadPreviousProject5.setEnabled(false);
		jMenuItemLoadPreviousProject5.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject5ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject5);

		jMenuItemLoadPreviousProject6.setText("-- not used --");
		jMenuItemLoadPreviousProject6.setEnabled(false);
		jMenuItemLoadPreviousProject6.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject6ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject6);

		jMenuItemLoadPreviousProject7.setText("-- not used --");
		jMenuItemLoadPreviousProject7.setEnabled(false);
		jMenuItemLoadPreviousProject7.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject7ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject7);

		jMenuItemLoadPreviousProject8.setText("-- not used --");
		jMenuItemLoadPreviousProject8.setEnabled(false);
		jMenuItemLoadPreviousProject8.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject8ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject8);

		jMenuItemLoadPreviousProject9.setText("-- not used --");
		jMenuItemLoadPreviousProject9.setEnabled(false);
		jMenuItemLoadPreviousProject9.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject9ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject9);

		jMenuItemLoadPreviousProject10.setText("-- not used --");
		jMenuItemLoadPreviousProject10.setEnabled(false);
		jMenuItemLoadPreviousProject10.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemLoadPreviousProject10ActionPerformed(evt);
			}
		});
		jMenuPreviousProjects.add(jMenuItemLoadPreviousProject10);

		jMenuFile.add(jMenuPreviousProjects);

		jCheckBoxMenuItemLoadMostRecentProjectOnStartup.setMnemonic('S');
		// Selected by default. startup() reads it when no project path is given as an argument.
		jCheckBoxMenuItemLoadMostRecentProjectOnStartup.setSelected(true);
		jCheckBoxMenuItemLoadMostRecentProjectOnStartup.setText("Load most recent project at startup");
		jCheckBoxMenuItemLoadMostRecentProjectOnStartup.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCheckBoxMenuItemLoadMostRecentProjectOnStartupActionPerformed(evt);
			}
		});
		jMenuFile.add(jCheckBoxMenuItemLoadMostRecentProjectOnStartup);
		
		jMenuFile.add(jSeparator1);

		jMenuItemSettings.setMnemonic('t');
		jMenuItemSettings.setText("Settings...");
		jMenuItemSettings.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemSettingsActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuItemSettings);

		jCheckBoxMenuItemSaveSettingsOnExit.setMnemonic('S');
		// Its handler copies the state into config.saveSettingsAtExit, which saveSettings() checks
		// on exit.
		jCheckBoxMenuItemSaveSettingsOnExit.setSelected(true);
		jCheckBoxMenuItemSaveSettingsOnExit.setText("Save Settings On Exit");
		jCheckBoxMenuItemSaveSettingsOnExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jCheckBoxMenuItemSaveSettingsOnExitActionPerformed(evt);
			}
		});
		jMenuFile.add(jCheckBoxMenuItemSaveSettingsOnExit);

		jMenuSaveSettings.setMnemonic('t');
		jMenuSaveSettings.setText("Save Settings");
		jMenuSaveSettings.setToolTipText("Save the current window positions");
		jMenuSaveSettings.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuSaveSettingsActionPerformed(evt);
			}
		});
		jMenuFile.add(jMenuSaveSettings);

		jMenuFile.add(jSeparator3);

		jMenuExit.setMnemonic('x');
		// Ctrl+Q fires only the action listener; the mouse listener below needs an actual click.
		jMenuExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
		jMenuExit.setText("Exit");
		jMenuExit.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuExitActionPerformed(evt);
			}
		});
		// Clicking Exit also triggers this mouse listener. The action listener may never run,
		// because System.exit ends the process first.
		jMenuExit.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jMenuExitMouseClicked(evt);
			}
		});
		jMenuFile.add(jMenuExit);
		jMenuBarMainMenu.add(jMenuFile);
		jMenuDebugger.setText("Debug");
		jMenuDebugger.setMnemonic('D');
		jMenuItemOpenDebugger.setText("Open Debugger");
		jMenuItemOpenDebugger.setMnemonic('O');
		jMenuItemOpenDebugger.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemOpenDebuggerActionPerformed(evt);
			}
		});
		jMenuDebugger.add(jMenuItemOpenDebugger);
		jMenuBarMainMenu.add(jMenuDebugger);
		jMenuHelp.setMnemonic('H');
		jMenuHelp.setText("Help");
		// jMenuWindow was built from the desktop in the constructor, before this method ran.
		jMenuBarMainMenu.add(jMenuWindow);
	
		
		
		jMenuItemDocumentation.setText("Documentation");
		jMenuItemDocumentation.setEnabled(false);
		jMenuHelp.add(jMenuItemDocumentation);

		jMenuItemAbout.setMnemonic('A');
		jMenuItemAbout.setText("About FABSpecs");
		jMenuItemAbout.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemAboutActionPerformed(evt);
			}
		});
		jMenuHelp.add(jMenuItemAbout);

		jMenuItemCopyrights.setMnemonic('C');
		jMenuItemCopyrights.setText("Copyrights");
		jMenuItemCopyrights.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemCopyrightsActionPerformed(evt);
			}
		});
		jMenuHelp.add(jMenuItemCopyrights);

		
		jMenu1.setMnemonic('L');
		jMenu1.setText("License");
		
		
		jMenuItemReadLicenseEnglish.setMnemonic('E');
		jMenuItemReadLicenseEnglish.setText("English");
		jMenuItemReadLicenseEnglish.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemReadLicenseEnglishActionPerformed(evt);
			}
		});
		jMenu1.add(jMenuItemReadLicenseEnglish);
		
		
		jMenuItemReadLicenseGerman.setMnemonic('G');
		jMenuItemReadLicenseGerman.setText("German");
		jMenuItemReadLicenseGerman.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jMenuItemReadLicenseGermanActionPerformed(evt);
			}
		});
		jMenu1.add(jMenuItemReadLicenseGerman);
		
		
		jMenuHelp.add(jMenu1);

		
		jMenuBarMainMenu.add(jMenuHelp);

		// The menu bar order is File, Debug, the window menu, then Help.
		setJMenuBar(jMenuBarMainMenu);
	}

	/**
	 * Both listeners recompute the row count through jPanelToolBarPanelCheckResize.
	 */
	final void jPanelToolBarPanelComponentAdded(ContainerEvent evt)
	{
		jPanelToolBarPanelCheckResize();
	}

	final void jPanelToolBarPanelResized(ComponentEvent evt)
	{
		jPanelToolBarPanelCheckResize();
	}

	final void ConnectionStatusMouseClicked(MouseEvent event) {
		// The exact comparison means a plain left click; with Shift or Ctrl held the modifiers
		// differ and nothing happens.
		if (event.getModifiers() == InputEvent.BUTTON1_MASK) {
			if (event.getClickCount() == 1) {
				configDialog.getProjectSettings();
				showDialogOnScreen(configDialog); 
				// getProjectSettings runs before the dialog is shown, and the tab is chosen after.
				configDialog.jTabbedPaneSettings.setSelectedComponent(configDialog.jPanelProtocolSettings);
			}
		} 
	}

	final void LoggingStatusMouseClicked(MouseEvent event) {
		// Same plain-left-click rule as the connection label, here opening the logging tab.
		if (event.getModifiers() == InputEvent.BUTTON1_MASK) {
			if ( event.getClickCount() == 1) {
				configDialog.getProjectSettings();
				showDialogOnScreen(configDialog); 
				configDialog.jTabbedPaneSettings.setSelectedComponent(configDialog.jPanelLogging);
			}
		}
	}
	
	/**
	 * Uses the one-argument execThread, so the debugger's thread is given neither of the two
	 * groups.
	 */
	private void jMenuItemOpenDebuggerActionPerformed(ActionEvent e)
	{
		String code = "import fabdbg\n";
		code += "fabdbg.showDebugger()\n";
		execThread(code);
	}

	private void jCheckBoxMenuItemLoadMostRecentProjectOnStartupActionPerformed(ActionEvent e)
	{
	}

	
	/**
	 * Copies the menu state into config.saveSettingsAtExit as 1 or 0, which saveSettings() tests
	 * at exit.
	 */
	private void jCheckBoxMenuItemSaveSettingsOnExitActionPerformed(ActionEvent e)
	{ 
		String code = "",x = "";
		if(jCheckBoxMenuItemSaveSettingsOnExit.isSelected()) {
			x = "1";
		} else {
			x = "0";
		}
		code = "import config\n";
		code += "config.saveSettingsAtExit = " + x + "\n";
		try {
			jPythonInterpreter.exec(code);
		} catch (PyException e2) {
			e2.printStackTrace();
		}
	}

	private void jMenuFileActionPerformed(ActionEvent e)
	{
	}

	/**
	 * Reload runs on the event thread through exec, so the window does not respond until the
	 * project has loaded again. It relies on the keep_* lists that startup() builds.
	 */
	private void jButtonRefreshActionPerformed(ActionEvent e)
	{
		// currProj is set at startup and by New Project; null means no project has been loaded.
		if(configDialog.currProj == null) {
			JOptionPane.showMessageDialog(this, "You did not load a Project!", "No Project loaded", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String reload = "";
		reload = "import logtool\n";
		reload += "import HostSim\n";
		reload += "import sys\n";
		reload += "import ProjectParser\n";
		reload += "\n";
		reload += "logtool.__close_logfile()\n";
		// Removing every module that was not imported at startup forces project modules to load
		// fresh.
		reload += "for i in sys.modules.keys():\n";
		reload += " if not i in keep_modules:\n";
		reload += "  del sys.modules[i]\n";
		// Globals that were not present at startup are deleted one by one through HostSim.exec in
		// the same interpreter. The loop variable i is deleted even if it is listed in
		// keep_globals.
		reload += "for i in globals().keys():\n";
		reload += " if not i in keep_globals or i == 'i':\n";
		reload += "  HostSim.exec( 'del ' + i)\n";
		reload += "import config\n";
		reload += "c = 0\n";
		reload += "ok = 1\n";
		reload += "import javax.swing\n";
		// The index advances only when nothing was removed, because a removal shifts the next
		// button into index c. getComponentAtIndex returns None past the end, which ends the loop.
		reload += "while ok:\n";
		reload += " b=HostSim.jToolBarMainToolbar.getComponentAtIndex(c)\n";
		reload += " if b != None:\n";
		reload += "  removed = 0\n";
		reload += "  if b.__class__ == javax.swing.JButton:\n";
		reload += "   if not b.getName() or not b.getName() in keep_buttons:\n";
		reload += "    HostSim.jToolBarMainToolbar.remove(b)\n";
		reload += "    HostSim.jToolBarMainToolbar.updateUI()\n";
		reload += "    removed = 1\n";
		reload += "  if not removed:\n";
		reload += "   c += 1\n";
		reload += " else:\n";
		reload += "  ok = 0\n";
		// The outer loop repeats until only the kept toolbars remain, since removals during a pass
		// shift later components.
		reload += "while HostSim.jPanelToolBarPanel.getComponentCount() != len(keep_toolbars):\n";
		reload += " c=0\n";
		reload += " while c < HostSim.jPanelToolBarPanel.getComponentCount():\n";
		reload += "  try:\n";
		reload += "   tb=HostSim.jPanelToolBarPanel.getComponent(c)\n";
		reload += "   if tb != None:\n";
		reload += "    if not tb.getName() or not tb.getName() in keep_toolbars:\n";
		reload += "     HostSim.jPanelToolBarPanel.remove(tb)\n";
		reload += "     HostSim.jPanelToolBarPanel.updateUI()\n";
		reload += "   c += 1\n";
		reload += "  except:\n";
		reload += "   pass\n";
		reload += "import fabdbg\n";
		// Windows built from Python classes have proxy classes in org.python.proxies. These are
		// disposed, except the debugger window.
		reload += "for w in HostSim.getInstance().getOwnedWindows():\n";
		reload += " if w.getClass().__module__ == 'org.python.proxies':\n";
		reload += "  if isinstance(w, fabdbg.FABDebugger):\n";
		reload += "   pass\n";
		reload += "  else:\n";
		reload += "   w.dispose()\n";
		reload += "   del w\n";
		reload += "import java\n";
		reload += "for f in java.awt.Frame.getFrames():\n";
		reload += " if f.getClass().__module__ == 'org.python.proxies':\n";
		reload += "  f.dispose()\n";
		reload += "  del f\n";
		reload += "for f in HostSim.getInstance().desktop.getAllFrames():\n";
		reload += " if f.getClass().__module__ == 'org.python.proxies':\n";
		reload += "  f.dispose()\n";
		reload += "  del f\n";
		// After cleanup, the simulator's messages are cleared, the same project file is loaded
		// again and the message center lists are rebuilt.
		reload += "defaultSimulator.clearMessages()\n";
		reload += "config.loadProject(config.fabspecsProject.configFilePath)\n";
		reload += "HostSim.updateKeysMsgCenter()\n";
		try {
			getInstance().jPythonInterpreter.exec(reload);
		} catch (PyException e2) {
			e2.printStackTrace();
		}

	}

	/**
	 * Follows the same cleanup as Reload, and first stops every live thread in taskMgrThreadGroup,
	 * ignoring any error.
	 */
	private void jMenuItemNewProjectActionPerformed(ActionEvent e)
	{
		String code = "";
		code = "import logtool\n";
		code += "import sys\n";
		code += "import ProjectParser\n";
		code += "logtool.__close_logfile()\n";
		code += "try:\n";
		code += " import java\n";
		code += " threads = java.lang.reflect.Array.newInstance(java.lang.Thread, HostSim.taskMgrThreadGroup.activeCount())\n";
		code += " HostSim.taskMgrThreadGroup.enumerate(threads)\n";
		code += " for i in threads:\n";
		code += "         if i != None:\n";
		code += "                 if i.isAlive():\n";
		code += "                         i.stop()\n";
		code += "except:\n";
		code += " pass\n";
		code += "for i in sys.modules.keys():\n";
		code += " if not i in keep_modules:\n";
		code += "  del sys.modules[i]\n";
		code += "for i in globals().keys():\n";
		code += " if not i in keep_globals or i == 'i':\n";
		code += "  HostSim.exec( 'del ' + i)\n";
		code += "import config\n";
		code += "c = 0\n";
		code += "ok = 1\n";
		code += "import javax.swing\n";
		code += "while ok:\n";
		code += " b=HostSim.jToolBarMainToolbar.getComponentAtIndex(c)\n";
		code += " if b != None:\n";
		code += "         removed = 0\n";
		code += "         if b.__class__ == javax.swing.JButton:\n";
		code += "                 if not b.getName() or not b.getName() in keep_buttons:\n";
		code += "                         HostSim.jToolBarMainToolbar.remove(b)\n";
		code += "                         HostSim.jToolBarMainToolbar.updateUI()\n";
		code += "                         removed = 1\n";
		code += "         if not removed:\n";
		code += "                 c += 1\n";
		code += " else:\n";
		code += "         ok = 0\n";
		code += "for w in HostSim.getInstance().getOwnedWindows():\n";
		code += " if w.getClass().__module__ == 'org.python.proxies':\n";
		code += "     if isinstance(w, fabdbg.FABDebugger):\n";
		code += "         pass\n";
		code += "     else:\n";
		code += "         w.dispose()\n";
		code += "         del w\n";
		code += "import java\n";
		code += "for f in java.awt.Frame.getFrames():\n";
		code += " if f.getClass().__module__ == 'org.python.proxies':\n";
		code += "         f.dispose()\n";
		code += "         del f\n";
		code += "for f in HostSim.getInstance().desktop.getAllFrames():\n";
		code += " if f.getClass().__module__ == 'org.python.proxies':\n";
		code += "         f.dispose()\n";
		code += "         del f\n";
		code += "config.newProject()\n";
		code += "config.fabspecsProject.changed = 1\n";
		code += "config.fabspecsProject.updateProjectSettingsDialog()\n";
		// Set before the script runs, so the Reload check sees a project even if the script fails.
		configDialog.currProj = "new.prj";
		try {
			jPythonInterpreter.exec(code);
		} catch (PyException e2) {
			e2.printStackTrace();
		}
	}
	/**
	 * Prints a license text file, opened relative to the working directory, into the log one line
	 * at a time through the log builtin that startup() installs.
	 */
	private void jMenuItemReadLicenseGermanActionPerformed(ActionEvent e)
	{
		
		String code = "";
		code = "def __show_textfile(filename):\n";
		code += "    try:\n";
		code += "        f = open(filename)\n";
		code += "        myText = f.readlines()\n";
		code += "        for i in myText:\n";
		code += "            log( i)\n";
		code += "    except:\n";
		code += "        log_traceback()\n";
		code += "    f.close()\n";
		code += "__show_textfile('sw-ueberlassungsvertrag-de.txt')\n";
		code += "del __show_textfile\n";
		// Runs in the internal group, so it does not show in the Task Manager.
		execThread(code, "show license",  fabspecsInternalThreadGroup);
		
	}
	private void jMenuItemReadLicenseEnglishActionPerformed(ActionEvent e)
	{
		String code = "";
		code = "def __show_textfile(filename):\n";
		code += "    try:\n";
		code += "        f = open(filename)\n";
		code += "        myText = f.readlines()\n";
		code += "        for i in myText:\n";
		code += "            log( i)\n";
		code += "    except:\n";
		code += "        log_traceback()\n";
		code += "    f.close()\n";
		code += "__show_textfile('sw-transferagreement-en.txt')\n";
		code += "del __show_textfile\n";
		execThread(code, "show license",  fabspecsInternalThreadGroup);
	}
	private void jMenuItemSettingsActionPerformed(ActionEvent e)
	{
		showDialogOnScreen(settingsDialog); 
	}	
	
	private void jMenuItemLoadPreviousProject10ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject10.getToolTipText();
		// Example: the tooltip "Load Project: /work/a.prj" gives "/work/a.prj". The other nine
		// handlers do the same for their own item.
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject9ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject9.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject8ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject8.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject7ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject7.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject6ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject6.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject5ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject5.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject4ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject4.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject3ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject3.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject2ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject2.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}
	
	private void jMenuItemLoadPreviousProject1ActionPerformed(ActionEvent e)
	{
		String dir = jMenuItemLoadPreviousProject1.getToolTipText();
		configDialog.loadProject(dir.substring("Load Project: ".length(),dir.length()));
	}	
	
	private void jMenuItemOpenProjectActionPerformed(ActionEvent e)
	{
		configDialog.selectProject();
	}
	
	/**
	 * Runs config.saveSettings in an internal thread, so saving does not block the event thread.
	 */
	private void jMenuSaveSettingsActionPerformed(ActionEvent e)
	{
		String code = "";
		code = "import config\n";
		code += "config.saveSettings()\n";
		execThread(code, "save settings", fabspecsInternalThreadGroup);
	}
	private void jButtonJPythonScriptDialogActionPerformed(ActionEvent evt)
	{
		showDialogOnScreen(jPythonScriptDialog);
		// Focus goes to the dialog and then to its editor pane, so typing goes straight into the
		// script.
		jPythonScriptDialog.requestFocus(); 
		jPythonScriptDialog.jEditorPanePythonScript.requestFocus();
	}
	private void jMenuItemCopyrightsActionPerformed(ActionEvent e)
	{
		printCopyrights();
	}
	private void jMenuItemAboutActionPerformed(ActionEvent e)
	{
		showDialogOnScreen(infoDialog);
	}

	/**
	 * Clears the console's text component directly; output still waiting in bufferOut arrives
	 * afterwards.
	 */
	private void jButtonClearLogActionPerformed(ActionEvent e)
	{
		ConsoleWindow.raw.setText("");
	}

	private void jButtonConnectActionPerformed(ActionEvent e)
	{
		// The text set by the watch threads decides the action: "Connect" starts a watcher, while
		// "Disconnect" and "Don't Reconnect" stop them.
		if (jButtonConnect.getText().compareTo("Connect") == 0) {
			connect();
		} else if ((jButtonConnect.getText().compareTo("Disconnect") == 0) || (jButtonConnect.getText().compareTo("Don't Reconnect") == 0)){
			disconnect();
		}
	}

	private void jButtonConfigActionPerformed(ActionEvent e)
	{
		configDialog.getProjectSettings();
		showDialogOnScreen(configDialog);
	}

	private void jMenuItemConfigActionPerformed(ActionEvent e)
	{
		configDialog.getProjectSettings();
		showDialogOnScreen(configDialog);
	}

	/**
	 * stopDebugging runs first, then saveSettings(). A failing save is ignored, so the process
	 * still exits.
	 */
	private void jMenuExitActionPerformed(ActionEvent evt)
	{
		stopDebugging();
		try {
			saveSettings(); 
		} catch (Exception e2) {
		}
		System.exit(0); 
	}

	final void jMenuExitMouseClicked(MouseEvent evt) {
		stopDebugging();
		try {
			saveSettings();
		} catch (Exception e) {
		}
		System.exit(0);  
	}

	private void jButtonJPythonCommandRunMousePressed(MouseEvent evt)
	{
	}

	private void jTextFieldHOSTFocusLost(FocusEvent evt)
	{
	}

	private void jTextFieldPortFocusLost(FocusEvent evt)
	{
	}

	/**
	 * Closing the window follows the same sequence as Exit.
	 */
	final void exitForm(WindowEvent evt) {
		stopDebugging();
		try {
			saveSettings();
		} catch (Exception e) {
		}
		System.exit(0);
	}

	/**
	 * A hidden dialog is centred on this frame and shown; a visible one is only brought to the
	 * front.
	 */
	public void showDialogOnScreen(Window d){
		if (!d.isVisible()){
			centerDialog(d);
			d.show();
		} else{
			d.requestFocus(); 
			d.toFront();
		}
	}

	public void connect()
	{
		if(configDialog.jRadioButtonUseHSMS.isSelected()) {
			// The HSMS radio button decides which watcher is used. A thread that has already ended
			// cannot be started again, so a new one takes its place. disconnect() sets the fields
			// to null only when it stops a thread that was alive.
			if(connectionWatchThread == null || !connectionWatchThread.isAlive()) {
				connectionWatchThread = new ConnectionWatchThread(this, "connectionWatchThread" );
				connectionWatchThread.start();
			}
		} else {
			if(commWatchThread == null || !commWatchThread.isAlive()) {
				commWatchThread = new CommWatchThread(this, "CommWatchThread" );
				commWatchThread.start();
			}
		}
	}

	/**
	 * Stops both watchers, whichever one connect() chose, then disconnects the protocol and resets
	 * the indicators.
	 */
	public void disconnect()
	{
		// Each watcher is stopped only if alive; a finished one keeps its reference until
		// connect() replaces it.
		if (connectionWatchThread!= null && connectionWatchThread.isAlive()) {
			connectionWatchThread.stop();
			connectionWatchThread = null;			
		}
		if (commWatchThread!= null && commWatchThread.isAlive()) {
			commWatchThread.stop();
			commWatchThread = null;			
		}
		// The protocol's disconnect runs in an internal thread after the watchers have stopped, so
		// no watcher starts a new connect in between.
		execThread(equipmentVariableName + ".disconnect()", "disconnect", fabspecsInternalThreadGroup);
		
		// Black "Connection Disabled" marks a manual disconnect, as opposed to the red error text.
		jButtonConnect.setText("Connect");
		jButtonConnect.setMnemonic('C');
		ConnectionStatus.setForeground(Color.black);
		ConnectionStatus.setText("Connection Disabled");
	}

	private void centerDialog(Window d) {
		int x,y;
		// Example: a frame at x 100 and 800 wide with a 400-wide dialog gives x = 100 + 200 = 300.
		// A dialog wider than a frame near the left edge gives a negative x, which is clamped to
		// 0; only the left and top edges are clamped.
		x = getX() + (getWidth()-d.getWidth())/2;
		y = getY() + (getHeight()-d.getHeight())/2;
		if (x<0) {
			x=0;
		}
		if (y<0) {
			y=0;
		}
		d.setLocation(x,y);
	}

	/**
	 * Runs on the caller's thread. It sorts the keys of primaryDict and autoReplyDict in Python,
	 * reads both lists back in their printed form, parses them with makeIndexList and pushes them
	 * into the message center, then deletes the temporary names.
	 */
	public static void updateKeysMsgCenter() {
		String[] primaryKeys; 
		String[] secondaryKeys;
		String keys = "";
		keys =     "tmp_primaryKeys = " + equipmentVariableName + ".primaryDict.keys()\n";
		keys += "tmp_primaryKeys.sort()\n";
		keys += "tmp_secondaryKeys = " + equipmentVariableName + ".autoReplyDict.keys()\n";
		keys += "tmp_secondaryKeys.sort()\n";
		exec(keys); 
		keys = jPythonInterpreter.get("tmp_primaryKeys",PyList.class).toString();
		// The printed list, e.g. "['S1F1', 'S2F41']", loses its brackets to become "'S1F1',
		// 'S2F41'". An empty list gives an empty string and no entries.
		primaryKeys = makeIndexList(keys.substring(1,keys.length()-1));
		keys = jPythonInterpreter.get("tmp_secondaryKeys",PyList.class).toString();
		secondaryKeys = makeIndexList(keys.substring(1,keys.length()-1));
		MsgCenterWindow.updateMsgCenterPrimaryList(primaryKeys);
		MsgCenterWindow.updateMsgCenterSecondaryList(secondaryKeys);
		exec("del tmp_primaryKeys\n" + "del tmp_secondaryKeys\n"); 
	}
	public static String[] makeIndexList(String str) {
		int count_arr = 0;
		StringTokenizer tokenizer;
		String token;

		tokenizer = new StringTokenizer(str);
		// One array slot per whitespace-separated token, so each key is taken as a single token.
		count_arr = tokenizer.countTokens();
		String[] box = new String[count_arr];

		for (int i=0; i<count_arr; i++) {
			try {
				token = tokenizer.nextToken();
				// Tokens other than the last end with a quote and a comma: "'S1F1'," loses one
				// leading and two trailing characters to give S1F1. The last token, "'S2F41'",
				// loses one at each end.
				if (i < count_arr-1) {
					box[i] = token.substring(1,token.length()-2);
				} else {
					box[i] = token.substring(1,token.length()-1);    
				}
			} catch (NoSuchElementException exc) {
				// Reached only if the tokenizer runs out early; that slot is then left empty.
				box[i] = ""; 
			}
		}
		return box;
	}
	public static void updateStatus(String text) {
		status_text.setText(text);
	}
	
	/**
	 * Synchronous on the caller's thread; a Python error comes back to the caller as a
	 * PyException.
	 */
	public static void exec (String e) {
		jPythonInterpreter.exec(e);   
	}
	
	public static void execfile (String e) {
		jPythonInterpreter.execfile(e);   
	}
	
	/**
	 * Returns the thread so callers can wait on isAlive(), as startup() does.
	 */
	public static PythonThread execThread (String e) {
		PythonThread tempThread;
		tempThread = new PythonThread("PythonThread");
		tempThread.exec(e);
		return tempThread;
	}
	
	/**
	 * The thread goes into taskMgrThreadGroup, so it is listed in the Task Manager and stopped by
	 * stopDebugging and New Project.
	 */
	public static PythonThread execThread (String toExec, String name) {
		PythonThread tempThread;
		tempThread = new PythonThread(HostSim.taskMgrThreadGroup,name);
		tempThread.exec(toExec);
		return tempThread;
	}
	
	/**
	 * The caller chooses the group; the GUI passes fabspecsInternalThreadGroup for its own work.
	 */
	public static PythonThread execThread (String toExec, String name, ThreadGroup group) {
		PythonThread tempThread;
		tempThread = new PythonThread(group,name);
		tempThread.exec(toExec);
		return tempThread;
	}
	
	/**
	 * Runs synchronously through exec, so a Python error propagates; each caller catches it and
	 * ignores it.
	 */
	private static void saveSettings() {
		String code = "";
		code = "import config\n";
		// Settings are saved when "Save Settings On Exit" is on; an unsaved project is asked
		// about either way. checkForChangedProject runs after saving, so the save happens even
		// if it raises.
		code += "if config.saveSettingsAtExit:\n";
		code += "    config.saveSettings()\n";
		code += "config.checkForChangedProject()\n";
		exec(code);
	}

	/**
	 * Runs on the main thread. Each Python stage that the next one builds on runs in a thread that
	 * this method waits for by yielding until it ends; the builtins and background-thread stage
	 * runs directly through exec.
	 */
	void startup() {
	 	String load, keys;

		//waiting for the window to be visible on the screen
		while(!isShowing()) {
			// Busy-waits, yielding, until the frame is on screen, so the frames set up below land
			// on a visible desktop.
			Thread.yield();
		}
	// spawn necessary output windows
		SwingUtilities.invokeLater(setupTaskManagerWindow);
		// Posted in this order to the event thread, so the task manager is placed first and the
		// console last.
		SwingUtilities.invokeLater(setupMsgCenterWindow);
		SwingUtilities.invokeLater(setupJPythonWindow);
		SwingUtilities.invokeLater(setupConsoleWindow);
		
		fabspecs.splash.setText("Starting the IO redirection...");
		// Created right before the thread that drains it; the stream swap below needs both.
		bufferOut = new ByteArrayOutputStream(8192);
		testclientOut = new PrintStream(bufferOut); 
		redirectionThread = new RedirectionThread(this, "Redirection"); 
		redirectionThread.start();
		// From here on, all output, errors included, goes only to the console window through
		// RedirectionThread. The redirection thread is started before the swap, so output does not
		// pile up in the buffer. Python's sys.stdout/sys.stderr still hold the streams from before
		// the swap, so they are bound to the new one too. They get a plain channel: over an
		// OutputStream Jython makes an interruptible one, and a write from an interrupted thread
		// (a Task Manager interrupt) would close it and testclientOut with it.
		System.setErr(testclientOut);
		System.setOut(testclientOut);
		// Copies the buffer's remaining bytes into testclientOut and reports them all as written.
		// close() does nothing, so the channel stays usable.
		WritableByteChannel console = new WritableByteChannel() {
			public int write(ByteBuffer b) {
				byte[] bytes = new byte[b.remaining()];
				b.get(bytes);
				testclientOut.write(bytes, 0, bytes.length);
				return bytes.length;
			}
			public boolean isOpen() { return true; }
			public void close() { }
		};
		// Both Python streams write through the same channel into testclientOut, so print output
		// and tracebacks reach the console in the order they were written.
		jPythonInterpreter.setOut(new PyFile(new StreamIO(console, false), "<stdout>", "w", -1));
		jPythonInterpreter.setErr(new PyFile(new StreamIO(console, false), "<stderr>", "w", -1));

		fabspecs.splash.setText("Loading the options...");
		// The except clause re-raises, so a failure to apply the saved options is not swallowed in
		// Python.
		load =   "import config\n";
		load += "try:\n";
		load += "  config.fabspecsIni.apply_saved_options()\n";
		load += "except:\n";
		load += "  raise\n";
		PythonThread tempThread;
		try {
		    tempThread = execThread(load,"Configuration loader", fabspecsInternalThreadGroup);
    	    // Busy-waits by yielding until the options loader ends, so the next stage sees the
    	    // applied options.
    	    while(tempThread.isAlive()) {
    			Thread.yield();
    		}
		} catch (PyException e1) {
			e1.printStackTrace();
		}
		
		load = "import HostSim,sys\n";
		load += "from java.lang import System\n";
		load += "import secsii, hsms_ss, tcpipbase, secsi;\n";
		load += "import logtool\n";
		// Default protocol setup before any project is loaded: an HSMS layer over a TCP/IP base
		// aimed at localhost, port 5000.
		load += "hsms_low_level_protocol = [tcpipbase.tcpip_base_class,(\"localhost\",5000)];\n";
		// Creates the global named by equipmentVariableName. The watch threads, disconnect(),
		// Reload and updateKeysMsgCenter all refer to the simulator by that name.
		load += equipmentVariableName + " = secsii.simulator(\"host\", hsms_ss.hsms_ss_class( hsms_low_level_protocol ));\n";
		load += equipmentVariableName + ".clearMessages()\n";
		try {
		    tempThread = execThread(load,"Configuration loader", fabspecsInternalThreadGroup);
    	    while(tempThread.isAlive()) {
    			Thread.yield();
    		}
		} catch (PyException e1) {
			e1.printStackTrace();
		}
		
		load =      "import time,thread\n";
		load += "import fabspecs,sys\n";
		// Every member of the fabspecs module except the listed names becomes a builtin, so
		// project and editor code can use them without an import.
		load += "for __i in dir(fabspecs):\n";
		load += "   if not __i in['__doc__','__name__','__file__','sys','logtool']:\n";
		load += "      sys.builtins[__i] = getattr(fabspecs,__i)\n";
		load += "del __i\n";
		load += "del fabspecs\n";
		load += "del sys\n";
		// Set before any watcher can read them, so get() finds an integer even before the first
		// poll.
		load += "tmp_isConnected = 0 \n";
		load += "tmp_error = 0 \n";
		// Background Python thread. Every 0.2 s it copies isConnected() and the protocol's last
		// error into tmp_isConnected and tmp_error, and it refreshes the Task Manager list when
		// the set of live threads in taskMgrThreadGroup changes. Errors inside an iteration are
		// ignored; it returns only if the sleep raises.
		load += "def fabspecsInternalThread():\n";
		load += "   import java\n";
		load += "   global tmp_isConnected\n";
		load += "   global tmp_error\n";
		load += "   selfThread = java.lang.Thread.currentThread()\n";
		load += "   default_name = selfThread.getName()\n";
		load += "   selfThread.setName(default_name + ': FABSpecs Internal Thread')\n";
		load += "   selfThread.setPriority(java.lang.Thread.NORM_PRIORITY + 1)\n";
		load += "   tg = HostSim._instance.taskMgrThreadGroup\n";
		load += "   tw = HostSim._instance.TaskManagerWindow.jListTaskManagerRunningThreads\n";
		load += "   old_list = []\n";
		load += "   new_list = []\n";
		load += "   while 1:\n";
		load += "      try:\n";
		load += "         time.sleep(0.2)\n";
		load += "      except:\n";
		load += "         return\n";
		load += "      try:\n";
		load += "         tmp_isConnected = " + equipmentVariableName + ".isConnected()\n";
		load += "         tmp_error = " + equipmentVariableName + ".protocol.getLastError()\n";
		load += "         new_list = []\n";
		// The array is sized from activeCount(), which is only an estimate; enumerate fills it up
		// to that size and leaves the rest None, hence the None check.
		load += "         threads = java.lang.reflect.Array.newInstance(java.lang.Thread, tg.activeCount())\n";
		load += "         tg.enumerate(threads)\n";
		load += "         for i in threads:\n";
		load += "            if i != None:\n";
		load += "               if i.isAlive():\n";
		load += "                  new_list.append(i)\n";
		// Compares list contents, so the Swing list is reset only when a thread has started or
		// ended.
		load += "         if new_list != old_list:\n";
		load += "            tw.setListData(new_list)\n";
		load += "            old_list = new_list\n";
		load += "      except:\n";
		load += "         pass\n";
		// Started with thread.start_new_thread, so it is not in taskMgrThreadGroup and is not
		// stopped with it.
		load += "thread.start_new_thread(fabspecsInternalThread,())\n";
		load += "del fabspecsInternalThread\n";
		
		try {
			jPythonInterpreter.exec(load);
		} catch (PyException e1) {
			e1.printStackTrace();
		}

		printCopyrights();
		
		status_text.setText("Loading the project...");

		fabspecs.splash.setText("Loading the project...");
		String dir = "",auto = "";
		// Priority: a path given as the first argument (auto flag 1), else the most recent project
		// if that option is on and item 1 has a tooltip, else default.prj. Both of the latter use
		// auto flag 0.
		if(argv.length > 0) {
			dir = argv[0];
			auto = "1";
		} else {
			if( jCheckBoxMenuItemLoadMostRecentProjectOnStartup.isSelected() 
					&& jMenuItemLoadPreviousProject1.getToolTipText() != null
					&& jMenuItemLoadPreviousProject1.getText() != "-- not used --") {
				dir = jMenuItemLoadPreviousProject1.getToolTipText().substring("Load Project: ".length(),jMenuItemLoadPreviousProject1.getToolTipText().length());
				auto = "0";
			} else { // no auto load of most recent project - load default.prj
				dir = "default.prj";
				File f = new File(installDir, dir);
				// default.prj is looked for in installDir, then in configDir; if neither has a
				// readable file, dir stays the bare name.
				if (!f.exists() || f.isDirectory() || !f.canRead()) {
					f = new File(configDir, dir);
				}
				if (f.exists() && !f.isDirectory() && f.canRead()) dir = f.getPath();
				auto = "0";
			}
		}
		// A bare file name is taken from the working directory, so its parent is that directory.
		configDialog.currLoadDir = new File(dir).getAbsoluteFile().getParent()+ File.separator;
		configDialog.currProj = dir;
		// Quoted so it becomes a Python string literal in the loadProject call below.
		dir = "\"" + configDialog.convertSeparator(dir) + "\"";
		String code = "";
		code =   "import sys\n";
    	code += "import FABSpecsVersionInfo\n";
    	code += "print 'System Information:'\n";
		code += "print 'OS:',System.getProperty( 'os.name',''),System.getProperty( 'os.version','' )\n";
		code += "print 'FABSpecs: ',FABSpecsVersionInfo.version\n";
		code += "print 'Jython: ',sys.version\n";
		code += "#print 'Platform:',sys.platform\n";
		code += "print 'Java Runtime name:',System.getProperty( 'java.runtime.name','')\n";
		code += "print 'VM name:',System.getProperty( 'java.vm.name','')\n";
		code += "print 'VM info:',System.getProperty( 'java.vm.info','')\n";
		code += "print 'VM version:',System.getProperty( 'java.vm.version','')\n";
		code += "print 'VM vendor:',System.getProperty( 'java.vm.vendor','')\n";
		code += "print '-' * 77\n";
		// Imported before the snapshots, so fabdbg is among the kept modules and survives Reload
		// and New Project.
		code += "import fabdbg # force module to be stored in keep_modules\n";
		// Each snapshot is taken only once per interpreter; the has_key guards keep later runs
		// from replacing it.
		code += "if not globals().has_key('keep_globals'):\n";
		code += "    global keep_globals\n";
		code += "    keep_globals = globals().keys()\n";
		code += "    keep_globals.append('keep_globals')\n";
		code += "if not globals().has_key('keep_modules'):\n";
		code += "    global keep_modules\n";
		code += "    keep_modules = sys.modules.keys()\n";
		code += "    keep_globals.append('keep_modules')\n";
		// Records the names of the JButtons now on the main toolbar; Reload and New Project remove
		// any other buttons.
		code += "if not globals().has_key('keep_buttons'):\n";
		code += " import HostSim\n";
		code += " import javax.swing\n";
		code += " keep_buttons = []\n";
		code += " ok = 1\n";
		code += " c = 0\n";
		code += " while ok:\n";
		code += "  b=HostSim.jToolBarMainToolbar.getComponentAtIndex(c)\n";
		code += "  if b != None:\n";
		code += "   if b.__class__ == javax.swing.JButton:\n";
		code += "    if b.getName() and not b.getName() in keep_buttons:\n";
		code += "     keep_buttons.append(b.getName())\n";
		code += "   c += 1\n";
		code += "  else:\n";
		code += "   ok = 0\n";
		code += " keep_globals.append('keep_buttons')\n";
		code += " keep_toolbars = ['jToolBarMainToolbar']\n";
		code += " keep_globals.append('keep_toolbars')\n";
		code += " del ok\n";
		code += " del c\n";
		code += " del b\n";
		code += "import config\n";
		code += "try:\n";
		code += "    config.loadProject(" + dir + "," + auto + ")\n";
		code += "except:\n";
		code += "    import traceback\n";
		// A failed load is printed only when sys.last_value is set, and startup carries on either
		// way.
		code += "    if sys.last_value != None:\n";
		code += "        traceback.print_last()\n";
		// The message center lists are filled in the loader thread and again below on the main
		// thread.
		code += "HostSim.updateKeysMsgCenter()\n";
		code += "del sys\n";
		code += "del FABSpecsVersionInfo\n";
		try {
		    // The project load also runs as an internal thread and is waited for, so the settings
		    // below see its result.
		    tempThread = execThread(code,"Project loader", fabspecsInternalThreadGroup);
    	    while(tempThread.isAlive()) {
    			Thread.yield();
    		}
		} catch (PyException e1) {
			e1.printStackTrace();
		}
		
		// Both take the folder of the chosen project file as their starting directory.
		jPythonScriptDialog.pydir = configDialog.currLoadDir;
		ConsoleWindow.logdir = configDialog.currLoadDir;
		TaskManagerWindow.updateGlobalFunctions();
		updateKeysMsgCenter();
		fabspecs.splash.setText("Startup finished. FABSpecs is ready.");
		status_text.setText("Startup finished. FABSpecs is ready.");
		// Keeps the splash up with its final message for one second before disposing it.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		fabspecs.splash.dispose();
	}

	private void printCopyrights() {
		String x;
		x = "def __print_fabspecs_copyrights():\n";
		x += "   import sys\n";
		x += "   print '--------------------------- FABSpecs Copyright -----------------------------'\n";
		x += "   print 'Copyright (c) 2002-2005 Example Software Ltd'\n";
		x += "   print 'All rights reserved.\\n'\n";
		x += "   print 'Copyright (c) 2000-2001 Sample Systems Inc'\n";
		x += "   print 'All rights reserved.\\n\\n'\n"; 
		x += "   print '---------------------------- Jython Copyright ------------------------------'\n";
		x += "   print sys.copyright\n";
		x += "   print '-' * 77\n";
		x += "__print_fabspecs_copyrights()\n";
		x += "del __print_fabspecs_copyrights";
		exec(x);
	}

	/**
	 * Stops every thread in taskMgrThreadGroup and the editor's running script, if there is one;
	 * it is called before settings are saved on exit.
	 */
	private void stopDebugging() {
		taskMgrThreadGroup.stop();
		if(jPythonScriptDialog.pythonThread != null && jPythonScriptDialog.pythonThread.isAlive())
			jPythonScriptDialog.pythonThread.stop();
	}
	/**
	 * Main thread body: startup() once, then an endless loop calling Runtime.gc() every
	 * gc_interval seconds, 30 by default.
	 */
	public void run() {
		Runtime rt = Runtime.getRuntime();
		startup();
		while(true) {
			try {
				rt.gc();
				Thread.sleep(gc_interval * 1000);
			} catch (InterruptedException e) {
				System.out.println("problem in main thread!");
			}
		}
	}
	/**
	 * Formats each character of amessage as two hex digits, 16 per line, with each line starting
	 * with prefix. Twenty bytes, for example, give one full line of 16 and one line of 4.
	 */
	public PyList logHexDump(PyString prefix, PyString amessage) {
		// Example: the prefix "> " with the three characters A, B and a newline gives the single
		// entry "> 41 42 0a " followed by a newline.
		PyList out = new PyList();
		int hex_size = 16;
		String line = "";
		int bytesOnLine = 0;
		line = prefix.toString();
		for(int i = 0; i < amessage.__len__(); i++) {
			// A full line is flushed only when another character arrives, so exactly 16 characters
			// leave no empty trailing line. Empty input still gives one line that holds just the
			// prefix.
			if(bytesOnLine == hex_size) {
				line += "\n";
				out.append(new PyString(line));
				line = prefix.toString();
				bytesOnLine = 0;
			}
			bytesOnLine++;
			// Takes the character code of each one-character item; codes below 0x10 get a leading
			// zero just below.
			String hex = Integer.toHexString(amessage.__getitem__(i).toString().charAt(0));
			if(hex.length() == 1) {
				hex = "0" + hex;
			}
			line += hex + " ";
		}
		line += "\n";
		out.append(new PyString(line));
		return out;
	}

   // Variables declaration - do not modify
   public static JButton jButtonClearLog;
   /**
    * These public statics are how Python code reaches the widgets, for example
    * HostSim.jToolBarMainToolbar in the Reload and startup scripts.
    */
   public static JButton jButtonConfig;
   public static JButton jButtonConnect;
   public static JButton jButtonJPythonScriptDialog;
   public static JButton jButtonRefresh;
   public static JLabel jLabelSeparate1;
   public static JLabel jLabelSeparate2;
   public static JLabel jLabelSeparate3;
   public static JMenu jMenu1;
   public static JMenu jMenuFile;
   public static JMenu jMenuHelp;
   public static JMenu jMenuPreviousProjects;
   public static JMenuBar jMenuBarMainMenu;
   public static JMenuItem jMenuExit;
   public static JMenuItem jMenuItemAbout;
   public static JMenuItem jMenuItemConfig;
   public static JMenuItem jMenuItemCopyrights;
   public static JMenuItem jMenuItemDocumentation;
   public static JMenuItem jMenuItemLoadPreviousProject1;
   public static JMenuItem jMenuItemLoadPreviousProject10;
   public static JMenuItem jMenuItemLoadPreviousProject2;
   public static JMenuItem jMenuItemLoadPreviousProject3;
   public static JMenuItem jMenuItemLoadPreviousProject4;
   public static JMenuItem jMenuItemLoadPreviousProject5;
   public static JMenuItem jMenuItemLoadPreviousProject6;
   public static JMenuItem jMenuItemLoadPreviousProject7;
   public static JMenuItem jMenuItemLoadPreviousProject8;
   public static JMenuItem jMenuItemLoadPreviousProject9;
   public static JMenuItem jMenuItemNewProject;
   public static JMenuItem jMenuItemOpenDebugger;
   public static JMenuItem jMenuItemOpenProject;
   public static JMenuItem jMenuItemReadLicenseEnglish;
   public static JMenuItem jMenuItemReadLicenseGerman;
   public static JMenuItem jMenuItemSettings;
   public static JMenu jMenuDebugger;
   public static JPanel jPanelStatusLine;
   public static JPanel jPanelToolBarPanel;
   public static JPanel jPanelStatusLineLeft;
   public static JScrollPane jScrollPane1;
   public static JSeparator jSeparator1;
   public static JSeparator jSeparator3;
   public static JSeparator jSeparatorMenuPreviousProjects;
   /**
    * Its component name is the only entry in keep_toolbars.
    */
   public static JToolBar jToolBarMainToolbar;
	/**
	 * Set by updateStatus and by startup() for progress messages.
	 */
	public static JTextField status_text;
   /**
    * Text and colour are set by both watch threads and by disconnect(), together with the Connect
    * button's text.
    */
   public static JLabel ConnectionStatus;
	public static JLabel LoggingStatus;
   public static JMenuItem jMenuSaveSettings;
   /**
    * Read once in startup() to decide whether to load recent project 1.
    */
   public static JCheckBoxMenuItem jCheckBoxMenuItemLoadMostRecentProjectOnStartup;
   public static JCheckBoxMenuItem jCheckBoxMenuItemSaveSettingsOnExit;


	
}
