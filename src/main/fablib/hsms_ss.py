# HSMS-SS (SEMI E37.1) protocol of the host: active (connect, Select.req, T6) or passive (listen,
# accept, Select.req expected within T7), Linktest answered, Separate on disconnect, T8 between
# the bytes of one message. Data messages go to the receiver set by the simulator (secsii).
# getLastError(): 0 ok, 1 connect/accept failed, 2 T6 (no Select.rsp), 3 T7 (no Select.req),
# 4 select refused, 5 link lost.
import socket, struct, threading
import logtool
import tcpipbase

SELECT_REQ, SELECT_RSP, DESELECT_REQ, DESELECT_RSP, LINKTEST_REQ, LINKTEST_RSP, REJECT_REQ, \
    SEPARATE_REQ = 1, 2, 3, 4, 5, 6, 7, 9
NAMES = {0: 'Data', 1: 'Select.req', 2: 'Select.rsp', 3: 'Deselect.req', 4: 'Deselect.rsp',
         5: 'Linktest.req', 6: 'Linktest.rsp', 7: 'Reject.req', 9: 'Separate.req'}


class hsms_ss_class:
    def __init__(self, lowlevel_protocol=None):
        cls, args = lowlevel_protocol or [tcpipbase.tcpip_base_class, ('localhost', 5000)]
        self.lowlevel_protocol = cls(*args)
        self.connectMode = 1
        self.deviceId = 0
        self.t3, self.t5, self.t6, self.t7, self.t8 = 45, 10, 5, 10, 5
        self.logAdditional = 0
        self.lastError = 0
        self.selected = 0
        self.receiver = None
        self.controlSb = 0
        self.generation = 0   # counts the links, so that the reader of an old one stops
        self.sendLock = threading.Lock()

    def setReceiver(self, callback):
        self.receiver = callback

    def isConnected(self):
        return self.selected

    def getLastError(self):
        return self.lastError

    def log(self, text):
        if self.logAdditional:
            logtool.logcat('protocol', 'HSMS: ' + text)

    def connect(self):
        "Blocks until the link is selected or fails (then getLastError() is non-zero)."
        ll = self.lowlevel_protocol
        self.lastError = 0
        stage = 1   # the error code should this stage fail
        try:
            if self.connectMode:
                self.log('connecting to %s:%s' % (ll.IPADDRESS, ll.PORT))
                ll.connect(self.t6)
                stage = 2
                self.controlSb = self.controlSb % 0xffffffff + 1
                self.sendControl(SELECT_REQ, self.controlSb)
                stype, status = self.readControl(self.t6, SELECT_RSP)
                if status != 0:
                    stage = 4
                    raise IOError('Select.rsp status %d' % status)
            else:
                self.log('waiting for a connection on port %s' % ll.PORT)
                ll.accept()
                stage = 3
                self.readControl(self.t7, SELECT_REQ)
        except Exception, e:
            self.log('connect failed: %s' % e)
            ll.close()
            self.lastError = stage
            return
        self.lastError = 0
        self.selected = 1
        self.generation += 1
        self.log('selected')
        t = threading.Thread(target=self.reader, args=(self.generation,), name='HSMS reader')
        t.setDaemon(1)
        t.start()

    def readControl(self, timeout, wanted):
        "Reads until the wanted control message (before select); answers Select.req/Linktest.req."
        while 1:
            header, body = self.readMessage(timeout)
            stype, sb = ord(header[5]), struct.unpack('>I', header[6:])[0]
            if stype == LINKTEST_REQ:
                self.sendControl(LINKTEST_RSP, sb)
            elif stype == SELECT_REQ:
                self.sendControl(SELECT_RSP, sb)
            elif stype == SEPARATE_REQ:
                raise IOError('Separate.req received')
            elif stype == 0:
                self.sendControl(REJECT_REQ, sb, 0, 4)   # entity not selected
            if stype == wanted:
                return stype, ord(header[3])

    def readMessage(self, timeout=None):
        "One HSMS message: (10-byte header, body); T8 between the bytes of it."
        ll = self.lowlevel_protocol
        first = ll.recv(1, timeout)
        try:
            length = struct.unpack('>I', first + ll.recv(3, self.t8))[0]
            if length < 10:
                raise IOError('message length %d too short' % length)
            data = ll.recv(length, self.t8)
        except socket.timeout:
            raise IOError('T8 timeout')
        self.log('received %s, %d bytes' % (NAMES.get(ord(data[5]), 'SType %d' % ord(data[5])), length))
        return data[:10], data[10:]

    def sendRaw(self, header, body=''):
        self.sendLock.acquire()
        try:
            self.lowlevel_protocol.send(struct.pack('>I', len(header) + len(body)) + header + body)
        finally:
            self.sendLock.release()

    def sendControl(self, stype, sb, b2=0, b3=0):
        self.log('sending %s' % NAMES[stype])
        self.sendRaw(struct.pack('>HBBBBI', 0xffff, b2, b3, 0, stype, sb))

    def send(self, stream, function, wbit, systembytes, body):
        "Sends one data message; raises when the link is not selected."
        if not self.selected:
            raise IOError('not connected')
        self.log('sending S%dF%d, %d bytes' % (stream, function, len(body)))
        self.sendRaw(struct.pack('>HBBBBI', self.deviceId & 0xffff, stream | (wbit and 0x80 or 0),
                                 function, 0, 0, systembytes), body)

    def reader(self, generation):
        while self.selected and generation == self.generation:
            try:
                try:
                    header, body = self.readMessage(0.5)   # a blocked recv() would outlive close()
                except socket.timeout:
                    continue
                stype, sb = ord(header[5]), struct.unpack('>I', header[6:])[0]
                if stype == 0:
                    if self.receiver:
                        self.receiver(ord(header[2]) & 0x7f, ord(header[3]), ord(header[2]) >> 7, sb, body)
                elif stype == LINKTEST_REQ:
                    self.sendControl(LINKTEST_RSP, sb)
                elif stype == SELECT_REQ:
                    self.sendControl(SELECT_RSP, sb, 0, 1)   # already selected
                elif stype == SEPARATE_REQ:
                    self.log('separated by the remote entity')
                    break
                elif stype not in (LINKTEST_RSP, REJECT_REQ):
                    self.sendControl(REJECT_REQ, sb, stype, 1)   # SType not supported
            except Exception, e:
                if self.selected and generation == self.generation:
                    self.log('link lost: %s' % e)
                    self.lastError = 5
                break
        if generation == self.generation:
            self.selected = 0
            self.lowlevel_protocol.close()

    def disconnect(self):
        "Sends Separate.req when selected and closes the link (also stops a waiting connect)."
        if self.selected:
            self.selected = 0
            try:
                self.controlSb = self.controlSb % 0xffffffff + 1
                self.sendControl(SEPARATE_REQ, self.controlSb)
            except Exception:
                pass
        self.lowlevel_protocol.close()

    def setConnectMode(self, n):
        self.connectMode = int(n)

    def getConnectMode(self):
        return self.connectMode

    def setDeviceId(self, n):
        self.deviceId = int(n)

    def getDeviceId(self):
        return self.deviceId

    def setLogAdditional(self, n):
        self.logAdditional = int(n)

    def getLogAdditional(self):
        return self.logAdditional

    def setT3Timeout(self, n):
        self.t3 = int(n)

    def getT3Timeout(self):
        return self.t3

    def setT5Timeout(self, n):
        self.t5 = int(n)
        try:
            import HostSim
            HostSim.t5_timeout = self.t5
        except ImportError:
            pass

    def getT5Timeout(self):
        return self.t5

    def setT6Timeout(self, n):
        self.t6 = int(n)

    def getT6Timeout(self):
        return self.t6

    def setT7Timeout(self, n):
        self.t7 = int(n)

    def getT7Timeout(self):
        return self.t7

    def setT8Timeout(self, n):
        self.t8 = int(n)

    def getT8Timeout(self):
        return self.t8
