# SECS-II (SEMI E5) messages for the host simulator: item encoding and decoding, SML text and
# files, and the simulator object (defaultSimulator) that sends primaries, waits for their
# replies up to T3 and answers the equipment's primaries from autoReplyDict.
#
# An item is a tuple (format, value): ('L', [items]), ('A', 'text'), ('J', 'text'),
# ('W', u'text'), ('B', [ints]), ('BOOLEAN', [0/1]), ('I1'..'I8', [ints]), ('U1'..'U8', [ints]),
# ('F4'/'F8', [floats]). A message is a list [name, stream, function, wbit, item or None].
import os, re, struct, threading, time
import logtool

# format name -> (E5 format code, struct code of one value or None)
FORMATS = {'L': (0o00, None), 'B': (0o10, 'B'), 'BOOLEAN': (0o11, 'B'), 'A': (0o20, None),
           'J': (0o21, None), 'W': (0o22, None), 'I8': (0o30, 'q'), 'I1': (0o31, 'b'),
           'I2': (0o32, 'h'), 'I4': (0o34, 'i'), 'F8': (0o40, 'd'), 'F4': (0o44, 'f'),
           'U8': (0o50, 'Q'), 'U1': (0o51, 'B'), 'U2': (0o52, 'H'), 'U4': (0o54, 'I')}
CODES = dict([(v[0], k) for k, v in FORMATS.items()])
TEXT_FORMATS = ('A', 'J', 'W')


def encodeItem(item):
    "SECS-II bytes of one item (str)."
    fmt, value = item
    code, sc = FORMATS[fmt]
    if fmt == 'L':
        data = ''.join([encodeItem(i) for i in value])
        length = len(value)
    else:
        if fmt == 'W':
            data = unicode(value).encode('utf-16-be')
        elif fmt in TEXT_FORMATS:
            data = str(value)
        else:
            data = ''.join([struct.pack('>' + sc, v) for v in value])
        length = len(data)
    if length > 0xffffff:
        raise ValueError('item too long')
    n = length > 0xffff and 3 or length > 0xff and 2 or 1
    return chr(code << 2 | n) + struct.pack('>I', length)[4 - n:] + data


def decodeItem(data, pos=0):
    "Decodes one item at data[pos:]; returns (item, next position). Raises ValueError."
    if pos >= len(data):
        raise ValueError('item header missing at byte %d' % pos)
    fb = ord(data[pos])
    n = fb & 3
    fmt = CODES.get(fb >> 2)
    if fmt is None or n == 0 or pos + 1 + n > len(data):
        raise ValueError('bad item header 0x%02x at byte %d' % (fb, pos))
    length = struct.unpack('>I', '\0' * (4 - n) + data[pos + 1:pos + 1 + n])[0]
    pos = pos + 1 + n
    if fmt == 'L':
        items = []
        for i in range(length):
            it, pos = decodeItem(data, pos)
            items.append(it)
        return (fmt, items), pos
    raw = data[pos:pos + length]
    if len(raw) < length:
        raise ValueError('item data too short at byte %d' % pos)
    if fmt == 'W':
        return (fmt, raw.decode('utf-16-be')), pos + length
    if fmt in TEXT_FORMATS:
        return (fmt, raw), pos + length
    size = struct.calcsize(FORMATS[fmt][1])
    if length % size:
        raise ValueError('%s item length %d is no multiple of %d' % (fmt, length, size))
    return (fmt, list(struct.unpack('>%d%s' % (length / size, FORMATS[fmt][1]), raw))), pos + length


def decodeBody(body):
    "The item of a message body, or None for an empty body."
    if not body:
        return None
    item, pos = decodeItem(body)
    if pos != len(body):
        raise ValueError('%d bytes after the item' % (len(body) - pos))
    return item


def textValueSml(value):
    "A/J/W value as quoted runs and numeric codes of the other characters."
    out, run = [], ''
    for c in value:
        if ' ' <= c <= '~' and c != '"':
            run += c
        else:
            if run:
                out.append('"%s"' % run)
                run = ''
            out.append('0x%02X' % ord(c))
    if run or not out:
        out.append('"%s"' % run)
    return ' '.join(out)


def itemSml(item, tab=4, level=0):
    "SML lines of an item, indented tab spaces per level."
    fmt, value = item
    ind = ' ' * (tab * level)
    if fmt == 'L':
        if not value:
            return [ind + '<L [0]>']
        return [ind + '<L [%d]' % len(value)] + \
            sum([itemSml(i, tab, level + 1) for i in value], []) + [ind + '>']
    if fmt in TEXT_FORMATS:
        return [ind + '<%s %s>' % (fmt, textValueSml(value))]
    if fmt == 'B':
        vals = ['0x%02X' % v for v in value]
    elif fmt == 'BOOLEAN':
        vals = [v and 'TRUE' or 'FALSE' for v in value]
    else:
        vals = [repr(v).rstrip('L') for v in value]
    return [ind + ' '.join(['<' + fmt] + vals) + '>']


def headerSml(stream, function, wbit):
    return 'S%dF%d%s' % (stream, function, wbit and ' W' or '')


class SmlError(Exception):
    pass


TOKEN = re.compile(r'\s+|#[^\n]*|//[^\n]*|"[^"\n]*"|\'[^\'\n]*\'|[<>]|[^\s<>"\']+')
HEADER = re.compile(r'^S(\d+)F(\d+)$', re.I)
INT_RANGES = {'B': (0, 255), 'BOOLEAN': (0, 255), 'I1': (-2 ** 7, 2 ** 7 - 1),
              'I2': (-2 ** 15, 2 ** 15 - 1), 'I4': (-2 ** 31, 2 ** 31 - 1),
              'I8': (-2 ** 63, 2 ** 63 - 1), 'U1': (0, 2 ** 8 - 1), 'U2': (0, 2 ** 16 - 1),
              'U4': (0, 2 ** 32 - 1), 'U8': (0, 2 ** 64 - 1)}


def smlTokens(text):
    "(token, line) pairs of SML text; comments and white space left out."
    line, pos, out = 1, 0, []
    while pos < len(text):
        m = TOKEN.match(text, pos)
        if m is None:   # an unterminated quote
            raise SmlError(line, 'unterminated string')
        tok = m.group(0)
        if not (tok.isspace() or tok.startswith('#') or tok.startswith('//')):
            if isinstance(tok, unicode):   # plain str keys for the Message Center
                tok = tok.encode('latin-1')
            out.append((tok, line))
        line += tok.count('\n')
        pos = m.end()
    return out


def parseSml(text):
    "Parses SML text; returns ([(msg, line)], [(line, error)])."
    toks = smlTokens(text)
    msgs, errors, i = [], [], 0
    while i < len(toks):
        start = toks[i][1]
        try:
            msg, i = parseMessage(toks, i)
            msgs.append((msg, start))
        except SmlError, e:
            errors.append(e.args)
            while i < len(toks) and toks[i][0] != '.':   # skip to the end of this message
                i += 1
            i += 1
    return msgs, errors


def parseMessage(toks, i):
    tok, line = toks[i]
    name = None
    if tok.endswith(':') and len(tok) > 1:
        name, i = tok[:-1], i + 1
    elif i + 1 < len(toks) and toks[i + 1][0] == ':':
        name, i = tok, i + 2
    if name is not None and not re.match(r'^\w+$', name):
        raise SmlError(line, 'bad message name %r' % name)
    if i >= len(toks):
        raise SmlError(line, 'SxFy expected after the name')
    tok, line = toks[i]
    m = HEADER.match(tok)
    if not m:
        raise SmlError(line, 'SxFy expected, found %r' % tok)
    stream, function = int(m.group(1)), int(m.group(2))
    if stream > 127 or function > 255:
        raise SmlError(line, 'stream or function out of range: %r' % tok)
    i += 1
    wbit = 0
    if i < len(toks) and toks[i][0].upper() == 'W':
        wbit, i = 1, i + 1
    item = None
    if i < len(toks) and toks[i][0] == '<':
        item, i = parseItem(toks, i)
    if i >= len(toks) or toks[i][0] != '.':
        raise SmlError(i < len(toks) and toks[i][1] or line, "'.' expected at the end of the message")
    return [name or tok.upper(), stream, function, wbit, item], i + 1


def parseItem(toks, i):
    line = toks[i][1]
    i += 1
    if i >= len(toks):
        raise SmlError(line, 'item format expected')
    fmt, line = toks[i][0].upper(), toks[i][1]
    if fmt not in FORMATS:
        raise SmlError(line, 'unknown item format %r' % toks[i][0])
    i += 1
    if i < len(toks) and re.match(r'^\[\d*\]$', toks[i][0]):   # optional [count]
        i += 1
    values = []
    while i < len(toks) and toks[i][0] != '>':
        tok, line = toks[i]
        if fmt == 'L':
            if tok != '<':
                raise SmlError(line, 'item expected in list, found %r' % tok)
            item, i = parseItem(toks, i)
            values.append(item)
            continue
        if tok == '<' or tok == '.':
            break
        values.append(parseValue(fmt, tok, line))
        i += 1
    if i >= len(toks) or toks[i][0] != '>':
        raise SmlError(line, "'>' expected to close <%s" % fmt)
    if fmt in TEXT_FORMATS:
        if fmt == 'W':
            values = u''.join([isinstance(v, int) and unichr(v) or v.decode('utf-8') for v in values])
        else:
            values = ''.join([isinstance(v, int) and chr(v) or v for v in values])
    return (fmt, values), i + 1


def parseValue(fmt, tok, line):
    try:
        if tok[0] in '"\'':
            if fmt not in TEXT_FORMATS:
                raise ValueError
            return str(tok[1:-1])
        if fmt in ('F4', 'F8'):
            return float(tok)
        if fmt == 'BOOLEAN' and tok.upper() in ('TRUE', 'FALSE', 'T', 'F'):
            return int(tok.upper()[0] == 'T')
        v = int(tok, 0)
        lo, hi = INT_RANGES.get(fmt, (0, fmt == 'W' and 0xffff or 255))
        if not lo <= v <= hi:
            raise SmlError(line, 'value %s out of range for %s' % (tok, fmt))
        return v
    except ValueError:
        raise SmlError(line, 'bad value %r for %s' % (tok, fmt))


class simulator:
    "The host side of the link: messages by name, sending, replies, T3, auto replies, logging."

    def __init__(self, name, protocol):
        self.name = name
        self.tabSize = 4
        self.logSml = self.logHex = self.logAdditional = 0
        self.smlDict, self.primaryDict, self.autoReplyDict = {}, {}, {}
        self.systemBytes = 0
        self.openTransactions = {}   # system bytes -> [text, stream, event, reply]
        self.lock = threading.Lock()
        self.setProtocol(protocol)

    def setProtocol(self, p):
        self.protocol = p
        p.setReceiver(self.receive)

    def isConnected(self):
        return int(self.protocol.isConnected())

    def connect(self):
        self.protocol.connect()

    def disconnect(self):
        self.protocol.disconnect()

    def setDeviceId(self, n):
        self.protocol.setDeviceId(int(n))

    def getDeviceId(self):
        return int(self.protocol.getDeviceId())

    def setTabSize(self, n):
        self.tabSize = int(n)

    def setLogSml(self, n):
        self.logSml = int(n)

    def getLogSml(self):
        return self.logSml

    def setLogHex(self, n):
        self.logHex = int(n)

    def getLogHex(self):
        return self.logHex

    def setLogAdditional(self, n):
        self.logAdditional = int(n)

    def getLogAdditional(self):
        return self.logAdditional

    def smlString(self, msg):
        "SML text of a stored message [name, stream, function, wbit, item]."
        name, stream, function, wbit, item = msg
        lines = ['%s: %s' % (name, headerSml(stream, function, wbit))]
        if item is not None:
            lines += itemSml(item, self.tabSize)
        return '\n'.join(lines + ['.'])

    def clearMessages(self):
        self.smlDict.clear()
        self.primaryDict.clear()
        self.autoReplyDict.clear()

    def loadMessages(self, files, callback=None):
        "Loads SML files; logs parse errors with file and line, raises nothing."
        for f in files:
            path = os.path.abspath(str(f))
            try:
                text = open(path).read()
                msgs, errors = parseSml(text)
            except SmlError, e:
                msgs, errors = [], [e.args]
            except Exception, e:
                logtool.logn('Cannot read SML file %s: %s' % (path, e))
                continue
            for line, error in errors:
                logtool.logn('SML error in %s, line %d: %s' % (path, line, error))
            for msg, line in msgs:
                name = msg[0]
                if callback:
                    callback(line, 'Loading %s, line ' % os.path.basename(path))
                self.smlDict[name] = (msg, path, line)
                if msg[2] % 2:
                    self.primaryDict[name] = msg
                else:
                    self.autoReplyDict[name] = msg
            logtool.logn('Loaded %d messages from %s' % (len(msgs), path))

    def sendFromPrimaryDict(self, name):
        msg = self.primaryDict[name]
        return self.sendMessage(msg[1], msg[2], msg[3], msg[4], name)

    def sendMessage(self, stream, function, wbit, item, name=''):
        """Sends a primary; with the W bit, waits up to T3 for the reply and returns it as a
        message list (None on T3 or error)."""
        self.lock.acquire()
        self.systemBytes = self.systemBytes % 0xffffffff + 1
        sb = self.systemBytes
        self.lock.release()
        body = item is not None and encodeItem(item) or ''
        text = '%s %s' % (headerSml(stream, function, wbit), name)
        tr = None
        if wbit:
            tr = [text, stream, threading.Event(), None]
            self.setTransaction(sb, tr)
        self.logMessage('Sent', stream, function, wbit, sb, body, item, name)
        try:
            self.protocol.send(stream, function, wbit, sb, body)
        except Exception, e:
            logtool.logn('Cannot send %s: %s' % (text, e))
            self.setTransaction(sb, None)
            return None
        if tr is None:
            return None
        t0 = time.time()
        tr[2].wait(self.protocol.getT3Timeout())
        self.setTransaction(sb, None)
        if tr[3] is None:
            logtool.logn('T3 timeout: no reply to %s (system bytes %d)' % (text, sb))
        elif self.logAdditional:
            logtool.logcat('smldiag', 'Reply to %s after %.3f s' % (text, time.time() - t0))
        return tr[3]

    def setTransaction(self, sb, tr):
        "Adds (tr) or removes (None) an open transaction and shows the list."
        self.lock.acquire()
        if tr is None:
            self.openTransactions.pop(sb, None)
        else:
            self.openTransactions[sb] = tr
        texts = ['%s [%d]' % (t[0], s) for s, t in sorted(self.openTransactions.items())]
        self.lock.release()
        try:
            import MsgCenterFrame
            MsgCenterFrame.jListOpenTransactions.setListData(texts)
        except Exception:
            pass

    def receive(self, stream, function, wbit, sb, body):
        "Called by the protocol for every data message it receives."
        try:
            item = decodeBody(body)
        except ValueError, e:
            logtool.logn('Cannot decode %s: %s' % (headerSml(stream, function, wbit), e))
            item = None
        self.logMessage('Received', stream, function, wbit, sb, body, item)
        if function % 2 == 0:
            self.lock.acquire()
            tr = self.openTransactions.get(sb)
            self.lock.release()
            if tr is not None and (tr[1] == stream or function == 0):
                tr[3] = [headerSml(stream, function, wbit), stream, function, wbit, item]
                tr[2].set()
            elif self.logAdditional:
                logtool.logcat('smldiag', 'No open transaction for %s [%d]' % (headerSml(stream, function, 0), sb))
        elif wbit:
            names = [n for n, m in sorted(self.autoReplyDict.items()) if m[1] == stream and m[2] == function + 1]
            if names:
                reply = self.autoReplyDict[names[0]]
            else:
                reply = [None, stream, 0, 0, None]
                logtool.logn('No auto reply for %s, sending S%dF0' % (headerSml(stream, function, wbit), stream))
            body = reply[4] is not None and encodeItem(reply[4]) or ''
            self.logMessage('Sent', stream, reply[2], 0, sb, body, reply[4], names and names[0] or '')
            try:
                self.protocol.send(stream, reply[2], 0, sb, body)
            except Exception, e:
                logtool.logn('Cannot send the reply to %s: %s' % (headerSml(stream, function, wbit), e))

    def logMessage(self, what, stream, function, wbit, sb, body, item, name=''):
        if self.logSml:
            lines = [('%s: %s %s' % (what, headerSml(stream, function, wbit), name)).rstrip()]
            if item is not None:
                lines += itemSml(item, self.tabSize)
            logtool.logcat('sml', '\n'.join(lines + ['.']))
        if self.logAdditional:
            logtool.logcat('smldiag', '%s S%dF%d: device id %d, system bytes %d, %d bytes'
                           % (what, stream, function, self.getDeviceId(), sb, len(body)))
        if self.logHex:
            import HostSim
            header = struct.pack('>HBBBBI', self.getDeviceId() & 0xffff, stream | (wbit and 0x80 or 0),
                                 function, 0, 0, sb)
            lines = HostSim.getInstance().logHexDump(what[0] == 'S' and '> ' or '< ', header + body)
            logtool.logcat('hex', ''.join([str(l) for l in lines]).rstrip('\n'))
