"""The program's settings (fabspecs.ini in HostSim.configDir) and its current project (.prj).

fabspecsIni holds the window places, the recent projects, the File menu check boxes, the Settings
dialog values and the command history; fabspecsProject is the project loaded last, applied to the
simulator, its protocol, logtool and the project dialog.
"""
import os
import sys
import threading
import ConfigParser
import java
import HostSim
import ConfigDialog
import ConsoleOutputFrame
import JPythonInternalFrameClass
import MsgCenterFrame
import SettingsDialog
import TaskManagerFrame
import ProjectParser
from javax.swing import JOptionPane, UIManager
from org.python.core import Options

saveSettingsAtExit = 1

RECENT_PREFIX = 'Load Project: '
RECENT_MAX = 10
_lock = threading.RLock()


def _unicode(text):
    """Text read from an ini file, for a Swing widget."""
    return text.decode('utf-8', 'replace')


class FabspecsIni:
    def __init__(self, filename):
        self.filename = filename
        self.load()

    def load(self):
        self.ini = ConfigParser.RawConfigParser()
        self.ini.optionxform = str      # keys as the Java reads them: Iconified, Divider1Location
        self.ini.read(self.filename)

    def get(self, section, key):
        return self.ini.get(section, key)

    def getint(self, section, key):
        return self.ini.getint(section, key)

    def set(self, section, key, value):
        if not self.ini.has_section(section):
            self.ini.add_section(section)
        if isinstance(value, unicode):
            value = value.encode('utf-8')
        self.ini.set(section, key, str(value))

    def setList(self, section, key, values):
        """Writes values as key1, key2, ... in place of the old ones."""
        for i in range(len(self.getList(section, key))):
            self.ini.remove_option(section, key + str(i + 1))
        for i in range(len(values)):
            self.set(section, key + str(i + 1), values[i])

    def getList(self, section, key):
        values = []
        while self.ini.has_option(section, key + str(len(values) + 1)):
            values.append(self.ini.get(section, key + str(len(values) + 1)))
        return values

    def save(self):
        with _lock:
            f = open(self.filename, 'w')
            try:
                self.ini.write(f)
            finally:
                f.close()

    def apply_saved_options(self):
        """Restores what saveSettings wrote and the Java code does not read itself."""
        showRecentProjects(self.getList('RecentProjects', 'Project'))
        for key, box in (('LoadMostRecentProjectOnStartup',
                          HostSim.jCheckBoxMenuItemLoadMostRecentProjectOnStartup),
                         ('SaveSettingsOnExit', HostSim.jCheckBoxMenuItemSaveSettingsOnExit)):
            if self.ini.has_option('FABSpecs', key):
                box.setSelected(bool(self.getint('FABSpecs', key)))
        global saveSettingsAtExit
        saveSettingsAtExit = int(HostSim.jCheckBoxMenuItemSaveSettingsOnExit.isSelected())
        if self.ini.has_option('Gui', 'StopLoadingProjectOnError'):
            HostSim.settingsDialog.jCheckBoxStopLoadingProjectOnError.setSelected(
                bool(self.getint('Gui', 'StopLoadingProjectOnError')))
        if self.ini.has_option('Gui', 'ExternalTextEditor'):
            SettingsDialog.jTextFieldExternalTextEditor.setText(
                _unicode(self.get('Gui', 'ExternalTextEditor')))
        for command in self.getList('CommandLine', 'History'):
            JPythonInternalFrameClass.jComboBoxCmdLine.addItem(_unicode(command))

    def saveCommandLineHistory(self):
        with _lock:
            model = JPythonInternalFrameClass.jComboBoxCmdLine.getModel()
            self.setList('CommandLine', 'History',
                         [model.getElementAt(i) for i in range(1, model.getSize())])
            self.save()


fabspecsIni = FabspecsIni(os.path.join(HostSim.configDir, 'fabspecs.ini'))


def _recentItems():
    return [getattr(HostSim, 'jMenuItemLoadPreviousProject%d' % i)
            for i in range(1, RECENT_MAX + 1)]


def recentProjects():
    """The paths of the Recent Projects menu, the most recent first."""
    paths = []
    for item in _recentItems():
        tip = item.getToolTipText()
        if item.isEnabled() and tip and tip.startswith(RECENT_PREFIX):
            paths.append(tip[len(RECENT_PREFIX):])
    return paths


def showRecentProjects(paths):
    for item, path in zip(_recentItems(), paths):
        item.setText(path)
        item.setToolTipText(RECENT_PREFIX + path)
        item.setEnabled(True)


def addRecentProject(path):
    key = os.path.normcase(path)
    showRecentProjects([path] + [p for p in recentProjects() if os.path.normcase(p) != key])


def _saveBounds(section, bounds):
    for key in ('x', 'y', 'width', 'height'):
        fabspecsIni.set(section, key, getattr(bounds, key))


def saveSettings():
    """Writes fabspecs.ini from the live windows, menus and dialogs."""
    ini = fabspecsIni
    with _lock:
        _saveBounds('FABSpecs', HostSim.getInstance().getBounds())
        ini.set('FABSpecs', 'LoadMostRecentProjectOnStartup',
                int(HostSim.jCheckBoxMenuItemLoadMostRecentProjectOnStartup.isSelected()))
        ini.set('FABSpecs', 'SaveSettingsOnExit',
                int(HostSim.jCheckBoxMenuItemSaveSettingsOnExit.isSelected()))
        for section, frame in (('Console', HostSim.ConsoleWindow),
                               ('MessageCenter', HostSim.MsgCenterWindow),
                               ('TaskManager', HostSim.TaskManagerWindow)):
            _saveBounds(section, frame.getNormalBounds())
            ini.set(section, 'Iconified', int(frame.isIcon()))
            ini.set(section, 'Maximized', int(frame.isMaximum()))
        ini.set('MessageCenter', 'Divider1Location',
                MsgCenterFrame.jSplitPaneMsgCenter1.getDividerLocation())
        ini.set('MessageCenter', 'Divider2Location',
                MsgCenterFrame.jSplitPaneMsgCenter2.getDividerLocation())
        ini.set('TaskManager', 'DividerLocation',
                TaskManagerFrame.jSplitPaneTaskManagerTasks.getDividerLocation())
        for frame in HostSim.desktop.getAllFrames():
            if isinstance(frame, JPythonInternalFrameClass):
                ini.set('CommandLine', 'x', frame.getX())
                ini.set('CommandLine', 'y', frame.getY())
                ini.set('CommandLine', 'Iconified', int(frame.isIcon()))
        ini.set('Gui', 'PluggableLookAndFeel', HostSim.settingsDialog.getCurrentPLAF())
        ini.set('Gui', 'ShowPythonProxyExceptions', int(Options.showPythonProxyExceptions))
        ini.set('Gui', 'ShowPythonCoreJavaExceptions', int(Options.showJavaExceptions))
        ini.set('Gui', 'ShowFabspecsExceptions', int(SettingsDialog.showFABSpecsTraceback))
        ini.set('Gui', 'ShowFabspecsBuildDirectory',
                int(SettingsDialog.showFABSpecsBuildDirectory))
        ini.set('Gui', 'StopLoadingProjectOnError',
                int(HostSim.settingsDialog.jCheckBoxStopLoadingProjectOnError.isSelected()))
        ini.set('Gui', 'ExternalTextEditor', SettingsDialog.jTextFieldExternalTextEditor.getText())
        ini.setList('RecentProjects', 'Project', recentProjects())
        ini.saveCommandLineHistory()


def checkForChangedProject():
    """At exit: offers to save a project with unsaved changes."""
    if fabspecsProject.changed:
        answer = JOptionPane.showConfirmDialog(
            HostSim.getInstance(),
            'The project %s has unsaved changes. Save it?' % fabspecsProject.configFile,
            'Save Project?', JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE)
        if answer == JOptionPane.YES_OPTION:
            fabspecsProject.save()


def _simulator():
    import __main__
    return getattr(__main__, HostSim.equipmentVariableName)


def _dialogFields():
    """(text field, section, key) of the project dialog."""
    D = ConfigDialog
    return [(D.jTextFieldDeviceId, 'hsms', 'sessionid'), (D.jTextFieldIPAddress, 'hsms', 'ipaddress'),
            (D.jTextFieldPortID, 'hsms', 'port'), (D.jTextFieldHSMST3Timeout, 'hsms', 't3'),
            (D.jTextFieldHSMST5Timeout, 'hsms', 't5'), (D.jTextFieldHSMST6Timeout, 'hsms', 't6'),
            (D.jTextFieldHSMST7Timeout, 'hsms', 't7'), (D.jTextFieldHSMST8Timeout, 'hsms', 't8'),
            (D.jTextFieldSECSIDeviceID, 'secsi', 'deviceid'), (D.jTextFieldSECSIPort, 'secsi', 'port'),
            (D.jTextFieldSECSIBaud, 'secsi', 'baud'), (D.jTextFieldSECSIT1Timeout, 'secsi', 't1'),
            (D.jTextFieldSECSIT2Timeout, 'secsi', 't2'), (D.jTextFieldSECSIT3Timeout, 'secsi', 't3'),
            (D.jTextFieldSECSIT4Timeout, 'secsi', 't4'), (D.jTextFieldSECSIRty, 'secsi', 'rty'),
            (D.jTextFieldLoggingWindowMaxLines, 'screenlog', 'maxlines'),
            (D.jTextFieldMaxLogFileSize, 'filelog', 'maxsize'),
            (D.jTextFieldLogFile, 'filelog', 'filename'),
            (D.jTextFieldSmlIndentationSize, 'sml', 'indentation')]


def _dialogBoxes():
    """(check box or radio button, section, key) of the project dialog."""
    D = ConfigDialog
    return [(D.jRadioButtonActive, 'hsms', 'mode'), (D.jRadioButtonSECSIMaster, 'secsi', 'master'),
            (D.jCheckBoxLogSml, 'screenlog', 'sml'), (D.jCheckBoxLogSmlAdditional, 'screenlog', 'smldiag'),
            (D.jCheckBoxLogProtocolHexDump, 'screenlog', 'hexdump'),
            (D.jCheckBoxLogProtocolAdditional, 'screenlog', 'protocol'),
            (D.jCheckBoxScreenLogTimestamp, 'screenlog', 'timestamp'),
            (D.jCheckBoxFileLogSml, 'filelog', 'sml'), (D.jCheckBoxFileLogSmlAdditional, 'filelog', 'smldiag'),
            (D.jCheckBoxFileLogProtocolHexDump, 'filelog', 'hexdump'),
            (D.jCheckBoxFileLogProtocolAdditional, 'filelog', 'protocol'),
            (D.jCheckBoxFileLogTimestamp, 'filelog', 'timestamp'),
            (D.jCheckBoxFileLogAppend, 'filelog', 'append')]

# logtool category -> key in [screenlog] and [filelog]
LOG_CATEGORIES = (('sml', 'sml'), ('smldiag', 'smldiag'), ('hex', 'hexdump'), ('protocol', 'protocol'))


class Project(ProjectParser.ProjectParser):
    """The current project: its .prj model and how it reaches the program."""

    def isHsms(self):
        return self.get('protocol', 'type').upper() != 'SECSI'

    def apply(self):
        """Gives the simulator a protocol object made from the project, and the log settings."""
        import hsms_ss, tcpipbase
        sim = _simulator()
        if HostSim.connectionWatchThread or HostSim.commWatchThread:
            HostSim.getInstance().disconnect()
        if sim.isConnected():
            sim.disconnect()
        if self.isHsms():
            protocol = hsms_ss.hsms_ss_class([tcpipbase.tcpip_base_class,
                                              (self.get('hsms', 'ipaddress'), self.getnumber('hsms', 'port'))])
            protocol.setConnectMode(self.getnumber('hsms', 'mode'))
            for t in ('3', '5', '6', '7', '8'):
                getattr(protocol, 'setT%sTimeout' % t)(self.getnumber('hsms', 't' + t))
            deviceId = self.getnumber('hsms', 'sessionid')
        else:
            import secsi
            protocol = secsi.secsi()
            protocol.setPort(self.get('secsi', 'port'))
            protocol.setBaud(self.getnumber('secsi', 'baud'))
            protocol.setMS(self.getnumber('secsi', 'master'))
            protocol.setT1Timeout(self.getnumber('secsi', 't1', float))
            protocol.setT2Timeout(self.getnumber('secsi', 't2', float))
            protocol.setT3Timeout(self.getnumber('secsi', 't3'))
            protocol.setT4Timeout(self.getnumber('secsi', 't4'))
            protocol.setRTY(self.getnumber('secsi', 'rty'))
            deviceId = self.getnumber('secsi', 'deviceid')
        sim.setProtocol(protocol)
        sim.setDeviceId(deviceId)
        HostSim.t5_timeout = self.getnumber('hsms', 't5')
        sim.setTabSize(self.getnumber('sml', 'indentation'))
        ConsoleOutputFrame.logWindowMaxNoOfLines = self.getnumber('screenlog', 'maxlines')
        self.applyLogging()

    def applyLogging(self):
        """The log flags of the simulator and its protocol (on where screen or file wants the
        category), and the routing and file settings of logtool."""
        import logtool
        sim = _simulator()
        either = dict([(c, self.getnumber('screenlog', k) or self.getnumber('filelog', k))
                       for c, k in LOG_CATEGORIES])
        sim.setLogSml(either['sml'])
        sim.setLogAdditional(either['smldiag'])
        sim.setLogHex(either['hex'])
        sim.protocol.setLogAdditional(either['protocol'])
        logtool.screen_categories = dict([(c, self.getnumber('screenlog', k)) for c, k in LOG_CATEGORIES])
        logtool.file_categories = dict([(c, self.getnumber('filelog', k)) for c, k in LOG_CATEGORIES])
        logtool.screen_timestamp = self.getnumber('screenlog', 'timestamp')
        logtool.file_timestamp = self.getnumber('filelog', 'timestamp')
        logtool.file_append = self.getnumber('filelog', 'append')
        logtool.file_maxsize = self.getnumber('filelog', 'maxsize')
        setattr(logtool, '__log_file_name', self.get('filelog', 'Filename'))

    def loadFiles(self):
        """Loads the project's files in list order: .sml into the simulator, .py run in the
        interpreter's globals. A file that fails stops the loading if Settings say so."""
        import __main__, fabspecs
        sim = _simulator()
        for name in self.getFiles():
            path = self.normalizeRelativeFile(name)
            try:
                if path.lower().endswith('.sml'):
                    sim.loadMessages([path], _loadProgress)
                elif path.lower().endswith('.py'):
                    print 'Loading ' + path
                    execfile(path, vars(__main__))
                else:
                    print 'Unknown File type: ' + path
            except:
                fabspecs.log_traceback()
                if HostSim.settingsDialog.jCheckBoxStopLoadingProjectOnError.isSelected():
                    print 'Loading the project stopped at ' + path
                    break

    def applyDialogSettings(self):
        """Project dialog -> project (after the dialog's Apply has set the simulator; its log
        flags again, as a protocol the Apply made new lacks them)."""
        D = ConfigDialog
        self.set('protocol', 'type', D.jRadioButtonUseHSMS.isSelected() and 'HSMS' or 'SECSI')
        for field, section, key in _dialogFields():
            self.set(section, key, field.getText())
        for box, section, key in _dialogBoxes():
            self.set(section, key, int(box.isSelected()))
        self.set('hsms', 't5reconnect', int(D.connectStateActive.isSelected()))
        model = D.jListSmlFiles.getModel()
        self.setFiles([model.getElementAt(i) for i in range(model.getSize())])
        self.applyLogging()
        self.changed = 1

    def updateProjectSettingsDialog(self):
        """Project -> every field of the project dialog, its buttons and the window titles."""
        D = ConfigDialog
        hsms = self.isHsms()
        D.jRadioButtonUseHSMS.setSelected(hsms)
        D.jRadioButtonUseSECSI.setSelected(not hsms)
        D.jRadioButtonPassive.setSelected(not self.getnumber('hsms', 'mode'))
        D.jRadioButtonSECSISlave.setSelected(not self.getnumber('secsi', 'master'))
        for field, section, key in _dialogFields():
            field.setText(_unicode(self.get(section, key)))
        for box, section, key in _dialogBoxes():
            box.setSelected(bool(self.getnumber(section, key)))
        D.jListSmlFiles.setListData(java.util.Vector([_unicode(f) for f in self.getFiles()]))
        HostSim.configDialog.disableProjectFilesButtons()
        normal = UIManager.getDefaults().getColor('Panel.background')
        D.jPanelHSMSOptions.setBackground(hsms and java.awt.Color.green or normal)
        D.jPanelSECSIOptions.setBackground(hsms and normal or java.awt.Color.green)
        D.changedState = 0
        D.needsSave = bool(self.changed)
        D.jButtonClose.setEnabled(True)
        D.jButtonApply.setEnabled(False)
        D.jButtonSaveProject.setEnabled(D.needsSave)
        self.updateTitles()

    def updateTitles(self):
        title = (self.changed and '* ' or '') + os.path.basename(self.configFile)
        HostSim.configDialog.setTitle('Project: ' + title)
        HostSim.getInstance().setTitle(title + ' - FABSpecs')

    def save(self, saveAs=None):
        if saveAs:
            # relative names count from the .prj's folder: into another folder, those inside it
            # become ./ names from there, the others absolute
            folder = os.path.dirname(os.path.abspath(saveAs))
            if folder != os.path.dirname(os.path.abspath(self.configFilePath)):
                files = [self.normalizeRelativeFile(f) for f in self.getFiles()]
                self.setFiles(['.' + f[len(folder):] if f.startswith(folder + os.sep) else f for f in files])
            self.configFile = self.configFilePath = os.path.abspath(saveAs)
        self.write(self.configFilePath)
        self.changed = 0
        if saveAs:
            addRecentProject(self.configFilePath)
        self.updateTitles()


def _loadProgress(line, text):
    HostSim.updateStatus('%s%s' % (text, line))


fabspecsProject = Project('')


def loadProject(filename, auto=0):
    """Makes the .prj the current project: applies it, fills the dialog, puts it on top of the
    recent projects and loads its files."""
    global fabspecsProject
    project = Project(os.path.abspath(filename))
    try:
        found = project.read()
    except ConfigParser.Error, e:
        print >> sys.stderr, e
        found = []
    if not found:
        print >> sys.stderr, 'Cannot read the project file %s, using the defaults.' % filename
    fabspecsProject = project
    project.apply()
    project.updateProjectSettingsDialog()
    if found:
        addRecentProject(project.configFilePath)
    project.loadFiles()
    HostSim.TaskManagerWindow.updateGlobalFunctions()
    HostSim.updateStatus('Project %s loaded.' % os.path.basename(project.configFile))


def newProject():
    """An empty project with the defaults, named new.prj until it is saved."""
    global fabspecsProject
    fabspecsProject = Project('new.prj')
    fabspecsProject.apply()
    _simulator().clearMessages()
    HostSim.updateKeysMsgCenter()
    HostSim.TaskManagerWindow.updateGlobalFunctions()
