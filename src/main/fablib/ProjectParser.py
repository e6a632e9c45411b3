"""Reads and writes a FABSpecs project file (.prj): an ini file with the sections below.

[protocol] type (HSMS or SECSI); [hsms] and [secsi] the link settings; [files] file1, file2, ...
in load order, as entered (relative names count from the folder of the .prj); [screenlog] and
[filelog] the logging options; [sml] indentation. A key the file lacks keeps its default.
"""
import os
import ConfigParser

# The defaults of a new project: the project dialog's values (the device ids as its Apply resets
# them).
DEFAULTS = [
    ('protocol', [('type', 'HSMS')]),
    ('hsms', [('ipaddress', 'localhost'), ('port', '5000'), ('mode', '1'), ('sessionid', '0'),
              ('t3', '45'), ('t5', '10'), ('t6', '5'), ('t7', '10'), ('t8', '5'),
              ('t5reconnect', '1')]),
    ('secsi', [('port', 'COM1'), ('baud', '9600'), ('master', '0'), ('deviceid', '0'),
               ('t1', '0.5'), ('t2', '10'), ('t3', '45'), ('t4', '45'), ('rty', '3')]),
    ('files', []),
    ('screenlog', [('sml', '0'), ('smldiag', '0'), ('hexdump', '0'), ('protocol', '0'),
                   ('timestamp', '0'), ('maxlines', '1000000')]),
    ('filelog', [('filename', 'fabspecs.log'), ('sml', '0'), ('smldiag', '0'), ('hexdump', '0'),
                 ('protocol', '0'), ('timestamp', '0'), ('append', '0'), ('maxsize', '1000000')]),
    ('sml', [('indentation', '4')]),
]


class ProjectParser:
    def __init__(self, filename=''):
        self.configFile = self.configFilePath = filename
        self.changed = 0
        self.ini = ConfigParser.RawConfigParser()
        for section, options in DEFAULTS:
            self.ini.add_section(section)
            for key, value in options:
                self.ini.set(section, key, value)

    def read(self):
        """Reads the file over the defaults; returns false when it could not be read."""
        return self.ini.read(self.configFilePath)

    def write(self, filename):
        f = open(filename, 'w')
        try:
            self.ini.write(f)
        finally:
            f.close()

    def get(self, section, key):
        try:
            return self.ini.get(section, key)
        except ConfigParser.Error:
            return ''

    def getnumber(self, section, key, kind=int):
        """The value as kind (int or float); a value that is no number gives the default."""
        try:
            return kind(self.get(section, key))
        except ValueError:
            return kind(dict(dict(DEFAULTS)[section])[key.lower()])

    def set(self, section, key, value):
        if isinstance(value, unicode):
            value = value.encode('utf-8')
        self.ini.set(section, key, str(value))

    def getFiles(self):
        files = []
        while self.ini.has_option('files', 'file%d' % (len(files) + 1)):
            files.append(self.ini.get('files', 'file%d' % (len(files) + 1)))
        return files

    def setFiles(self, files):
        for key in self.ini.options('files'):
            self.ini.remove_option('files', key)
        for i in range(len(files)):
            self.set('files', 'file%d' % (i + 1), files[i])

    def normalizeRelativeFile(self, path):
        """A file name of the project as an absolute path: a relative one (x, ./x or .\\x) counts
        from the folder of the .prj."""
        if not path:
            return ''
        if os.sep == '/':
            path = path.replace('\\', '/')
        folder = os.path.dirname(os.path.abspath(self.configFilePath))
        return os.path.normpath(os.path.join(folder, path))
