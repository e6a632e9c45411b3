"""Helpers for project scripts. HostSim copies every name this module defines or imports into the
builtins, and the Task Manager hides them from its function list, so it holds only these."""
import logtool


def log(text):
    """Logs text as one line to the Console and the open log file."""
    logtool.logn(text)


def log_traceback():
    """Logs the traceback of the exception being handled. Frames of the fablib files are left out
    unless Settings shows FABSpecs modules, and then show the file name only unless Settings shows
    the build directory."""
    import os, sys, traceback, SettingsDialog
    etype, value, tb = sys.exc_info()
    lib = os.path.dirname(os.path.abspath(logtool.__file__))
    frames = []
    for name, line, func, text in traceback.extract_tb(tb):
        if os.path.dirname(os.path.abspath(name)) == lib:
            if not SettingsDialog.showFABSpecsTraceback:
                continue
            if not SettingsDialog.showFABSpecsBuildDirectory:
                name = os.path.basename(name)
        frames.append((name, line, func, text))
    log(''.join(['Traceback (most recent call last):\n'] + traceback.format_list(frames)
                + traceback.format_exception_only(etype, value)))


def s2PyListWithHeaderToSmlString(msg):
    """The SML text of a message as stored in smlDict, indented by the simulator's tab size."""
    import __main__
    return __main__.defaultSimulator.smlString(msg)


def logSmlPyList(msg):
    """Logs the SML text of a message as stored in smlDict."""
    log(s2PyListWithHeaderToSmlString(msg))
