/*
 * Checks HSMS-SS connection handling and the Message Center against stubs/equipment.py, which
 * StandIn runs as a python3 subprocess on a local port. setUp starts the shared program and sets,
 * through the interpreter, the port, the connect mode (1 active, 0 passive), short T3 and T5
 * timeouts and every log category to the screen. It then mirrors the mode in the config dialog's
 * radio buttons. Tests click the program's buttons and menu items on the event thread and wait for
 * Console text or the connection status label. The subprocess takes commands on its stdin and
 * reports what it received on its output. Each connection case uses its own port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Jobs 4 and 6 (HSMS-SS connect, Message Center) against the equipment stand-in in stubs/. */
public class HsmsMessageCenterTest {

    /** The stand-in as a subprocess; its output is collected, stdin takes its commands. */
    static class StandIn {
        final Process process;
        /**
         * This is a StringBuffer because the reader thread appends to it while the test thread
         * calls indexOf on it.
         */
        final StringBuffer out = new StringBuffer();
        final PrintWriter in;

        StandIn(String... args) throws Exception {
            // python3's -u flag turns off output buffering, so lines arrive as the script prints
            // them and not when it exits.
            List<String> cmd = new ArrayList<>(Arrays.asList("python3", "-u", "stubs/equipment.py"));
            cmd.addAll(Arrays.asList(args));
            // redirectErrorStream merges stderr into the same stream, so errors from the script
            // also end up in out.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            in = new PrintWriter(process.getOutputStream(), true);
            // The reader thread copies each output line into out until end of stream and ends
            // quietly on a read error. As a daemon thread it does not hold the JVM open.
            Thread t = new Thread(() -> {
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
                } catch (Exception e) {
                }
            });
            t.setDaemon(true);
            t.start();
            // The constructor returns only once the output contains "listening" or "connect", and
            // throws AssertionError after 10 seconds otherwise.
            AppRunner.waitFor(() -> out.indexOf("listening") >= 0 || out.indexOf("connect") >= 0, 10000);
        }

        void stop() throws Exception {
            // waitFor blocks until the process has exited, so the next StandIn on the same port
            // starts only after this one is gone.
            process.destroy();
            process.waitFor();
        }
    }

    static void waitConsole(String text) throws Exception {
        waitFor(() -> AppRunner.console().contains(text), text);
    }

    static void waitStatus(String text) throws Exception {
        waitFor(() -> text.equals(HostSim.ConnectionStatus.getText()), text);
    }

    /**
     * Wraps the 15-second AppRunner wait so that a timeout reports what was awaited and the whole
     * Console text.
     */
    static void waitFor(java.util.function.BooleanSupplier condition, String what) throws Exception {
        try {
            AppRunner.waitFor(condition, 15000);
        } catch (AssertionError e) {
            throw new AssertionError("waiting for " + what + "; console:\n" + AppRunner.console());
        }
    }

    static void clickConnect() throws Exception {
        // The same button both connects and disconnects; tests click it a second time to reach
        // "Connection Disabled".
        SwingUtilities.invokeAndWait(() -> HostSim.jButtonConnect.doClick());
    }

    /** Sets the HSMS settings a project would set, with all log categories on the screen. */
    static void setUp(int port, int mode) throws Exception {
        AppRunner.start();
        // The short T3 and T5 values keep the T3 timeout and the connect retry inside the
        // 15-second waits.
        AppRunner.exec("import logtool\n"
                + "logtool.screen_categories = {'sml': 1, 'smldiag': 1, 'hex': 1, 'protocol': 1}\n"
                + "p = defaultSimulator.protocol\n"
                + "p.lowlevel_protocol.PORT = " + port + "\n"
                + "p.setConnectMode(" + mode + ")\n"
                + "p.setT3Timeout(2)\n"
                + "p.setT5Timeout(1)\n"
                + "p.setLogAdditional(1)\n"
                + "defaultSimulator.setLogSml(1)\n"
                + "defaultSimulator.setLogHex(1)\n"
                + "defaultSimulator.setLogAdditional(1)\n");
        ConfigDialog.jRadioButtonActive.setSelected(mode == 1);   // as a project load sets them
        ConfigDialog.jRadioButtonPassive.setSelected(mode == 0);
    }

    static void doubleClick(JList list, String name) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            list.setSelectedValue(name, true);
            // Builds a mouse press with click count 2 at (5, 5) after selecting the entry, so the
            // list's mouse handling treats it as a double click.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON1_MASK, 5, 5, 2, false));
        });
    }

    static List<String> listed(JList list) {
        List<String> l = new ArrayList<>();
        // Copies the model's entries as strings so that list contents can be compared by value.
        for (int i = 0; i < list.getModel().getSize(); i++) l.add((String) list.getModel().getElementAt(i));
        return l;
    }

    @Test
    public void messageCenterSendsRepliesAndAutoReplies() throws Exception {
        setUp(15011, 1);
        File sml = File.createTempFile("msgs", ".sml");
        // Three messages: EstablishComm (S1F13 W with a two-item list), Unknown (S7F99 W) and
        // EventAck (S6F12 <B 0>, no W). The asserts expect the two W messages under primaries and
        // EventAck under secondaries.
        Files.write(sml.toPath(), ("# test messages\nEstablishComm: S1F13 W\n<L\n  <A \"HOST\">\n  <A \"1.0\">\n>\n.\n"
                + "Unknown: S7F99 W .\nEventAck: S6F12 <B 0> .\n").getBytes());
        AppRunner.exec("defaultSimulator.clearMessages()\n"
                + "defaultSimulator.loadMessages([" + "r'" + sml.getPath() + "'])\nHostSim.updateKeysMsgCenter()\n");
        assertEquals(Arrays.asList("EstablishComm", "Unknown"), listed(MsgCenterFrame.jListSmlMsg));
        assertEquals(Arrays.asList("EventAck"), listed(MsgCenterFrame.jListSecondaryMessages));
        // The tooltip is HTML-escaped: spaces become &nbsp;, the line break becomes <br> and "<"
        // becomes &lt;.
        String tip = HostSim.MsgCenterWindow.getToolTipTextFromPy("EstablishComm");
        assertTrue(tip, tip.contains("EstablishComm:&nbsp;S1F13&nbsp;W<br>&lt;L"));

        // --model EQ-T sets the model name that the S1F14 reply carries, which the Console check
        // below looks for.
        StandIn eq = new StandIn("--port", "15011", "--model", "EQ-T");
        try {
            clickConnect();
            waitStatus("Connected.");
            doubleClick(MsgCenterFrame.jListSmlMsg, "EstablishComm");
            waitConsole("Received: S1F14\n<L [2]\n    <B 0x00>\n    <L [2]\n        <A \"EQ-T\">");
            // In this reply header, 00 00 is the session ID, 01 the stream and 0e (14) the
            // function of S1F14.
            waitConsole("< 00 00 01 0e 00 00 00 00");   // hex dump of the reply header
            waitConsole("HSMS: received Data");

            // This command makes the equipment send S6F11. The program answers with the loaded
            // EventAck, logs it as Sent, and the equipment reports receiving S6F12.
            eq.in.println("S6F11 7");   // the equipment's primary gets the automatic reply
            waitConsole("Sent: S6F12 EventAck\n<B 0x00>");
            AppRunner.waitFor(() -> eq.out.indexOf("received S6F12") >= 0, 5000);

            // S7F99 gets no reply (the stand-in answers S9F3): open until T3 ends
            SwingUtilities.invokeAndWait(() -> MsgCenterFrame.jListSmlMsg.setSelectedValue("Unknown", true));
            // Sending S7F99 puts it in the open-transactions list. The equipment answers with
            // S9F3, not a reply, so the entry leaves only when T3 runs out.
            SwingUtilities.invokeAndWait(() -> MsgCenterFrame.jMenuItemSend.doClick());
            AppRunner.waitFor(() -> listed(MsgCenterFrame.jListOpenTransactions).size() == 1, 5000);
            assertTrue(listed(MsgCenterFrame.jListOpenTransactions).get(0).startsWith("S7F99 W Unknown"));
            waitConsole("Received: S9F3");
            waitConsole("T3 timeout: no reply to S7F99 W Unknown");
            assertEquals(0, listed(MsgCenterFrame.jListOpenTransactions).size());

            // View prints the selected message as SML. Delete removes it from the list and from
            // primaryDict, Reload brings the list back to two entries, and Clear empties both
            // lists.
            SwingUtilities.invokeAndWait(() -> MsgCenterFrame.jMenuItemViewPrimary.doClick());
            waitConsole("Unknown: S7F99 W\n.");
            SwingUtilities.invokeAndWait(() -> MsgCenterFrame.jMenuItemDeletePrimary.doClick());
            AppRunner.waitFor(() -> listed(MsgCenterFrame.jListSmlMsg).size() == 1
                    && !AppRunner.eval("'Unknown' in defaultSimulator.primaryDict").__nonzero__(), 5000);
            SwingUtilities.invokeAndWait(() -> {
                MsgCenterFrame.jListSmlMsg.setSelectedIndex(0);
                MsgCenterFrame.jMenuItemReloadPrimary.doClick();
            });
            AppRunner.waitFor(() -> listed(MsgCenterFrame.jListSmlMsg).size() == 2, 5000);
            SwingUtilities.invokeAndWait(() -> MsgCenterFrame.jButtonClearPrimaryMessages.doClick());
            AppRunner.waitFor(() -> listed(MsgCenterFrame.jListSmlMsg).isEmpty()
                    && listed(MsgCenterFrame.jListSecondaryMessages).isEmpty(), 5000);

            clickConnect();
            waitStatus("Connection Disabled");
            // SType 9 is the HSMS Separate.req control message, so the equipment saw the host end
            // the link.
            AppRunner.waitFor(() -> eq.out.indexOf("received control SType 9") >= 0, 5000);
        } finally {
            eq.stop();
        }
    }

    @Test
    public void connectErrorRetriesAfterT5AndPassiveAccepts() throws Exception {
        setUp(15012, 1);
        // With nothing listening on 15012, the connect fails and the button reads "Don't
        // Reconnect" while retries go on. Starting StandIn afterwards lets the next retry connect
        // with no further click.
        clickConnect();   // nothing listens: error, then retries after T5
        waitStatus("Connection error");
        assertEquals("Don't Reconnect", HostSim.jButtonConnect.getText());
        assertTrue(AppRunner.eval("defaultSimulator.protocol.getLastError()").asInt() != 0);
        StandIn eq = new StandIn("--port", "15012");
        try {
            waitStatus("Connected.");
            eq.in.println("linktest");
            // SType 6 is Linktest.rsp, so the host answered the equipment's link test.
            AppRunner.waitFor(() -> eq.out.indexOf("received control SType 6") >= 0, 5000);
            clickConnect();
            waitStatus("Connection Disabled");
        } finally {
            eq.stop();
        }

        // In passive mode (0) the host shows "Connecting..." until the StandIn started with
        // --active connects to it.
        setUp(15013, 0);
        clickConnect();
        waitStatus("Connecting...");
        StandIn active = new StandIn("--port", "15013", "--active");
        try {
            waitStatus("Connected.");
            active.in.println("separate");   // the equipment ends the link: the host listens again
            waitStatus("Connecting...");
            waitStatus("Connected.");
            clickConnect();
            waitStatus("Connection Disabled");
        } finally {
            active.stop();
        }
    }

    @Test
    public void itemsEncodeAndDecodeAndSmlErrorsAreLogged() throws Exception {
        AppRunner.start();
        // The encoded list starts with 01 (a list with one length byte), then 0x11 = 17 items,
        // then 41 (ASCII with one length byte). The 300-character string encodes as 42 01 2c, that
        // is ASCII with two length bytes and length 0x012c = 300. Each bad body is truncated or
        // has bytes left over and must raise ValueError.
        AppRunner.exec("import secsii\n"
                + "it = ('L', [('A', 'ab\"\\r'), ('J', 'x'), ('W', u'\\u00e4'), ('B', [0, 255]), ('BOOLEAN', [1, 0]),\n"
                + "  ('I1', [-128]), ('I2', [-2]), ('I4', [5]), ('I8', [-2**63]), ('U1', [255]), ('U2', [65535]),\n"
                + "  ('U4', [2**32-1]), ('U8', [2**64-1]), ('F4', [1.5]), ('F8', [-0.25]), ('L', []), ('A', 'y' * 300)])\n"
                + "e = secsii.encodeItem(it)\n"
                + "assert e[:3] == '\\x01\\x11\\x41' and e[-303:-300] == '\\x42\\x01\\x2c', repr(e[:3])\n"
                + "assert secsii.decodeBody(e) == it\n"
                + "assert secsii.parseSml('M: S1F3 W\\n' + '\\n'.join(secsii.itemSml(it)) + '\\n.')[0][0][0][4] == it\n"
                + "for bad in ['\\x41\\x05ab', '\\x03\\x01', '\\x41\\x01ab']:\n"
                + "    try:\n"
                + "        secsii.decodeBody(bad)\n"
                + "        raise AssertionError(repr(bad))\n"
                + "    except ValueError:\n"
                + "        pass\n");
        File sml = File.createTempFile("bad", ".sml");
        Files.write(sml.toPath(), "Ok1: S1F1 W .\n\nBad: S1F3 W\n<U1 300>\n.\nBad2: S2F13 <L <A \"x\"> .\nOk2: S2F17 W .\n"
                .getBytes());
        AppRunner.exec("defaultSimulator.clearMessages()\n"
                + "defaultSimulator.loadMessages([r'" + sml.getPath() + "', r'/nonexistent.sml'])\n");
        waitConsole("line 4: value 300 out of range for U1");
        waitConsole("line 6: item expected in list");
        waitConsole("Cannot read SML file /nonexistent.sml");
        assertEquals("['Ok1', 'Ok2']", AppRunner.eval("sorted(defaultSimulator.primaryDict.keys())").toString());
        assertFalse(AppRunner.console().contains("Traceback"));
    }
}
