#!/usr/bin/env python3
"""Equipment stand-in for trying the host simulator (not part of the program): an HSMS-SS
(SEMI E37.1) entity on a loopback port, passive (listens) or active (connects), that answers
Select, Linktest and Separate, decodes the SECS-II (SEMI E5) data messages it gets and answers the
primaries that want a reply: S1F1 -> S1F2 <L <A model> <A softrev>>, S1F13 -> S1F14 (COMMACK 0),
S2F25 -> S2F26 with the same data, S9F3/S9F5 for a stream/function it does not know, S9F1 for a
wrong session id. Lines typed on stdin send the host a primary of its own:
  S1F1 | S1F13 | S6F11 <ceid>   (all with the W bit)    linktest | separate | quit
Usage: python3 stubs/equipment.py [--port 5000] [--active] [--host 127.0.0.1] [--session 0]
                                  [--model EQSTUB] [--softrev 1.0] [--t5 2]
"""
import argparse, socket, struct, sys, threading, time

# E5 format code -> (SML name, struct code of one value)
FORMATS = {0o00: ('L', ''), 0o10: ('B', 'B'), 0o11: ('BOOLEAN', 'B'), 0o20: ('A', ''),
           0o21: ('J', ''), 0o22: ('W', ''), 0o30: ('I8', 'q'), 0o31: ('I1', 'b'),
           0o32: ('I2', 'h'), 0o34: ('I4', 'i'), 0o40: ('F8', 'd'), 0o44: ('F4', 'f'),
           0o50: ('U8', 'Q'), 0o51: ('U1', 'B'), 0o52: ('U2', 'H'), 0o54: ('U4', 'I')}


def item(code, data):
    "Encodes one item: code is the E5 format code, data the bytes or, for a list, the item count."
    n = len(data) if isinstance(data, bytes) else data
    return bytes([code << 2 | 3]) + n.to_bytes(3, 'big') + (data if isinstance(data, bytes) else b'')


def ascii(text):
    return item(0o20, text.encode('latin-1'))


def decode(data, pos=0, ind=''):
    "SML-like text of the item at data[pos:]; returns (lines, next position)."
    fb = data[pos]
    n, code = fb & 3, fb >> 2
    length = int.from_bytes(data[pos + 1:pos + 1 + n], 'big')
    pos += 1 + n
    name, fmt = FORMATS[code]
    if name == 'L':
        lines = [ind + '<L [%d]' % length]
        for _ in range(length):
            sub, pos = decode(data, pos, ind + '  ')
            lines += sub
        return lines + [ind + '>'], pos
    raw = data[pos:pos + length]
    if code in (0o20, 0o21):
        text = repr(raw.decode('latin-1'))
    elif code == 0o22:
        text = repr(raw.decode('utf-16-be'))
    else:
        size = struct.calcsize(fmt)
        text = ' '.join(str(v) for v in struct.unpack('>%d%s' % (length // size, fmt), raw))
    return [ind + '<%s %s>' % (name, text)], pos + length


class Equipment:
    "Message handling; the link (HSMS here) calls received() and offers send(...)."

    def __init__(self, args):
        self.args = args
        self.link = None
        self.sb = 0
        self.lock = threading.Lock()

    def show(self, what, stream, function, wbit, sb, body):
        text = '%s S%dF%d%s [%d]' % (what, stream, function, ' W' if wbit else '', sb)
        if body:
            try:
                text += '\n' + '\n'.join(decode(body)[0])
            except Exception as e:
                text += ' (cannot decode: %s)' % e
        print(text, flush=True)

    def received(self, session, stream, function, wbit, sb, body):
        self.show('received', stream, function, wbit, sb, body)
        if function % 2 == 0 or not wbit:
            return
        a = self.args
        header = struct.pack('>HBBBBI', session, stream | 0x80, function, 0, 0, sb)
        if session != a.session:
            reply = (9, 1, item(0o10, header))
        elif (stream, function) == (1, 1):
            reply = (1, 2, item(0, 2) + ascii(a.model) + ascii(a.softrev))
        elif (stream, function) == (1, 13):
            reply = (1, 14, item(0, 2) + item(0o10, b'\0') + item(0, 2) + ascii(a.model) + ascii(a.softrev))
        elif (stream, function) == (2, 25):
            reply = (2, 26, body)
        elif stream in (1, 2):
            reply = (9, 5, item(0o10, header))
        else:
            reply = (9, 3, item(0o10, header))
        self.send(reply[0], reply[1], 0, self.nextSb() if reply[0] == 9 else sb, reply[2])

    def send(self, stream, function, wbit, sb, body):
        self.link.send(stream, function, wbit, sb, body)
        self.show('sent', stream, function, wbit, sb, body)

    def nextSb(self):
        with self.lock:
            self.sb += 1
            return self.sb

    def primary(self, words):
        "A primary of its own, from a command line of stdin."
        self.nextSb()
        if words[0] == 'S1F1':
            self.send(1, 1, 1, self.sb, b'')
        elif words[0] == 'S1F13':
            self.send(1, 13, 1, self.sb, item(0, 2) + ascii(self.args.model) + ascii(self.args.softrev))
        elif words[0] == 'S6F11':
            body = item(0, 3) + item(0o54, struct.pack('>I', self.sb)) + \
                item(0o54, struct.pack('>I', int(words[1]))) + item(0, 0)
            self.send(6, 11, 1, self.sb, body)
        else:
            print('unknown command', ' '.join(words), flush=True)


class HsmsLink:
    "HSMS-SS link of the stand-in."

    def __init__(self, equipment, args):
        self.eq, self.args = equipment, args
        self.sock = None
        self.selected = False
        self.lock = threading.Lock()

    def raw(self, header, body=b''):
        with self.lock:
            self.sock.sendall(struct.pack('>I', len(header) + len(body)) + header + body)

    def control(self, stype, sb, b3=0):
        self.raw(struct.pack('>HBBBBI', 0xffff, 0, b3, 0, stype, sb))

    def send(self, stream, function, wbit, sb, body):
        if not self.selected:
            raise IOError('not selected')
        self.raw(struct.pack('>HBBBBI', self.args.session, stream | (0x80 if wbit else 0),
                             function, 0, 0, sb), body)

    def command(self, words):
        if words[0] == 'linktest':
            self.control(5, 0x7fff0000)
        elif words[0] == 'separate':
            self.control(9, 0x7fff0001)
            self.selected = False
            self.sock.close()
        else:
            self.eq.primary(words)

    def recv(self, n):
        data = b''
        while len(data) < n:
            d = self.sock.recv(n - len(data))
            if not d:
                raise IOError('closed')
            data += d
        return data

    def serve(self):
        "Reads messages until the link ends."
        try:
            while True:
                length = struct.unpack('>I', self.recv(4))[0]
                data = self.recv(length)
                session, b2, b3, ptype, stype, sb = struct.unpack('>HBBBBI', data[:10])
                if stype == 0:
                    self.eq.received(session, b2 & 0x7f, b3, b2 >> 7, sb, data[10:])
                    continue
                print('received control SType %d' % stype, flush=True)
                if stype == 1:   # Select.req
                    self.control(2, sb, 1 if self.selected else 0)
                    self.selected = True
                    print('selected', flush=True)
                elif stype == 2:
                    self.selected = b3 == 0
                    print('selected' if self.selected else 'select refused', flush=True)
                elif stype == 3:
                    self.control(4, sb)
                elif stype == 5:
                    self.control(6, sb)
                elif stype == 9:
                    break
        except (IOError, OSError) as e:
            print('link ended: %s' % e, flush=True)
        self.selected = False
        self.sock.close()
        print('separated', flush=True)

    def run(self):
        a = self.args
        if a.active:
            while True:
                try:
                    self.sock = socket.create_connection((a.host, a.port))
                    print('connected to %s:%d' % (a.host, a.port), flush=True)
                    self.control(1, 1)
                    self.serve()
                except OSError as e:
                    print('connect failed: %s' % e, flush=True)
                time.sleep(a.t5)
        srv = socket.socket()
        srv.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        srv.bind((a.host, a.port))
        srv.listen(1)
        print('listening on %s:%d' % (a.host, a.port), flush=True)
        while True:
            self.sock = srv.accept()[0]
            print('accepted', flush=True)
            self.serve()


def main():
    p = argparse.ArgumentParser(description='HSMS-SS equipment stand-in')
    p.add_argument('--port', type=int, default=5000)
    p.add_argument('--host', default='127.0.0.1')
    p.add_argument('--active', action='store_true', help='connect to the host (default: listen)')
    p.add_argument('--session', type=int, default=0, help='session (device) id')
    p.add_argument('--model', default='EQSTUB')
    p.add_argument('--softrev', default='1.0')
    p.add_argument('--t5', type=float, default=2, help='seconds between active connect attempts')
    args = p.parse_args()
    eq = Equipment(args)
    eq.link = HsmsLink(eq, args)
    threading.Thread(target=eq.link.run, daemon=True).start()
    for line in sys.stdin:
        words = line.split()
        if words == ['quit']:
            return
        if words:
            try:
                eq.link.command(words)
            except Exception as e:
                print('cannot do that: %s' % e, flush=True)
    while True:   # stdin ended: keep serving the link
        time.sleep(3600)


if __name__ == '__main__':
    main()
