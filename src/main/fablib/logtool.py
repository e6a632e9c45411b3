"""The log: lines to the Console window and, while one is open, to the log file.

The screen side writes to sys.stdout, which HostSim binds to the Console window. config sets the
module attributes below from the project's Logging tab when a project is loaded or applied; the
values here are used until then.
"""
import os, sys, time, threading
import HostSim, ConfigDialog

# category ('sml', 'smldiag', 'hex', 'protocol') -> 1 to log it there, 0 not to
screen_categories = {'sml': 1, 'smldiag': 1, 'hex': 1, 'protocol': 1}
file_categories = {'sml': 1, 'smldiag': 1, 'hex': 1, 'protocol': 1}
screen_timestamp = 0
file_timestamp = 0
file_append = 1
file_maxsize = 1000000          # bytes; a line that would pass it goes to a new file; 0: no limit
__log_file_name = 'fabspecs.log'  # as configured: relative to the project file, '%d' a timestamp

_lock = threading.RLock()
_file = None
_file_name = ''
_size = 0
_seq = 0
_start = ''                     # '%d' of the file names: the time logging started


def _stamp():
    now = time.time()
    return time.strftime('%Y-%m-%d %H:%M:%S', time.localtime(now)) + '.%03d ' % (now * 1000 % 1000)


def _write(text, screen, to_file):
    global _size
    if isinstance(text, unicode):
        text = text.encode('utf-8')
    text = str(text).rstrip('\r\n') + '\n'
    with _lock:
        if screen:
            sys.stdout.write((screen_timestamp and _stamp() or '') + text)
            sys.stdout.flush()
        if to_file and _file:
            line = (file_timestamp and _stamp() or '') + text
            if file_maxsize > 0 and _size > 0 and _size + len(line) > file_maxsize:
                _open(1)
            _file.write(line)
            _file.flush()
            _size += len(line)


def logn(text):
    """Logs text as one line to the Console and the open log file."""
    _write(text, 1, 1)


def logcat(category, text):
    """Logs text of a category ('sml', 'smldiag', 'hex', 'protocol') where the project routes it."""
    _write(text, screen_categories.get(category), file_categories.get(category))


def _name(seq):
    """The configured name resolved against the project file, '%d' replaced by the time logging
    started and, for the seq-th new file past the max size, '_<seq>' put before the extension."""
    import config
    name = config.fabspecsProject.normalizeRelativeFile(__log_file_name)
    name = name.replace('%d', _start)
    if seq:
        root, ext = os.path.splitext(name)
        name = '%s_%d%s' % (root, seq, ext)
    return name


def _open(roll):
    """Opens the log file; roll: a new file after the current one, never an existing one."""
    global _file, _file_name, _size, _seq, _start
    if _file:
        _file.close()
    if not roll:
        _start = time.strftime('%Y%m%d_%H%M%S')
    _seq = roll and _seq + 1 or 0
    name = _name(_seq)
    while roll and os.path.exists(name):
        _seq += 1
        name = _name(_seq)
    append = file_append and not roll and os.path.exists(name)
    _file = open(name, append and 'a' or 'w')
    _file_name = name
    _size = append and os.path.getsize(name) or 0


def _show(logging):
    # the label's text is compared with == in Java (JDialogDebugger), so it is set from literals
    HostSim.LoggingStatus.setText(logging and 'Logging.' or 'Not Logging.')
    ConfigDialog.jButtonStartLogging.setEnabled(not logging)
    ConfigDialog.jButtonStopLogging.setEnabled(logging)


def __open_logfile():
    """Starts file logging (Start, Ctrl-L)."""
    with _lock:
        if not _file:
            _open(0)
            _show(1)


def __close_logfile():
    """Stops file logging; does nothing when no file is open."""
    global _file, _file_name
    with _lock:
        if _file:
            _file.close()
            _file = None
            _file_name = ''
            _show(0)


def get_log_file_name():
    """The name of the open log file, '' when none is open."""
    return _file_name
