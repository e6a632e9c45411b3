# secsi: SECS-I (SEMI E4) block transfer over a serial port, the host's end.
#
# A message goes in blocks of at most 244 data bytes. Each block is sent after the line is
# won with ENQ/EOT: length byte, 10-byte header, data, 2-byte checksum, answered by ACK or
# NAK. The header holds the R-bit and device id, the W-bit and stream, the function, the
# E-bit and block number, and the four system bytes. A NAK, a bad answer or a T2 timeout is
# retried up to RTY times. When both ends send ENQ at once the slave gives way to the master.
# T1 is the inter-character timeout, T2 the protocol timeout, T4 the inter-block timeout of a
# multi-block message; T3 (the reply timeout) is kept here and used by the simulator.

import threading, time
import jarray
import logtool
from com.fazecast.jSerialComm import SerialPort, SerialPortInvalidPortException

ENQ = 0x05
EOT = 0x04
ACK = 0x06
NAK = 0x15
BLOCKSIZE = 244


def checksum(data):
    return sum(data) & 0xffff


def header(deviceid, rbit, stream, function, wbit, ebit, blockno, systembytes):
    """The 10 header bytes of one block, as a list of ints."""
    return [(rbit and 0x80) | (deviceid >> 8 & 0x7f), deviceid & 0xff,
            (wbit and 0x80) | (stream & 0x7f), function & 0xff,
            (ebit and 0x80) | (blockno >> 8 & 0x7f), blockno & 0xff,
            systembytes >> 24 & 0xff, systembytes >> 16 & 0xff,
            systembytes >> 8 & 0xff, systembytes & 0xff]


class secsi:
    def __init__(self):
        self.Port = 'COM1'
        self.Baud = 9600
        self.MS = 0
        self.DeviceId = 0
        self.T1 = 0.5
        self.T2 = 10.0
        self.T3 = 45
        self.T4 = 45
        self.RTY = 3
        self.LogAdditional = 0
        self.lastError = 0
        self.receiver = None
        self.port = None
        self.thread = None
        self.running = 0
        self.lock = threading.RLock()
        self.inbuf = []
        self.pending = []      # complete messages received, waiting to be handed on
        self.partial = {}      # (deviceid, stream, function, systembytes) -> [next block, data, time]
        self.lastHeader = None

    # settings
    def setPort(self, port):
        self.Port = str(port)

    def getPort(self):
        return self.Port

    def setBaud(self, baud):
        self.Baud = int(baud)

    def getBaud(self):
        return self.Baud

    def setMS(self, ms):
        self.MS = int(ms)

    def getMS(self):
        return self.MS

    def setDeviceId(self, deviceid):
        self.DeviceId = int(deviceid)

    def getDeviceId(self):
        return self.DeviceId

    def setT1Timeout(self, t):
        self.T1 = float(t)

    def getT1Timeout(self):
        return self.T1

    def setT2Timeout(self, t):
        self.T2 = float(t)

    def getT2Timeout(self):
        return self.T2

    def setT3Timeout(self, t):
        self.T3 = int(t)

    def getT3Timeout(self):
        return self.T3

    def setT4Timeout(self, t):
        self.T4 = int(t)

    def getT4Timeout(self):
        return self.T4

    def setRTY(self, rty):
        self.RTY = int(rty)

    def getRTY(self):
        return self.RTY

    def setLogAdditional(self, log):
        self.LogAdditional = int(log)

    def getLogAdditional(self):
        return self.LogAdditional

    def getLastError(self):
        return self.lastError

    def setReceiver(self, callback):
        self.receiver = callback

    def log(self, text):
        if self.LogAdditional:
            logtool.logcat('protocol', 'SECS-I: ' + text)

    # link
    def connect(self):
        self.disconnect()
        previous, self.lastError = self.lastError, 0
        try:
            port = SerialPort.getCommPort(self.Port)
            port.setComPortParameters(self.Baud, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY)
            port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 50, 0)
        except SerialPortInvalidPortException:   # no such device
            port = None
        if port is None or not port.openPort():
            self.lastError = port and port.getLastErrorCode() or -1
            if self.lastError != previous:   # the watcher tries again every half second
                logtool.logn('SECS-I: cannot open serial port %s (error %d)' % (self.Port, self.lastError))
            return
        self.port = port
        self.inbuf = []
        self.pending = []
        self.partial = {}
        self.lastHeader = None
        self.running = 1
        self.thread = threading.Thread(target=self.run, name='SECS-I ' + self.Port)
        self.thread.setDaemon(1)
        self.thread.start()
        self.log('port %s opened at %d baud as %s' % (self.Port, self.Baud, self.MS and 'master' or 'slave'))

    def disconnect(self):
        self.running = 0
        if self.thread is not None and self.thread is not threading.currentThread():
            self.thread.join(2)
        self.thread = None
        if self.port is not None:
            self.port.closePort()
            self.port = None
            self.log('port %s closed' % self.Port)

    def isConnected(self):
        return int(self.running and self.port is not None)

    def run(self):
        # The link thread: answers the other end's ENQ, hands on complete messages, ends a
        # multi-block message whose next block is later than T4.
        try:
            while self.running:
                self.lock.acquire()
                try:
                    c = self.getc(0.05)
                    if c == ENQ:
                        self.receiveBlock()
                finally:
                    self.lock.release()
                self.dispatch()
                now = time.time()
                for key, p in self.partial.items():
                    if now - p[2] > self.T4:
                        self.log('T4 timeout: S%dF%d blocks after %d not received' % (key[1], key[2], p[0] - 1))
                        self.partial.pop(key, None)
        except IOError, e:
            if self.running:
                logtool.logn('SECS-I: %s' % e)
        self.running = 0

    def dispatch(self):
        while self.pending:
            stream, function, wbit, systembytes, body = self.pending.pop(0)
            if self.receiver is not None:
                try:
                    self.receiver(stream, function, wbit, systembytes, body)
                except Exception, e:
                    logtool.logn('SECS-I: error in receiver: %s' % e)

    # characters
    def getc(self, timeout):
        """Next character as an int, or None when none came within timeout seconds."""
        if self.inbuf:
            return self.inbuf.pop(0)
        end = time.time() + timeout
        buf = jarray.zeros(256, 'b')
        while 1:
            port = self.port
            if port is None:
                raise IOError('serial port closed')
            n = port.readBytes(buf, len(buf))
            if n < 0:
                raise IOError('serial port %s lost' % self.Port)
            if n > 0:
                self.inbuf.extend([b & 0xff for b in buf[:n]])
                return self.inbuf.pop(0)
            if time.time() >= end:
                return None

    def write(self, data):
        arr = jarray.array([(b + 128) % 256 - 128 for b in data], 'b')
        if self.port is None or self.port.writeBytes(arr, len(arr)) != len(arr):
            raise IOError('cannot write to serial port %s' % self.Port)

    def drain(self):
        # listen until the line is quiet for T1
        while self.getc(self.T1) is not None:
            pass

    # receiving
    def receiveBlock(self):
        """Called after an ENQ: sends EOT, reads one block, answers ACK or NAK."""
        self.write([EOT])
        n = self.getc(self.T2)
        if n is None:
            self.log('T2 timeout waiting for the length byte')
            self.write([NAK])
            return
        if n < 10 or n > 254:
            self.log('bad length byte %d' % n)
            self.drain()
            self.write([NAK])
            return
        data = []
        while len(data) < n + 2:
            c = self.getc(self.T1)
            if c is None:
                self.log('T1 timeout after %d of %d characters' % (len(data), n + 2))
                self.write([NAK])
                return
            data.append(c)
        block, check = data[:n], data[n] << 8 | data[n + 1]
        if checksum(block) != check:
            self.log('bad checksum %04X, computed %04X' % (check, checksum(block)))
            self.drain()
            self.write([NAK])
            return
        self.write([ACK])
        if block[:10] == self.lastHeader:
            self.log('duplicate block ignored')
            return
        self.lastHeader = block[:10]
        self.takeBlock(block)

    def takeBlock(self, block):
        h = block[:10]
        deviceid = (h[0] & 0x7f) << 8 | h[1]
        wbit, stream, function = h[2] >> 7, h[2] & 0x7f, h[3]
        ebit, blockno = h[4] >> 7, (h[4] & 0x7f) << 8 | h[5]
        systembytes = h[6] << 24 | h[7] << 16 | h[8] << 8 | h[9]
        self.log('block %d of S%dF%d%s received, device id %d, %d bytes%s'
                 % (blockno, stream, function, wbit and ' W' or '', deviceid, len(block) - 10,
                    ebit and ', last' or ''))
        if deviceid != self.DeviceId:
            self.log('device id %d is not %d, block ignored' % (deviceid, self.DeviceId))
            return
        key = (deviceid, stream, function, systembytes)
        p = self.partial.pop(key, None)
        if p is None:
            if blockno > 1:
                self.log('block %d without its first block, ignored' % blockno)
                return
            p = [blockno, []]
        elif blockno != p[0]:
            self.log('block %d where %d was expected, message dropped' % (blockno, p[0]))
            return
        p[1].extend(block[10:])
        if ebit:
            self.pending.append((stream, function, wbit, systembytes, ''.join(map(chr, p[1]))))
        else:
            self.partial[key] = [blockno + 1, p[1], time.time()]

    # sending
    def send(self, stream, function, wbit, systembytes, body):
        if not self.isConnected():
            raise IOError('SECS-I link is not connected')
        data = [ord(c) for c in body]
        count = max(1, (len(data) + BLOCKSIZE - 1) // BLOCKSIZE)
        self.lock.acquire()
        try:
            for i in range(count):
                block = header(self.DeviceId, 0, stream, function, wbit, i == count - 1, i + 1,
                               systembytes) + data[i * BLOCKSIZE:(i + 1) * BLOCKSIZE]
                if not self.sendBlock(block):
                    raise IOError('SECS-I send failure: S%dF%d block %d after %d retries'
                                  % (stream, function, i + 1, self.RTY))
        finally:
            self.lock.release()

    def sendBlock(self, block):
        """Sends one block with its retries; 1 on ACK, 0 when RTY is used up."""
        retry = 0
        while 1:
            self.write([ENQ])
            end = time.time() + self.T2
            c = None
            while c != EOT:
                c = self.getc(max(0, end - time.time()))
                if c is None:
                    break
                if c == ENQ and not self.MS:
                    self.log('contention: the slave receives first')
                    self.receiveBlock()
                    self.write([ENQ])
                    end = time.time() + self.T2
            if c == EOT:
                self.write([len(block)] + block + [checksum(block) >> 8, checksum(block) & 0xff])
                c = self.getc(self.T2)
                if c == ACK:
                    return 1
                self.log(c is None and 'T2 timeout waiting for ACK' or 'block not acknowledged (%02X)' % c)
            else:
                self.log('T2 timeout waiting for EOT')
            retry += 1
            if retry > self.RTY:
                return 0
            self.log('retry %d of %d' % (retry, self.RTY))
