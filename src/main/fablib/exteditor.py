"""Opens files in the external text editor set in File > Settings.

The setting is a command line: in it '%f' stands for the file and '%l' for the line number; with
no '%f' the file is added at the end (e.g. 'gedit', 'emacs +%l', 'notepad++ -n%l %f'). Words may
be quoted with "...".
"""
import shlex
import logtool, SettingsDialog
from java.io import IOException
from java.lang import ProcessBuilder


def editfile(filename, lineno=1):
    """Starts the external editor on the file at the line and returns at once."""
    command = SettingsDialog.jTextFieldExternalTextEditor.getText().strip()
    if not command:
        logtool.logn('No external text editor is set (File > Settings...).')
        return
    words = [w.replace('%l', str(lineno)).replace('%f', filename)
             for w in shlex.split(command.replace('\\', '\\\\'))]
    if '%f' not in command:
        words.append(filename)
    try:
        ProcessBuilder(words).inheritIO().start()
    except IOException, e:
        logtool.logn('Cannot start the external text editor: %s' % e.getMessage())
