#!/usr/bin/env python3
"""Stand-in for the equipment's end of a SECS-I (SEMI E4) serial line, for tests and for trying
the host by hand. It is not part of the program. It opens one end of a pseudo-terminal pair
(socat -d -d pty,raw,echo=0,link=/tmp/x1 pty,raw,echo=0,link=/tmp/x2), the host opens the
other, and it speaks the block protocol as the equipment: R-bit set, its own device id, master
by default. Run alone it answers the host's primaries (S1F1, S1F13, S2F25 loopback, S9F3/S9F5
for the rest), and each line on stdin such as "S1F1 W" sends that primary with an empty body.
Every message it sends or receives is printed on stdout.
    python3 stubs/secsi_link.py --port /tmp/x2 [--device-id 0] [--slave] [--nak N] [--no-reply S1F3]
"""
import argparse, os, select, struct, sys, termios, threading, time, tty

ENQ, EOT, ACK, NAK = 0x05, 0x04, 0x06, 0x15


class Link:
    """The equipment's SECS-I block transfer on a serial device."""

    def __init__(self, path, deviceid=0, master=True, t1=0.5, t2=10.0, t4=45.0, rty=3, nak=0):
        self.fd = os.open(path, os.O_RDWR | os.O_NOCTTY)
        tty.setraw(self.fd)
        attrs = termios.tcgetattr(self.fd)
        attrs[4] = attrs[5] = termios.B9600
        termios.tcsetattr(self.fd, termios.TCSANOW, attrs)
        self.deviceid, self.master, self.rty, self.nak = deviceid, master, rty, nak
        self.t1, self.t2, self.t4 = t1, t2, t4
        self.buf = bytearray()
        self.lock = threading.RLock()
        self.received = []
        self.partial = {}
        self.receiver = None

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

    def run(self):
        while True:
            with self.lock:
                if self.getc(0.05) == ENQ:
                    self.receive_block()
            while self.received:
                msg = self.received.pop(0)
                if self.receiver:
                    self.receiver(*msg)
            for key, (nxt, data, last) in list(self.partial.items()):
                if time.time() - last > self.t4:
                    print('T4 timeout, S%dF%d dropped' % key[:2], flush=True)
                    del self.partial[key]

    def receive_block(self):
        self.put([EOT])
        n = self.getc(self.t2)
        data = bytearray()
        while n is not None and len(data) < n + 2:
            c = self.getc(self.t1)
            if c is None:
                break
            data.append(c)
        if n is None or not 10 <= n <= 254 or len(data) < n + 2 \
                or sum(data[:n]) & 0xffff != data[n] << 8 | data[n + 1] or self.nak > 0:
            self.nak -= 1
            while self.getc(self.t1) is not None:
                pass
            self.put([NAK])
            print('NAK sent', flush=True)
            return
        self.put([ACK])
        h = data[:10]
        if (h[0] & 0x7f) << 8 | h[1] != self.deviceid:
            print('block for device id %d ignored' % ((h[0] & 0x7f) << 8 | h[1]), flush=True)
            return
        stream, function, wbit, ebit = h[2] & 0x7f, h[3], h[2] >> 7, h[4] >> 7
        blockno = (h[4] & 0x7f) << 8 | h[5]
        key = (stream, function, bytes(h[6:10]))
        nxt, body, last = self.partial.pop(key, (blockno, b'', 0))
        if blockno == nxt - 1:   # a duplicate block, sent again after a lost ACK
            self.partial[key] = (nxt, body, time.time())
        elif blockno != nxt:
            print('block %d out of order, S%dF%d dropped' % (blockno, stream, function), flush=True)
        elif ebit:
            self.received.append((stream, function, wbit, struct.unpack('>I', key[2])[0], body + data[10:n]))
        else:
            self.partial[key] = (nxt + 1, body + data[10:n], time.time())

    def send(self, stream, function, wbit, systembytes, body):
        blocks = [body[i:i + 244] for i in range(0, len(body), 244)] or [b'']
        with self.lock:
            for i, part in enumerate(blocks):
                last = i == len(blocks) - 1
                block = bytes([0x80 | self.deviceid >> 8, self.deviceid & 0xff,
                               wbit << 7 | stream, function, last << 7 | (i + 1) >> 8, (i + 1) & 0xff])
                block += struct.pack('>I', systembytes) + part
                if not self.send_block(block):
                    print('send failure S%dF%d' % (stream, function), flush=True)
                    return False
        return True

    def send_block(self, block):
        s = sum(block)
        for attempt in range(self.rty + 1):
            self.put([ENQ])
            end = time.time() + self.t2
            c = self.getc(self.t2)
            while c is not None and c != EOT:
                if c == ENQ and not self.master:
                    self.receive_block()
                    self.put([ENQ])
                    end = time.time() + self.t2
                c = self.getc(end - time.time())
            if c == EOT:
                self.put(bytes([len(block)]) + block + bytes([s >> 8 & 0xff, s & 0xff]))
                if self.getc(self.t2) == ACK:
                    return True
        return False


# A little SECS-II (SEMI E5) for the messages the stand-in answers and prints.
FORMATS = {0o00: 'L', 0o10: 'B', 0o11: 'BOOLEAN', 0o20: 'A', 0o30: 'I8', 0o31: 'I1', 0o32: 'I2',
           0o34: 'I4', 0o40: 'F8', 0o44: 'F4', 0o50: 'U8', 0o51: 'U1', 0o52: 'U2', 0o54: 'U4'}
NUMBERS = {'I8': 'q', 'I1': 'b', 'I2': 'h', 'I4': 'i', 'F8': 'd', 'F4': 'f', 'U8': 'Q', 'U1': 'B',
           'U2': 'H', 'U4': 'I', 'B': 'B', 'BOOLEAN': 'B'}


def item(code, value):
    """Encodes one item; value is a list of encoded items for L, bytes for A, numbers else."""
    name = FORMATS[code]
    if name == 'L':
        data = b''.join(value)
    elif name == 'A':
        data = value
    else:
        data = struct.pack('>%d%s' % (len(value), NUMBERS[name]), *value)
    length = len(value) if name == 'L' else len(data)
    nbytes = 1 if length < 0x100 else 2 if length < 0x10000 else 3
    return bytes([code << 2 | nbytes]) + length.to_bytes(nbytes, 'big') + data


def sml(body, pos=0, indent=''):
    """Text of the item at pos and the position after it."""
    code, nbytes = body[pos] >> 2, body[pos] & 3
    length = int.from_bytes(body[pos + 1:pos + 1 + nbytes], 'big')
    pos += 1 + nbytes
    name = FORMATS.get(code, '?%o' % code)
    if name == 'L':
        lines = ['%s<L [%d]' % (indent, length)]
        for i in range(length):
            text, pos = sml(body, pos, indent + '  ')
            lines.append(text)
        return '\n'.join(lines + [indent + '>']), pos
    data = body[pos:pos + length]
    if name == 'A':
        value = '"%s"' % data.decode('latin-1')
    elif name in NUMBERS:
        size = struct.calcsize(NUMBERS[name])
        value = ' '.join(str(v) for v in struct.unpack('>%d%s' % (length // size, NUMBERS[name]), data))
    else:
        value = data.hex()
    return '%s<%s %s>' % (indent, name, value), pos + length


def equipment_reply(stream, function, body):
    """(function, body) of the equipment's reply to a primary, or None."""
    if stream == 1 and function == 1:
        return 2, item(0o00, [item(0o20, b'STANDIN'), item(0o20, b'1.0')])
    if stream == 1 and function == 13:
        return 14, item(0o00, [item(0o10, [0]), item(0o00, [item(0o20, b'STANDIN'), item(0o20, b'1.0')])])
    if stream == 2 and function == 25:
        return 26, body
    return None


def main():
    ap = argparse.ArgumentParser(description='SECS-I equipment stand-in on a serial device')
    ap.add_argument('--port', required=True)
    ap.add_argument('--device-id', type=int, default=0)
    ap.add_argument('--slave', action='store_true', help='give way on contention (default master)')
    ap.add_argument('--t1', type=float, default=0.5)
    ap.add_argument('--t2', type=float, default=10.0)
    ap.add_argument('--rty', type=int, default=3)
    ap.add_argument('--nak', type=int, default=0, help='answer the first N blocks with NAK')
    ap.add_argument('--no-reply', action='append', default=[], help='leave this primary unanswered')
    args = ap.parse_args()
    link = Link(args.port, args.device_id, not args.slave, args.t1, args.t2, rty=args.rty, nak=args.nak)
    counter = [0]

    def received(stream, function, wbit, systembytes, body):
        print('recv S%dF%d%s %d bytes' % (stream, function, ' W' if wbit else '', len(body)), flush=True)
        if body:
            print(sml(body)[0], flush=True)
        if not wbit or function % 2 == 0 or 'S%dF%d' % (stream, function) in args.no_reply:
            return
        reply = equipment_reply(stream, function, body)
        if reply is None:   # S9F3 unrecognized stream, S9F5 unrecognized function, with MHEAD
            mhead = bytes([link.deviceid >> 8, link.deviceid & 0xff, 0x80 | stream, function, 0x80, 1])
            reply = (3 if stream not in (1, 2) else 5, item(0o10, list(mhead + struct.pack('>I', systembytes))))
            stream = 9
        if link.send(stream, reply[0], 0, systembytes, reply[1]):
            print('sent S%dF%d %d bytes' % (stream, reply[0], len(reply[1])), flush=True)

    link.receiver = received
    threading.Thread(target=link.run, daemon=True).start()
    print('SECS-I stand-in on %s, device id %d, %s' % (args.port, args.device_id,
                                                       'slave' if args.slave else 'master'), flush=True)
    for line in sys.stdin:
        words = line.upper().split()
        if not words or not words[0].startswith('S') or 'F' not in words[0]:
            continue
        stream, function = (int(x) for x in words[0][1:].split('F'))
        counter[0] += 1
        if link.send(stream, function, int('W' in words[1:]), 0x10000 + counter[0], b''):
            print('sent %s' % ' '.join(words), flush=True)
    while True:
        time.sleep(3600)


if __name__ == '__main__':
    main()
