# TCP/IP stream below HSMS-SS: active connect or passive listen/accept, whole-block reads.
# IPADDRESS and PORT are read at connect time (the project dialog assigns them directly).
import socket


class tcpip_base_class:
    def __init__(self, host='localhost', port=5000):
        self.IPADDRESS = host
        self.PORT = port
        self.sock = None
        self.listener = None

    def connect(self, timeout):
        "Active: connects to IPADDRESS:PORT."
        s = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
        self.sock = s
        s.settimeout(timeout)
        s.connect((str(self.IPADDRESS), int(self.PORT)))
        s.settimeout(None)

    def accept(self):
        """Passive: waits on PORT for one connection. The listener stays open until close(): in
        Jython the accepted socket lives on the listener's event loop."""
        l = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
        self.listener = l
        l.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
        l.bind(('', int(self.PORT)))
        l.listen(1)
        l.settimeout(0.5)   # a close() from another thread does not end a blocked accept()
        try:
            while self.listener is l:
                try:
                    self.sock = l.accept()[0]
                    return self.sock
                except socket.timeout:
                    pass
            raise IOError('stopped listening')
        except:
            self.listener = None
            l.close()
            raise

    def send(self, data):
        self.sock.sendall(data)

    def recv(self, n, timeout=None):
        "Exactly n bytes; raises socket.timeout, or IOError when the peer closed the link."
        s = self.sock
        s.settimeout(timeout)
        data = ''
        while len(data) < n:
            d = s.recv(n - len(data))
            if not d:
                raise IOError('connection closed by the remote entity')
            data += d
        return data

    def close(self):
        for s in (self.sock, self.listener):
            if s is not None:
                try:
                    s.close()
                except Exception:
                    pass
        self.sock = self.listener = None
