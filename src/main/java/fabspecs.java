import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.python.util.PythonInterpreter;

/**  fabspecs starter for  FABSpecs
  *
  * Simple start class which:
  *  - finds the install directory,
  *  - creates or verifies the config directory and the default config file,
  *  - creates or verifies the python registry,
  *  - sets up the python properties and initializes the python interpreter
  *
  * Then create an instance of HostSim and show it.
  */
public class fabspecs {
  public static PythonInterpreter  pythonInterpreter;
  public static final String publisher  = "FABMation";
  public static final String publicName = "FABSpecs";
  public static final String configFile   = "fabspecs.ini";

  private static HostSim            mainWindow;
  public  static Splash            splash;
  private static Splash            splash2;
  private static Splash            splash_hlp;

  /***
   * Find the specified file directly in the given directory
   * @param dir directory to look in
   * @param dirName name of the file to find
   * @return the file, or null if it doesn't exist or is a directory
   */
  static File findFile(File dir, String dirName) {

    File file = new File(dir, dirName);

    if (!file.exists() || file.isDirectory()) return null;

    return file;
  }

  /***
   * Find in all sub-directory the specified directory
   * @param dir directory to search
   * @param dirName to find
   * @return list of all matching directories
   */
  static ArrayList findDirs(File dir, String dirName) {

    File[] subdirs = dir.listFiles();
    ArrayList found = new ArrayList();

    if (subdirs != null) {
      for ( int i=0; i < subdirs.length; i++ ) {
        // A subdirectory whose name equals dirName is added, and recursion then continues into it
        // as well, so nested matches are found too.
        if (subdirs[i].getName().compareTo(dirName)==0
           && subdirs[i].isDirectory())
          found.add(subdirs[i]);
        // look if we have any sub-directory to dirName
        if (subdirs[i].isDirectory() && !subdirs[i].getName().startsWith("..")) {
          found.addAll(findDirs(subdirs[i], dirName));
        }
      }
    }
    return found;
  }


  static void startup(String args[]) {

  //--------------------------------------------------------------------------
  // Step 1:    Show the Splash Screen.
  //--------------------------------------------------------------------------
    splash = new Splash(null);
    splash.show();

  //--------------------------------------------------------------------------
  // Step 2        Finds the install directory (that the .jar file resides in).
  //               Find the Working Directory.
  //               NOTE: When a applet (./.jar) is installed as a Desktop ICON the current Working
  //                Directory will not be the install directory.
  //--------------------------------------------------------------------------
    Class thisClass = fabspecs.class;
    URL        url = thisClass.getProtectionDomain().getCodeSource().getLocation();
    File instDir;

    try
    {
		// The jar URL is decoded as a URI, so every percent escape turns back into its character.
		// If the path cannot be made canonical, the fallback is the working directory.
		instDir = (new File(url.toURI())).getParentFile().getCanonicalFile();
	    System.out.println("instDir: " +instDir);
    }
    catch (Exception e)
    {
		instDir = new File(".");  // instDir is the relative Working (or current) directory.
    }
    System.out.println("user.home: "           +System.getProperty("user.home"));
    System.out.println("user.dir: "            +System.getProperty("user.dir"));
    System.out.println("My Documents: "        +System.getProperty("nativej.csidl.personal"));
    System.out.println("appdata: "             +System.getProperty("nativej.csidl.appdata"));
    System.out.println("localappdata: "        +System.getProperty("nativej.csidl.local.appdata"));

    File configDir = null;
    File propFile = null;
    // The config directory is chosen by precedence: the nativej local appdata folder, then the
    // nativej appdata folder, and only then a hidden ".FABSpecs" folder under user.home.
    if (System.getProperty("nativej.csidl.local.appdata") != null) {
      File vistaHome= new File(System.getProperty("nativej.csidl.local.appdata"));
      configDir = new File(vistaHome, publisher+File.separator+publicName);
    }
    else if (System.getProperty("nativej.csidl.appdata") != null) {
      File xpHome= new File(System.getProperty("nativej.csidl.appdata"));
      configDir = new File(xpHome, publisher+File.separator+publicName);
    } else {
      File norm= new File(System.getProperty("user.home"));
      configDir = new File(norm, "."+publicName);
    }

    // The config directory counts as usable if it already exists or mkdirs() creates it. Otherwise
    // the program stops with exit code 1.
    if (!configDir.exists() && !configDir.mkdirs()) {
      System.out.println("Cannot create my config directory - (" + fabspecs.configFile+").");
      JOptionPane.showMessageDialog(null, "Cannot create my config directory - ("+fabspecs.configFile+").", "FABSpecs Alert", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }

    propFile   = new File(configDir, fabspecs.configFile);

    if (!propFile.exists()) {
      try {
        if (!propFile.createNewFile()) {
          System.out.println("Cannot create my configuration file - (" + propFile + ").");
          JOptionPane.showMessageDialog(null, "Cannot create my configuration file - ("+propFile+").", "FABSpecs Alert", JOptionPane.ERROR_MESSAGE);
          System.exit(1);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (!propFile.canRead()) {
      System.out.println("No permission to read my configuration file - (" + propFile + ").");
      JOptionPane.showMessageDialog(null, "No permission to read my configuration file - ("+propFile+").", "FABSpecs Alert", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
    if (!propFile.canWrite()) {
      System.out.println("No permission to write my configuration file - (" + propFile + ").");
      JOptionPane.showMessageDialog(null, "No permission to write my configuration file - ("+propFile+").", "FABSpecs Alert", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
    // Defaults are copied only when the ini file is empty. Once it holds any content it is never
    // overwritten, and default.prj is copied only in the same case.
    if(propFile.length()==0)
    {
      String propData= new String();
      try {
        // The default ini text is read from the resource "fabspecs.ini", resolved relative to this
        // class. If the read fails, propData stays empty and an empty file is written.
        propData = streamToString(thisClass.getResourceAsStream(fabspecs.configFile));
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        PrintWriter pw= new PrintWriter(new FileWriter(propFile));
        pw.print(propData);
        pw.flush();
        pw.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      //Copy a default .prj file.
      try {
        File prjFile = new File(configDir, "default.prj");
        // The existing return value is ignored, so an existing default.prj is overwritten by the
        // bundled copy whenever the ini file was empty.
        prjFile.createNewFile();
        propData= streamToString(thisClass.getResourceAsStream("default.prj"));
        PrintWriter pw= new PrintWriter(new FileWriter(prjFile));
        pw.print(propData);
        pw.flush();
        pw.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    configDir = propFile.getParentFile();
    System.out.println("ini file: " + propFile.getPath());

    // FABSpecs can use its own internal Jython package, if it doesn't exist, create the directory.
    File pydir    = null;
    File pyFile   = null;
    File mainPy   = null;
    // The python directory and its registry file live under the config directory, so the config
    // directory must already exist before this point.
    File pythonDir = new File(configDir, "python");
    pyFile        = new File(pythonDir, "registry");
    if (!pythonDir.exists() && !pythonDir.mkdirs())  {
      System.out.println("Cannot create my python directory - (" + pythonDir +").");
      JOptionPane.showMessageDialog(null, "Cannot create my python directory - ("+pythonDir+").", "FABSpecs Alert", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
    if (!pyFile.exists()) {
      try {
        if (!pyFile.createNewFile()) {
          System.out.println("Cannot create my python registry - (" + pyFile + ").");
          JOptionPane.showMessageDialog(null, "Cannot create my python registry - ("+pyFile+").", "FABSpecs Alert", JOptionPane.ERROR_MESSAGE);
          System.exit(1);
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (!pyFile.canRead()) {
      System.out.println("No permission to read my python registry - (" + pyFile + ").");
      JOptionPane.showMessageDialog(null, "No permission to read my python registry - ("+pyFile+").", "FABSpecs Alert", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
    if (!pyFile.canWrite()) {
      System.out.println("No permission to write my python registry - (" + pyFile + ").");
      JOptionPane.showMessageDialog(null, "No permission to write my python registry - ("+pyFile+").", "FABSpecs Alert", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }
    // As with the ini file, the bundled "registry" resource is written only when the registry file
    // is empty.
    if(pyFile.length()==0)
    {
      String propData= new String();
      try {
        propData = streamToString(thisClass.getResourceAsStream("registry"));
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        PrintWriter pw= new PrintWriter(new FileWriter(pyFile));
        pw.print(propData);
        pw.flush();
        pw.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    System.out.println("registry: " + pyFile.getPath());

  //--------------------------------------------------------------------------
  // Step3:    Load all the Java properties.
  //--------------------------------------------------------------------------
    Properties pythonProps = new Properties();
    Properties systemProps = System.getProperties();

    // JYTHON extract all keys 'python.*'
    Enumeration en = systemProps.propertyNames();
    while (en.hasMoreElements()) {
      String s = (String)en.nextElement();
      if (s.startsWith("python.")) {
        pythonProps.put(s, System.getProperty(s));
      }
    }
    // A python.home already given on the command line wins. Otherwise python.home is the python
    // directory that holds the registry file.
    if ( systemProps.getProperty("python.home")==null)
      systemProps.put("python.home", pyFile.getParentFile().getPath());

    // A newly created File is never null, so the else branch is never taken. The cachedir path is
    // set whether or not the directory exists.
    File cachedir = new File(pythonDir, "cachedir");
    if (cachedir != null) {
      systemProps.put ("python.cachedir", cachedir.getPath());
      System.out.println("cachedir: " + cachedir.getPath());
    }
    else {
      System.out.println("cachedir not found. ");
    }

    //JYTHON Build python.path from the install directory.
    String instDirC;

    try
    {
		instDirC= instDir.getCanonicalPath().replaceAll("%20"," ");
    }
    catch (Throwable e)
    {
		instDirC= ".";
    }
    // The search order is <inst>/fablib, then <inst>/Lib, then <inst> itself. The path ends with a
    // trailing path separator.
    systemProps.put("python.path", instDirC+File.separator+"fablib"
                               +File.pathSeparator+instDirC+File.separator+"Lib"+File.pathSeparator+instDirC+File.pathSeparator);
    System.out.println("python.home: " + systemProps.getProperty("python.home"));
    System.out.println("python.path: " + systemProps.getProperty("python.path"));

  //--------------------------------------------------------------------------
  // Step4:    Initialize the python interpreter.
  //--------------------------------------------------------------------------
    try {
      // PythonInterpreter.initialize must run before the interpreter is constructed so that
      // python.home, python.cachedir and python.path take effect.
      PythonInterpreter.initialize(systemProps, pythonProps, args);
        pythonInterpreter = new PythonInterpreter();
    }
    catch (Throwable e) {
      System.out.println("Failed to initialize the python interpreter. Quitting");
      splash.setText("No python interpreter. Quitting");
      try {
        // The pause keeps the splash message visible for about 3 seconds before the exit.
        Thread.sleep(3000);
      } catch (Throwable t) {}
      System.exit(1);
    }


  //-------------------------------------------------------------------------------------------------
  // Step 5:    Hand the directories to HostSim and create the main window.
  //-------------------------------------------------------------------------------------------------
	HostSim.installDir= instDir;
	HostSim.configDir= configDir.getPath();

    mainWindow = HostSim.getInstance (args, pythonInterpreter);


	// The old splash is kept here so it can be disposed only after the main window is shown, which
	// avoids a frame with nothing on screen.
	splash_hlp = splash;

//------------------------------------------------------------------------------------------------------------------------------------------------
//Step 6:    Replace the startup splash with one owned by the main window.
//------------------------------------------------------------------------------------------------------------------------------------------------
    splash2 = new Splash(mainWindow);
    // The new splash, owned by the main window, carries over the current message. The public
    // splash field then points to it for later use.
    splash2.setText(splash.getText());
	splash = splash2;

  //Step 7:    fabspecs will come to the top.
	mainWindow.show();
	splash_hlp.dispose();
}

  /**
   * Reads the stream to its end using 4096-byte chunks and decodes the bytes with the platform
   * default charset. The stream is not closed here.
   */
  private final static String streamToString(InputStream stream) throws IOException
  {
    ByteArrayOutputStream baos= new ByteArrayOutputStream();
    byte[] data= new byte[4096];
    int l, count= 0, d;
    // If getResourceAsStream found no resource, the stream is null. The resulting
    // NullPointerException is not an IOException, so the caller's catch does not handle it.
    while((l=stream.read(data, 0, data.length))!=-1)
    {
      baos.write(data, 0, l);
      count+= l;
    }
    stream.close();
    return baos.toString();
  }

  public static String getUserHome() {
    // The "My Documents" folder from nativej is preferred when set; otherwise user.home is
    // returned.
    if (System.getProperty("nativej.csidl.personal") != null)
      return System.getProperty("nativej.csidl.personal");
    else
      return (System.getProperty("user.home"));

  }

  /** Main entry point if we are being run as an Application.
    */

  public static void main(String[] args)
  {
   //Requires java 1.4.X or better
   if (System.getProperty("java.vm.version").compareTo("1.4") < 0) {
      System.out.println("Unsupported Java version. Need 1.4.X or better.");
      JOptionPane.showMessageDialog(null, "Unsupported Java version. Need 1.4.X or better.", "Alert", JOptionPane.ERROR_MESSAGE);
      System.exit(1);
    }

    startup(args);
  }
}
