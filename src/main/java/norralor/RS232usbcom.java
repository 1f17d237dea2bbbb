/*
 * Talks to a gateway over a serial port through jSerialComm. connect opens the port and adds a
 * listener that collects bytes into lines ending in CR and hands each line to do_receive. It then
 * starts an 800 ms timer and sends "version". A "Version" reply cancels the timer and asks for the
 * gateway's physical address. Other replies update UI and state through RS232main and
 * RS232commpanel. SerLog records both directions.
 */
package norralor;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;
import com.fazecast.jSerialComm.SerialPortEvent;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class RS232usbcom {
    private SerialPort _port = null;   
    private boolean opened = false;
    protected OutputStream out = null;
    protected InputStream in = null;
    protected BufferedReader reader = null;
    protected FileChannel inchannel = null;
    public String in_string = "";
    /**
     * Counts unrecognised replies since connect. The check compares the value before the
     * increment, so counts 0 to 20 each show a dialog (21 in all), and the 22nd such reply
     * disconnects.
     */
    int comerror = 0;
    private final SerLog logger;
    /**
     * Set by a "Heap:" or "Stack:" line, so that the next "Curr:" line is read as heap or stack
     * figures.
     */
    public boolean waitheap = false;
    public boolean waitstack = false;
    
    public RS232usbcom() {
        logger = new SerLog();
    }

    static String[] GetComPorts() {
        SerialPort[] comPorts = SerialPort.getCommPorts();
	String[] ports = new String[comPorts.length];
	for (int i = 0; i < comPorts.length; i++) {
	    ports[i] = comPorts[i].getSystemPortName();
	}

        return ports;
    }

    void connect(String pname) {
	comerror = 0;

	logger.open();

	// Any previously opened port is closed before it is replaced.
	if (_port != null) _port.closePort();

	_port = SerialPort.getCommPort(pname);

	opened = _port.openPort();

	if (opened) {
	    out = _port.getOutputStream();
	    RS232commpanel.setconnected(true);

	    _port.addDataListener(new SerialPortDataListener() {
		public int getListeningEvents()
		{
		    return SerialPort.LISTENING_EVENT_DATA_AVAILABLE;
		}

		public void serialEvent(SerialPortEvent event)
		{
		    if (event.getEventType() != SerialPort.LISTENING_EVENT_DATA_AVAILABLE) return;

		    // Reads one byte at a time, and each byte becomes text in the platform default
		    // charset.
		    while (_port.bytesAvailable() > 0) {
			byte[] newData = new byte[1];
			if (_port.readBytes(newData, 1) == 1) {
			    in_string += new String(newData);

			    // CR ends a line. The CR itself stays in the string and is removed by trim in
			    // do_receive.
			    if (newData[0] == 0x0d) {
				do_receive(in_string);
				in_string = "";
			    }
			}
		    }
		}
	    });

	    timer = new Timer();
	    timer.schedule(new connect_timeout_task(), 800); // connect within 800ms or disconnect

	    usbsend("version\n"); // find if GW answers
	}
    }

    public void disconnect() {
	RS232commpanel.setconnected(false);
	RS232main.setbusy(false);

	opened = false;

	// Needs _port to be non-null; it is set to null right after closing.
	_port.closePort();
	_port = null;

	logger.close();
    }

    void do_receive(String in_line) {
	// The line is logged raw, before trimming.
	logger.write(in_line, true);

	in_line = in_line.trim();

	if (in_line.equals("")) {return;}
	if (in_line.equals("DONE")) {
            RS232main.setbusy(false);
	    return;
	}

	if (in_line.endsWith("unique.")) {return;}
	if (in_line.startsWith("DMXARRAY")) {return;}
	if (in_line.startsWith("ACT_VAL")) {return;}

	if (in_line.startsWith("Heap:")) {waitheap = true; return;}
	if (in_line.startsWith("Stack:")) {waitstack = true; return;}

	if (in_line.endsWith(":")) {return;}

	if (in_line.startsWith("Curr:")) {
	    if (waitheap) {
		// substring(6) drops "Curr: ". Example: "Curr: 1200 Items: 5" becomes "1200 Items: 5", and
		// then "1200 / 5".
		String s = in_line.substring(6);
		s = s.replace("Items:", "/");
		RS232commpanel.pc_label.setText(s);    
		waitheap = false;
	    }
	    if (waitstack) {
		String[] array = in_line.split(" ");
		// The stack count is the third space-separated token. An empty token, from a double space,
		// is ignored.
		String s = array[2];
		if (s.equals("")) return;
		int i = Integer.parseInt(s);
		if (i > 0) JOptionPane.showMessageDialog(RS232main.window, RS232translator.get("Stack not clean! " + i));
		waitstack = false;
	    }
	    return;
	}
	if (in_line.contains("Overflow")) {
	    // An overflow reply triggers an "ferase" command to the gateway.
	    usbsend("ferase\n");
	    return;
	}

	if (in_line.startsWith("Version")) {
	    RS232main.setgwversion(in_line);
	    // The version reply arrived in time, so the connect timeout is stopped.
	    timer.cancel();
	    timer = null;
	    usbsend("knxgetphys\n"); // get own phys
	    return;
	}

        if (in_line.startsWith("PHYSICALADDRESS:")) {
	    String[] arr = in_line.split(" ");
	    int phys = Integer.parseInt(arr[1]);
	    // Values outside 0 to 65535 are ignored.
	    if (phys >= 0 && phys < 65536) RS232main.gw_phys = phys;
	    return;
	}

	final String text = in_line;

        if (comerror++ > 20) {
            disconnect();
	    return;
	}

	// Posted to the Swing event thread, since this runs in jSerialComm's listener callback.
	Runnable r = () -> {
	    try {
		JOptionPane.showMessageDialog(RS232main.window, text);
	    } catch (HeadlessException ex) {
		ex.printStackTrace(System.out);
	    }
	};
	SwingUtilities.invokeLater(r);
    }

    public void usbsend(String message) {
	// Sending while not connected does nothing.
	if (!opened) {
	    return;
	}

	logger.write(message, false);
	byte[] charline = message.getBytes();

	try {
	    out.write(charline);
	    out.flush();
	} catch (IOException ex) {
	    ex.printStackTrace(System.out);
	    // A failed write closes the connection.
	    disconnect();
	}
    }

    static Timer timer = null;

    class connect_timeout_task extends TimerTask {
	public void run() {
	    // Runs when no Version reply arrived within 800 ms of connect.
	    JOptionPane.showMessageDialog(RS232main.window, RS232translator.get("no_arcus_gateway"));
	    disconnect();
	    cancel(); //cancel this task
	}
    }
}
