import org.python.core.Py;
import org.python.core.PyException;

class PythonThread extends Thread {
    
    //---------------------------------------------------------------------------
    /** Constuctor */
    public PythonThread(String name) {
        // Give it a name, so we can find it
        // when debugging
        super(name);
        // Normal priority, so script threads do not starve or outrun the GUI thread.
        setPriority(Thread.NORM_PRIORITY);
    }

    //---------------------------------------------------------------------------
    /** Constuctor */
    public PythonThread(ThreadGroup group, String name) {
        // Give it a name, so we can find it
        // when debugging
        super(group, name);
        setPriority(Thread.NORM_PRIORITY);
    }

    //---------------------------------------------------------------------------
     @Override
    public void run() {
        // Only the thread named "PythonEditorThread" drives the script dialog's status label, so
        // other script threads run without touching the editor UI.
        if (getName().compareTo("PythonEditorThread")==0) JPythonScriptDialog.status.setText("Script running...");
        try {
            
            // execString must be set before the thread starts; exec() below is the only place that
            // sets it and then starts the thread. While the debugger is armed, fabdbg traces
            // this thread first (Jython keeps sys.settrace per thread).
            HostSim.jPythonInterpreter.exec("__import__('fabdbg').trace()");
            HostSim.jPythonInterpreter.exec(execString);
            if (getName().compareTo("PythonEditorThread")==0) JPythonScriptDialog.status.setText("Script finished.");
        
        } catch (PyException e) {
            
            // try to convert the JPython exception to a java exception
            Object tmpPyJavaObj = e.value.__tojava__(Throwable.class);
            // test if we got a java object
            boolean isJavaObject = (tmpPyJavaObj!=null)&(tmpPyJavaObj!=Py.NoConversion);
            // check what kind of exception we have
            if (isJavaObject) {
                // we got a java object
                String javaExceptionMessage = ((Throwable)tmpPyJavaObj).getMessage();
                
                // We got a user abort exception
                if ("UserAbort".equals(javaExceptionMessage) || tmpPyJavaObj instanceof ThreadDeath) {
                    // A Java exception whose message is exactly "UserAbort", or the ThreadDeath of
                    // Thread.stop(), counts as a deliberate
                    // stop, is reported as an abort rather than an error, and is rethrown so the
                    // thread ends with it.
                    if (getName().compareTo("PythonEditorThread")==0) JPythonScriptDialog.status.setText("Script aborted (UserAbort).");
                    // show a message
                    System.out.println(">>> Script aborted (UserAbort) <<<");
                    // Thread.stop() leaves the thread interrupted, and the default handler prints
                    // the rethrown abort through a Jython file over System.err whose channel a
                    // write from an interrupted thread closes, and System.err with it.
                    Thread.interrupted();
                    
                    // rethrow the exception
                    throw e;
                
                // We got a real exception
                } else {
                    // display the java stack trace
                    e.printStackTrace();
                    if (getName().compareTo("PythonEditorThread")==0) JPythonScriptDialog.status.setText("Script aborted with exception.");
                }
            } else {
                // The Python error did not map to a Java Throwable, so only the Jython stack trace
                // is printed.
                e.printStackTrace();
                if (getName().compareTo("PythonEditorThread")==0) JPythonScriptDialog.status.setText("Script aborted with exception.");
            }
        }
        
    }

    //---------------------------------------------------------------------------
    public void exec(String execString) {
        // The field is written before start(), so run() sees it; a thread can be started once
        // only, so a second call throws IllegalThreadStateException.
        this.execString=execString;
        // and start it
        start();
    }

    //---------------------------------------------------------------------------
    public String execString;
}
