"""fabdbg: the debugger behind JDialogDebugger (Debug > Open Debugger).

JDialogDebugger is only the view. FABDebugger wires its Debug Start/Stop, Next and Continue
buttons; while it is armed, each script thread that HostSim.execThread starts (editor, Task
Manager, Python Command window) is traced from its start (PythonThread.run calls trace(): Jython
keeps sys.settrace per thread). A traced script stops where isBreakpoint() says, or at the next
line after Next, and waits in its own thread for the user's action; the event thread never waits.
Jython calls each trace function in synchronized (imp.class), so the waits let go of that monitor
(_wait): other scripts go on meanwhile, and one that stops as well waits its turn.
"""
import os
import sys
import time
import threading

import HostSim
import JDialogDebugger
from java.lang import Class, Object, Thread
from javax.swing import SwingUtilities

_debugger = None                  # the one FABDebugger: the dialog's widgets are static
_stopLock = threading.Lock()      # one script at a time waits at a stop, the others for their turn
_traceMonitor = Class.forName('org.python.core.imp')  # Jython's PythonTraceFunction holds it
_fablibDir = os.path.dirname(os.path.abspath(__file__)) + os.sep
_scripts = {}                     # co_filename -> true for a file of the user's scripts
_ARMED = 'Debugging: scripts started from now on stop at the breakpoints.'


def _make():
    """Makes the one debugger, hidden; its constructor installs the program's key handler (Ctrl-L)."""
    global _debugger
    if _debugger is None:
        _debugger = FABDebugger()


def showDebugger():
    """Shows the debugger (Debug > Open Debugger)."""
    def show():
        _make()
        HostSim.getInstance().showDialogOnScreen(_debugger)
    SwingUtilities.invokeLater(show)


def trace():
    """Run by PythonThread.run before its script: traces this thread while the debugger is armed."""
    if _debugger is not None and _debugger.armed:
        sys.settrace(_Tracer().call)


def _wait():
    """Waits 0.1 s; in a trace function on Jython's trace monitor, which it lets go of meanwhile."""
    if Thread.holdsLock(_traceMonitor):
        Object.wait(_traceMonitor, 100)
    else:
        time.sleep(0.1)


def _isScript(fileName):
    """A file of the user's: one on disk that is not part of fablib (Jython's Lib is in the jar)."""
    script = _scripts.get(fileName)
    if script is None:
        path = os.path.abspath(fileName)
        script = _scripts[fileName] = os.path.isfile(path) and not path.startswith(_fablibDir)
    return script


class _Tracer:
    """The trace of one script thread; step is set by Next and cleared by Continue."""

    def __init__(self):
        self.step = 0
        self.lineTrace = self.line

    def call(self, frame, event, arg):
        if not _debugger.armed:
            sys.settrace(None)
            return None
        if _isScript(frame.f_code.co_filename):
            return self.lineTrace
        return None

    def line(self, frame, event, arg):
        if not _debugger.armed:
            return None
        if event == 'line' and (self.step or _debugger.isBreakpoint(frame.f_code.co_filename, frame.f_lineno)):
            self.step = _debugger.stopAt(frame) == JDialogDebugger.USER_ACTION_NEXT
        return self.lineTrace


class FABDebugger(JDialogDebugger):
    """The debugger dialog, owned by the main window; made once by showDebugger()."""

    def __init__(self):
        JDialogDebugger.__init__(self, HostSim.getInstance(), 0)
        self.armed = 0
        JDialogDebugger.jButtonToggleDebug.actionPerformed = self.toggleDebug
        JDialogDebugger.jButtonNext.actionPerformed = lambda event: self.setUserAction(JDialogDebugger.USER_ACTION_NEXT)
        JDialogDebugger.jButtonContinue.actionPerformed = lambda event: self.setUserAction(JDialogDebugger.USER_ACTION_CONTINUE)

    def toggleDebug(self, event):
        """Debug Start arms the debugger for the scripts started from now on; Debug Stop disarms
        it and lets a script that waits at a stop run to its end."""
        self.armed = not self.armed
        if self.armed:
            self.setUserAction(JDialogDebugger.USER_ACTION_NONE)
            JDialogDebugger.jButtonToggleDebug.setText('Debug Stop')
            self.setStatus(_ARMED)
        else:
            self.setUserAction(JDialogDebugger.USER_ACTION_STOP)
            JDialogDebugger.jButtonToggleDebug.setText('Debug Start')
            self.setStatus('Debugging stopped.')
        JDialogDebugger.jMenuItemStart.setEnabled(not self.armed)
        JDialogDebugger.jMenuItemStop.setEnabled(self.armed)

    def stopAt(self, frame):
        """In the script's thread: shows the stop and waits for Next, Continue or Debug Stop;
        returns the user's action."""
        fileName, line = frame.f_code.co_filename, frame.f_lineno
        action = JDialogDebugger.USER_ACTION_STOP
        while not _stopLock.acquire(False):
            _wait()
        try:
            if not self.armed:
                return action
            self.setUserAction(JDialogDebugger.USER_ACTION_NONE)
            status = 'Stopped at line %d of %s in %s().' % (line, os.path.basename(fileName), frame.f_code.co_name)
            SwingUtilities.invokeLater(lambda: self.showStop(fileName, line, status))
            self.fillWatches(frame)
            try:
                while self.armed:
                    action = self.getUserAction()
                    if action == JDialogDebugger.USER_ACTION_UPDATE_WATCH:
                        self.setUserAction(JDialogDebugger.USER_ACTION_NONE)
                        self.fillWatches(frame)
                    elif action != JDialogDebugger.USER_ACTION_NONE:
                        break
                    _wait()
            finally:
                status = self.armed and _ARMED or ''
                SwingUtilities.invokeLater(lambda: self.showStop(fileName, 0, status))
        finally:
            _stopLock.release()
        return action

    def showStop(self, fileName, line, status):
        """On the event thread: the '>' marker (line 0 takes it away), Next and Continue, status."""
        if line:
            self.setStopAtLine(fileName, line)
        else:
            for i in range(JDialogDebugger.jTabbedPane1.getTabCount()):
                JDialogDebugger.jTabbedPane1.getComponentAt(i).setStopAtLine(0)
        for widget in (JDialogDebugger.jButtonNext, JDialogDebugger.jButtonContinue,
                       JDialogDebugger.jMenuItemNext, JDialogDebugger.jMenuItemContinue):
            widget.setEnabled(line != 0)
        if status:
            self.setStatus(status)

    def fillWatches(self, frame):
        """Evaluates the watches in the stopped frame and shows their values."""
        values = []
        for name in self.getWatchNames():
            if name:
                try:
                    values.append((name, repr(eval(name, frame.f_globals, frame.f_locals))))
                except Exception:
                    values.append((name, '<undefined>'))
        SwingUtilities.invokeLater(lambda: [self.setWatch(name, value) for name, value in values])


SwingUtilities.invokeLater(_make)
