/*
 * Tests the program's SECS-I layer through socat pseudo-terminal pairs. One pair links a secsi
 * object `tp`, created in the interpreter, to a jSerialComm port that the test reads and writes
 * one byte at a time. A second pair links the protocol configured in the GUI to the Python
 * equipment script. `start` builds the shared first pair and `tp` with short T1 and T2 timeouts
 * and RTY 2. The tests then depend on the interpreter lists `tp_got` (received messages) and
 * `tp_res` (send outcomes). `block` and `readBlock` frame a block as a length byte, a 10-byte
 * header, data and a 16-bit sum.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fazecast.jSerialComm.SerialPort;

/**
 * SECS-I over pseudo-terminal pairs made by socat: job 5 against the stand-in of the equipment,
 * and the block rules, with this test playing the equipment's end byte by byte against secsi in
 * the program's interpreter.
 */
public class SecsiTest {
    /**
     * Handshake bytes: ENQ asks to send, EOT grants the line, and ACK or NAK answers a block.
     */
    static final int ENQ = 5, EOT = 4, ACK = 6, NAK = 0x15;
    static Process socat, socat2, standIn;
    static File dir;
    static SerialPort eq;

    @BeforeClass
    public static void start() throws Exception {
        AppRunner.start();
        // the project loaded at startup installs its own protocol: wait for the end of it
        dir = Files.createTempDirectory("secsi").toFile();
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/host",
                "pty,raw,echo=0,link=" + dir + "/eq").start();
        // socat creates its links after the process starts, so opening the port before they exist
        // would fail.
        AppRunner.waitFor(() -> new File(dir, "host").exists() && new File(dir, "eq").exists(), 10000);
        eq = SerialPort.getCommPort(dir + "/eq");
        // Semi-blocking reads wait up to 3000 ms, so a missing reply makes `get` return -1 and
        // fails the next assertEquals instead of hanging.
        eq.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 3000, 0);
        assertTrue(eq.openPort());
        // The receiver appends each message's argument tuple to `tp_got`. `tp_send` records 'ok'
        // or the IOError text in `tp_res`, which each test resets before starting it on its own
        // thread.
        AppRunner.exec("import secsi, thread\n"
                + "tp = secsi.secsi()\ntp.setPort('" + dir + "/host')\ntp.setDeviceId(5)\n"
                + "tp.setT1Timeout(0.3)\ntp.setT2Timeout(0.5)\ntp.setRTY(2)\ntp_got = []\n"
                + "tp.setReceiver(lambda *m: tp_got.append(m))\ntp.connect()\n"
                + "def tp_send(s, f, w, sb, body):\n"
                + "    try:\n        tp.send(s, f, w, sb, body)\n        tp_res.append('ok')\n"
                + "    except IOError, e:\n        tp_res.append(str(e))\n");
        assertEquals(1, AppRunner.eval("tp.isConnected()").asInt());
        // A link socat never made must leave the object unconnected with a nonzero last error, not
        // raise.
        AppRunner.exec("bad = secsi.secsi()\nbad.setPort('" + dir + "/none')\nbad.connect()");
        assertTrue(AppRunner.eval("bad.getLastError() != 0 and not bad.isConnected()").__nonzero__());
    }

    @AfterClass
    public static void stop() {
        // The socat processes go first, then the test's port is closed, then the interpreter
        // object is disconnected.
        socat.destroy();
        if (standIn != null) standIn.destroy();
        if (socat2 != null) socat2.destroy();
        eq.closePort();
        AppRunner.exec("tp.disconnect()");
    }

    @Test
    public void connectSendAndGetRepliesOverSecsI() throws Exception {
        // A second pair keeps the GUI's connection apart from `tp`, which owns the first pair.
        socat2 = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir + "/host2",
                "pty,raw,echo=0,link=" + dir + "/eq2").start();
        AppRunner.waitFor(() -> new File(dir, "eq2").exists(), 10000);
        File out = new File(dir, "standin.log");
        // Session 3 matches the device ID entered in the dialog below, and the script's output and
        // errors go to the log polled later.
        standIn = new ProcessBuilder("python3", "stubs/equipment.py", "--secsi", dir + "/eq2",
                "--session", "3").redirectOutput(out).redirectErrorStream(true).start();
        StringBuilder bytes = new StringBuilder();
        // Yields 300 data bytes with values wrapping at 255, more than the 244 a block carries, so
        // Loopback spans two blocks.
        for (int i = 0; i < 300; i++) bytes.append(' ').append(i & 0xff);
        File sml = new File(dir, "secsi.sml");
        Files.write(sml.toPath(), ("AreYouThere: S1F1 W .\nOnLine: S1F2 <L <A \"HOST\"> <A \"1\">> .\n"
                + "Loopback: S2F25 W <B" + bytes + "> .\nStatus: S1F3 W <L> .\n").getBytes(StandardCharsets.ISO_8859_1));
        AppRunner.exec("defaultSimulator.loadMessages([r'" + sml + "'])");

        // The dialog fields and buttons are Swing components, so they are set and clicked on the
        // event thread, and Connect follows Apply.
        SwingUtilities.invokeAndWait(() -> {
            ConfigDialog.jRadioButtonUseSECSI.doClick();
            ConfigDialog.jTextFieldSECSIPort.setText(dir + "/host2");
            ConfigDialog.jTextFieldSECSIDeviceID.setText("3");
            ConfigDialog.jTextFieldSECSIT3Timeout.setText("2");
            ConfigDialog.jCheckBoxLogProtocolAdditional.setSelected(true);
            ConfigDialog.jButtonApply.doClick();
            HostSim.jButtonConnect.doClick();
        });
        AppRunner.waitFor(() -> "Connected.".equals(HostSim.ConnectionStatus.getText()), 10000);
        assertEquals(1, AppRunner.eval("defaultSimulator.protocol.getLogAdditional()").asInt());

        assertEquals(2, AppRunner.eval("defaultSimulator.sendFromPrimaryDict('AreYouThere')[2]").asInt());
        // Element 4 of the reply is compared with the same element of the Loopback definition, so
        // the equipment must echo the 300 bytes.
        assertTrue(AppRunner.eval("defaultSimulator.sendFromPrimaryDict('Loopback')[4] == "
                + "defaultSimulator.primaryDict['Loopback'][4]").__nonzero__());
        long t = System.currentTimeMillis();
        // With T3 set to 2 s, `Status` returns None only after the reply wait runs out, which the
        // elapsed time of at least 2000 ms confirms.
        assertTrue(AppRunner.eval("defaultSimulator.sendFromPrimaryDict('Status') is None").__nonzero__());
        assertTrue(System.currentTimeMillis() - t >= 2000);

        // The script reads commands from its stdin, and "S1F1" makes it send that message to the
        // host. It then logs the host's S1F2 answer.
        OutputStream in = standIn.getOutputStream();
        in.write("S1F1\n".getBytes());
        in.flush();
        AppRunner.waitFor(() -> readLog(out).contains("received S1F2 "), 10000);
        assertTrue(readLog(out).contains("sent S2F26 "));

        // A second click on Connect disconnects, and the status is read right after invokeAndWait
        // returns.
        SwingUtilities.invokeAndWait(() -> HostSim.jButtonConnect.doClick());
        assertEquals("Connection Disabled", HostSim.ConnectionStatus.getText());
    }

    static String readLog(File f) {
        try {
            // A log that does not exist yet gives "", so the waitFor polling above keeps retrying
            // instead of failing.
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
        } catch (Exception e) {
            return "";
        }
    }

    static void put(int... bytes) {
        byte[] b = new byte[bytes.length];
        // The cast keeps the low 8 bits, so values 0 to 255 pass through as unsigned bytes.
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        eq.writeBytes(b, b.length);
    }

    static int get() {
        byte[] b = new byte[1];
        // Masking gives 0 to 255, and -1 marks a read timeout, so it can never equal a protocol
        // byte.
        return eq.readBytes(b, 1) == 1 ? b[0] & 0xff : -1;
    }

    /** Length byte, block and checksum of one block from the equipment (R-bit set, device 5). */
    static int[] block(int stream, int function, boolean last, int blockno, int systembytes, int size) {
        // The array holds the size data bytes plus one length byte, 10 header bytes and 2 checksum
        // bytes.
        int[] b = new int[size + 13];
        // The length byte counts header and data only, so size 244 gives 254.
        b[0] = size + 10;
        // 0x80 is the R-bit with device 5. The E-bit shares a byte with the block number's high
        // bits, and the system bytes are big-endian.
        int[] h = {0x80, 5, stream, function, (last ? 0x80 : 0) | blockno >> 8, blockno & 0xff,
                systembytes >>> 24, systembytes >> 16 & 0xff, systembytes >> 8 & 0xff, systembytes & 0xff};
        System.arraycopy(h, 0, b, 1, 10);
        // Data bytes run 0, 1, 2 and so on, so a 2-byte block arrives as '\x00\x01'.
        for (int i = 0; i < size; i++) b[11 + i] = i & 0xff;
        int sum = 0;
        // The sum covers header and data but not the length byte. For block(1, 2, true, 1, 7, 2)
        // it is 272 + 1 = 273, sent as 0x01 then 0x11.
        for (int i = 1; i <= size + 10; i++) sum += b[i];
        b[size + 11] = sum >> 8 & 0xff;
        b[size + 12] = sum & 0xff;
        return b;
    }

    /** Reads one block of the host after its EOT: length, block and checksum (checked). */
    static int[] readBlock() {
        // The first byte is the length n, 254 for a full block, and the returned array holds
        // header and data without it.
        int n = get();
        int[] b = new int[n];
        int sum = 0;
        for (int i = 0; i < n; i++) sum += b[i] = get();
        // Java evaluates the left operand first, so the first `get` is the high checksum byte, and
        // the mask keeps the sum to 16 bits.
        assertEquals(sum & 0xffff, get() << 8 | get());
        return b;
    }

    static int gotCount() {
        return AppRunner.eval("len(tp_got)").asInt();
    }

    @Test
    public void receivedBlocksAreAcknowledgedCheckedAndJoined() throws Exception {
        // `tp_got` is shared with the other tests, so it is emptied before counting from zero.
        AppRunner.exec("del tp_got[:]");
        put(ENQ);
        assertEquals(EOT, get());
        put(block(1, 2, true, 1, 7, 2));
        assertEquals(ACK, get());
        AppRunner.waitFor(() -> gotCount() == 1, 3000);
        // The tuple holds stream 1, function 2, W-bit 0, system bytes 7 and the two data bytes.
        assertTrue(AppRunner.eval("tp_got[0] == (1, 2, 0, 7, '\\x00\\x01')").__nonzero__());

        // two blocks, the first sent twice (a lost ACK): the duplicate is acknowledged, not kept
        int[] first = block(6, 11, false, 1, 8, 244);
        for (int i = 0; i < 2; i++) {
            put(ENQ);
            assertEquals(EOT, get());
            put(first);
            assertEquals(ACK, get());
        }
        put(ENQ);
        assertEquals(EOT, get());
        put(block(6, 11, true, 2, 8, 10));
        assertEquals(ACK, get());
        AppRunner.waitFor(() -> gotCount() == 2, 3000);
        assertEquals(254, AppRunner.eval("len(tp_got[1][4])").asInt());

        // a bad checksum, a block that stops (T1) and a wrong block number are not taken
        int[] bad = block(1, 4, true, 1, 9, 3);
        // Flipping the low bit of the checksum's low byte breaks the sum, so the host must answer
        // NAK.
        bad[bad.length - 1] ^= 1;
        put(ENQ);
        assertEquals(EOT, get());
        put(bad);
        assertEquals(NAK, get());
        put(ENQ);
        assertEquals(EOT, get());
        long t = System.currentTimeMillis();
        // The length byte announces 12 bytes but only 4 follow. T1 is 0.3 s, and the 250 ms bound
        // allows for timer slack.
        put(12, 0x80, 5, 1, 4);
        assertEquals(NAK, get());
        assertTrue(System.currentTimeMillis() - t >= 250);
        put(ENQ);
        assertEquals(EOT, get());
        // Block number 3 is acknowledged but not delivered, as the final count of 2 shows.
        put(block(1, 4, true, 3, 10, 3));
        assertEquals(ACK, get());

        // the next block of a message later than T4: the message is dropped
        AppRunner.exec("tp.setT4Timeout(1)");
        for (int i = 1; i <= 2; i++) {
            // 1.5 s between the two blocks exceeds the 1 s T4, so the second block arrives too
            // late.
            if (i == 2) Thread.sleep(1500);
            put(ENQ);
            assertEquals(EOT, get());
            put(block(6, 11, i == 2, i, 20, 5));
            assertEquals(ACK, get());
        }
        // The wait gives any wrong delivery time to arrive before the count is checked.
        Thread.sleep(500);
        assertEquals(2, gotCount());
    }

    @Test
    public void sentBlocksAreRetriedUpToRtyAndContentionGoesToTheMaster() throws Exception {
        // 300 bytes: blocks 1 (244 bytes) and 2 (56 bytes, E-bit), block 1 NAKed once
        AppRunner.exec("tp_res = []\nthread.start_new_thread(tp_send, (2, 25, 1, 0x01020304, 'x' * 300))");
        // The send runs on the interpreter thread while this thread plays the equipment, granting
        // each ENQ with EOT.
        assertEquals(ENQ, get());
        put(EOT);
        int[] b = readBlock();
        assertEquals(254, b.length);
        // Expected header: device 0 and 5 without the R-bit, W-bit with stream 2, function 25,
        // block 1 with the E-bit clear, and system bytes 1, 2, 3, 4.
        int[] h = {0, 5, 0x80 | 2, 25, 0, 1, 1, 2, 3, 4};
        for (int i = 0; i < 10; i++) assertEquals(h[i], b[i]);
        // A NAK makes the host restart from ENQ and resend block 1, one retry within RTY 2.
        put(NAK);
        assertEquals(ENQ, get());
        put(EOT);
        assertEquals(254, readBlock().length);
        put(ACK);
        assertEquals(ENQ, get());
        put(EOT);
        b = readBlock();
        // 66 = 56 remaining data bytes + 10 header bytes, and header bytes 4 and 5 carry the E-bit
        // and block number 2.
        assertEquals(66, b.length);
        assertEquals(0x80, b[4]);
        assertEquals(2, b[5]);
        put(ACK);
        AppRunner.waitFor(() -> AppRunner.eval("tp_res == ['ok']").__nonzero__(), 3000);

        // no EOT: the ENQ is sent again after T2, RTY (2) times, then the send fails
        AppRunner.exec("tp_res = []\nthread.start_new_thread(tp_send, (1, 1, 1, 11, ''))");
        assertEquals(ENQ, get());
        long t = System.currentTimeMillis();
        // T2 is 0.5 s, and the 400 ms bound allows slack. Three ENQs in all are the first try plus
        // RTY 2 retries.
        assertEquals(ENQ, get());
        assertTrue(System.currentTimeMillis() - t >= 400);
        assertEquals(ENQ, get());
        AppRunner.waitFor(() -> AppRunner.eval("tp_res and tp_res[0].startswith('SECS-I send failure')").__nonzero__(), 3000);

        // contention, host slave: it receives the equipment's block first, then sends its own
        AppRunner.exec("del tp_got[:]\ntp_res = []\nthread.start_new_thread(tp_send, (1, 1, 1, 12, ''))");
        // `tp` is still in slave mode here, so it answers the equipment's ENQ with EOT, takes the
        // block, and then sends its own ENQ again.
        assertEquals(ENQ, get());
        put(ENQ);
        assertEquals(EOT, get());
        put(block(1, 13, true, 1, 13, 0));
        assertEquals(ACK, get());
        assertEquals(ENQ, get());
        put(EOT);
        // Index 3 of the block is the function byte, 1, showing the host's own message followed.
        assertEquals(1, readBlock()[3]);
        put(ACK);
        AppRunner.waitFor(() -> gotCount() == 1 && AppRunner.eval("tp_res == ['ok']").__nonzero__(), 3000);

        // contention, host master: the equipment's ENQ is not answered, the host waits for EOT
        AppRunner.exec("tp.setMS(1)\ntp_res = []\nthread.start_new_thread(tp_send, (1, 3, 1, 14, ''))");
        assertEquals(ENQ, get());
        put(ENQ);
        Thread.sleep(200);
        put(EOT);
        assertEquals(3, readBlock()[3]);
        put(ACK);
        AppRunner.waitFor(() -> AppRunner.eval("tp_res == ['ok']").__nonzero__(), 3000);
        // Slave mode is restored because `tp` stays shared with the other tests.
        AppRunner.exec("tp.setMS(0)");
    }
}
