/*
 * Logs serial traffic to logfile.txt in the app directory, writing received lines as they are and
 * sent lines after a tab, and flushing on each write. The writer is static, so all instances share
 * it. If open fails, the writer stays null and writes are skipped.
 */
package norralor;

import java.io.IOException;
import java.io.PrintWriter;

public class SerLog {
    public static PrintWriter writer;

    public SerLog() {
	writer = null;
    }

    public final void open() {
	try {
	    // This PrintWriter constructor truncates the file, so each connect starts a fresh log.
	    writer = new PrintWriter(RS232Files.appdir + "logfile.txt", "UTF-8");
	} catch (IOException ex) {
	    writer = null;
	}
    }

    public final void close() {
	if (writer == null) return;
	writer.close();
    }

    public final void write(String txt, boolean received) {
	if (writer == null) return;
	writer.println(received ? txt : "\t" + txt);
	writer.flush();
    }
}
