/*
 * Starts the program once on the Swing event thread with its startup output captured, and lets
 * tests act on it like a user. act posts commands to the program's action listener, and find polls
 * the showing dialogs. choose and answer fill in and close file choosers and option panes, and
 * trapExit turns System.exit into a recorded status. connect starts stubs/serialgw.py once,
 * collects its output lines in received from a reader thread and links the program to it. await
 * and edt let the test thread wait for those threads.
 */
package norralor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Starts the program once per test JVM, as RS232main.main does, and answers its modal dialogs like a user. */
final class Gui {
    static String startOutput;
    static Integer exitStatus;

    static synchronized void start() throws Exception {
        // A non-null window means the program already started in this JVM.
        if (RS232main.window != null) return;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream std = System.out;
        // Output is caught only while main runs; finally restores System.out even if main throws,
        // and the caught text is printed again afterwards.
        System.setOut(new PrintStream(buf, true));
        try {
            SwingUtilities.invokeAndWait(() -> RS232main.main(new String[0]));
        } finally {
            System.setOut(std);
        }
        startOutput = buf.toString();
        std.print(startOutput);
    }

    /** sends a menu or button command to the program's action listener without waiting for it */
    static void act(String command) {
        // invokeLater keeps the test thread free: a command that opens a modal dialog does not
        // return until that dialog closes, and answer or choose has to close it.
        later(() -> RS232main.actionlistener.actionPerformed(new ActionEvent(RS232main.window, ActionEvent.ACTION_PERFORMED, command)));
    }

    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
            // The second, empty call returns only after any event that r queued has run, for
            // example a dialog posted with invokeLater.
            SwingUtilities.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** the first component of this type in a showing dialog, waited for */
    static <T extends Component> T find(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // The main window is skipped, so only dialogs and other windows are searched; 200
                // rounds of 50 ms give ten seconds.
                T c = w.isShowing() && w != RS232main.window ? search(w, type) : null;
                if (c != null) return c;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    static <T extends Component> T search(Component c, Class<T> type) {
        if (type.isInstance(c)) return type.cast(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = search(child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** the button or menu item of a container that sends this action command */
    static AbstractButton button(Container c, String command) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && command.equals(((AbstractButton) child).getActionCommand()))
                return (AbstractButton) child;
            AbstractButton found = child instanceof Container ? button((Container) child, command) : null;
            if (found != null) return found;
        }
        return null;
    }

    static void choose(File file) throws InterruptedException {
        JFileChooser fc = find(JFileChooser.class);
        edt(() -> {
            fc.setSelectedFile(file);
            // approveSelection makes the chooser's dialog return with approval, as if its approve
            // button had been pressed.
            fc.approveSelection();
        });
    }

    /** answers the option pane that shows and returns its message */
    static String answer(Object value) throws InterruptedException {
        JOptionPane pane = find(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        edt(() -> {
            // A String is taken as typed input and confirmed with OK; any other value is set as
            // the pressed option.
            if (value instanceof String) pane.setInputValue(value);
            pane.setValue(value instanceof String ? JOptionPane.OK_OPTION : value);
        });
        return message;
    }

    /** runs the command with System.exit turned into an exception; the status lands in exitStatus */
    interface Step { void run() throws Exception; }

    @SuppressWarnings("removal")
    static void trapExit(Step steps) throws Exception {
        exitStatus = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) { }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                // Throwing keeps the JVM alive; the exception surfaces on whatever thread called
                // System.exit.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            steps.run();
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** waits up to ten seconds for the condition */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** the lines that the gateway stand-in received, white space folded */
    static final List<String> received = Collections.synchronizedList(new ArrayList<>());
    static final String gatewayPort = new File("target/ttyGW-test").getAbsolutePath();
    static Process gateway;

    /** starts stubs/serialgw.py on a link of its own, once, and connects the program to it */
    static synchronized void connect() throws Exception {
        start();
        if (gateway == null) {
            gateway = new ProcessBuilder("python3", "stubs/serialgw.py", gatewayPort).redirectErrorStream(true).start();
            // The hook stops the script when the test JVM ends, since it is started only once and
            // shared by all tests.
            Runtime.getRuntime().addShutdownHook(new Thread(gateway::destroy));
            // Every output line of the script, stderr included, is trimmed, folded and added to
            // received by this thread.
            new Thread(() -> new BufferedReader(new InputStreamReader(gateway.getInputStream()))
                    .lines().forEach(l -> received.add(l.trim().replaceAll("\\s+", " ")))).start();
            await(() -> new File(gatewayPort).exists());
        }
        connect(gatewayPort);
        // Waits for a fresh physical address and for the script's knxgetphys line; clearing
        // received then leaves each test only its own lines.
        await(() -> RS232main.gw_phys != -1 && received.contains("knxgetphys"));
        received.clear();
    }

    static void connect(String port) {
        // Reset first so callers can wait for a new value instead of the one from an earlier
        // connect.
        RS232main.gw_phys = -1;
        edt(() -> {
            RS232commpanel.usb_combo.addItem(port);
            RS232commpanel.usb_combo.setSelectedItem(port);
        });
        act("gw_connect");
    }

    static String read(String file) throws Exception {
        return Files.readString(new File(file).toPath(), Charset.forName("CP1250"));
    }
}
