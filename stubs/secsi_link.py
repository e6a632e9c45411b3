"""SECS-I (SEMI E4) link of the equipment stand-in (not part of the program): the equipment's end
of the serial line, used by stubs/equipment.py --secsi TTY in place of its HSMS link. TTY is one
end of a pseudo-terminal pair made by socat, the host opens the other:
    socat -d -d pty,raw,echo=0,link=/tmp/x1 pty,raw,echo=0,link=/tmp/x2
    python3 stubs/equipment.py --secsi /tmp/x2 [--session 0] [--slave] [--nak N]
It sends blocks as the equipment does (R-bit set, the --session device id, master unless
--slave) and hands each complete message to the equipment, which answers it.
"""
import os, select, struct, threading, time, tty

ENQ, EOT, ACK, NAK = 0x05, 0x04, 0x06, 0x15


def add_arguments(p):
    p.add_argument('--slave', action='store_true', help='SECS-I: give way on contention')
    p.add_argument('--t1', type=float, default=0.5, help='SECS-I inter-character timeout')
    p.add_argument('--t2', type=float, default=10.0, help='SECS-I protocol timeout')
    p.add_argument('--t4', type=float, default=45.0, help='SECS-I inter-block timeout')
    p.add_argument('--rty', type=int, default=3, help='SECS-I retries')
    p.add_argument('--nak', type=int, default=0, help='SECS-I: answer the first N blocks with NAK')


class SecsiLink:
    """The equipment's block transfer; equipment.received(deviceid, stream, function, wbit,
    systembytes, body) gets every message, equipment.primary(words) the stdin commands."""

    def __init__(self, equipment, args):
        self.eq, self.args = equipment, args
        self.fd = os.open(args.secsi, os.O_RDWR | os.O_NOCTTY)
        tty.setraw(self.fd)
        self.deviceid, self.nak = args.session, args.nak
        self.buf = bytearray()
        self.lock = threading.RLock()
        self.received = []
        self.partial = {}

    def getc(self, timeout):
        if not self.buf:
            if not select.select([self.fd], [], [], max(0, timeout))[0]:
                return None
            self.buf += os.read(self.fd, 512)
        c = self.buf[0]
        del self.buf[0]
        return c

    def put(self, data):
        os.write(self.fd, bytes(data))

    def command(self, words):
        self.eq.primary(words)

    def run(self):
        while True:
            with self.lock:
                if self.getc(0.05) == ENQ:
                    self.receive_block()
            while self.received:
                try:
                    self.eq.received(*self.received.pop(0))
                except IOError as e:
                    print('cannot answer: %s' % e, flush=True)
            for key, (nxt, data, last) in list(self.partial.items()):
                if time.time() - last > self.args.t4:
                    print('T4 timeout, S%dF%d dropped' % key[1:3], flush=True)
                    del self.partial[key]

    def receive_block(self):
        a = self.args
        self.put([EOT])
        n = self.getc(a.t2)
        data = bytearray()
        while n is not None and len(data) < n + 2:
            c = self.getc(a.t1)
            if c is None:
                break
            data.append(c)
        if n is None or not 10 <= n <= 254 or len(data) < n + 2 \
                or sum(data[:n]) & 0xffff != data[n] << 8 | data[n + 1] or self.nak > 0:
            self.nak -= 1
            while self.getc(a.t1) is not None:
                pass
            self.put([NAK])
            print('NAK sent', flush=True)
            return
        self.put([ACK])
        h = data[:10]
        deviceid, stream, function, wbit = (h[0] & 0x7f) << 8 | h[1], h[2] & 0x7f, h[3], h[2] >> 7
        blockno = (h[4] & 0x7f) << 8 | h[5]
        key = (deviceid, stream, function, bytes(h[6:10]))
        nxt, body, last = self.partial.pop(key, (blockno, b'', 0))
        if blockno == nxt - 1:   # a duplicate block, sent again after a lost ACK
            self.partial[key] = (nxt, body, time.time())
        elif blockno != nxt:
            print('block %d out of order, S%dF%d dropped' % (blockno, stream, function), flush=True)
        elif h[4] & 0x80:
            self.received.append((deviceid, stream, function, wbit, struct.unpack('>I', key[3])[0],
                                  bytes(body + data[10:n])))
        else:
            self.partial[key] = (nxt + 1, body + data[10:n], time.time())

    def send(self, stream, function, wbit, sb, body):
        blocks = [body[i:i + 244] for i in range(0, len(body), 244)] or [b'']
        with self.lock:
            for i, part in enumerate(blocks):
                last = 0x80 if i == len(blocks) - 1 else 0
                block = bytes([0x80 | self.deviceid >> 8, self.deviceid & 0xff, (0x80 if wbit else 0) | stream,
                               function, last | (i + 1) >> 8, (i + 1) & 0xff]) + struct.pack('>I', sb) + part
                if not self.send_block(block):
                    raise IOError('SECS-I send failure, S%dF%d block %d' % (stream, function, i + 1))

    def send_block(self, block):
        a, s = self.args, sum(block)
        for attempt in range(a.rty + 1):
            self.put([ENQ])
            end = time.time() + a.t2
            c = self.getc(a.t2)
            while c is not None and c != EOT:
                if c == ENQ and a.slave:
                    self.receive_block()
                    self.put([ENQ])
                    end = time.time() + a.t2
                c = self.getc(end - time.time())
            if c == EOT:
                self.put(bytes([len(block)]) + block + bytes([s >> 8 & 0xff, s & 0xff]))
                if self.getc(a.t2) == ACK:
                    return True
        return False
