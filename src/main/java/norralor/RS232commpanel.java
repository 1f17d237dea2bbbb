/*
 * Connection panel showing gateway status, with buttons to send the project, save on the gateway
 * and connect, plus a list of serial ports. Its components are static, so setconnected can be
 * called without a panel reference, but only after the constructor has created them. The buttons
 * post the commands gw_sendall, gw_save, and gw_connect or gw_disconnect, which RS232actions
 * dispatches on.
 */
package norralor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class RS232commpanel extends JPanel {
    static JButton connectb = null;
    static JButton sendallb = null;
    static JButton saveb = null;
    static JComboBox usb_combo = null;
    /**
     * The constructor first assigns the connstat heading here and then replaces it with the status
     * label. As a result, setconnected updates the status line, not the heading.
     */
    static JLabel label = null;
    static JLabel pc_label = null;
    static private ImageIcon connI = null;
    static private ImageIcon disconnI = null;
    boolean isconnected = false;


    public RS232commpanel() {

        this.setLayout(new BorderLayout(0,1));
        pc_label = new JLabel();
        add(pc_label,BorderLayout.NORTH);
        JPanel bp = new JPanel();
        bp.setLayout(new GridLayout(0,1));
        add(bp,BorderLayout.SOUTH);
        label = new JLabel(RS232translator.get("connstat"));
        bp.add(label);
        // The green and red icons are loaded once here and swapped by setconnected.
        connI = RS232main.ImageIcon("gr_ball.gif");
        disconnI = RS232main.ImageIcon("rd_ball.gif");
        label = new JLabel(RS232translator.get("is_disconn"));
        label.setIcon(disconnI);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        bp.add(label);
        sendallb = new JButton(RS232translator.get("gw_sendall"));
        sendallb.setActionCommand("gw_sendall");
        sendallb.addActionListener(RS232main.actionlistener);
        sendallb.setIcon(RS232main.ImageIcon("upload.gif"));
        // Sending and saving start disabled and are enabled only by setconnected(true).
        sendallb.setEnabled(false);
        bp.add(sendallb);
        saveb = new JButton(RS232translator.get("gw_save"));
        saveb.setActionCommand("gw_save");
        saveb.addActionListener(RS232main.actionlistener);
        saveb.setIcon(RS232main.ImageIcon("lock_go.png"));
        saveb.setEnabled(false);
        bp.add(saveb);
        connectb = new JButton(RS232translator.get( "gw_connect"));
        connectb.setActionCommand("gw_connect");
        connectb.addActionListener(RS232main.actionlistener);
        connectb.setIcon(RS232main.ImageIcon("connect.gif"));
        bp.add(connectb);

        usb_combo = new JComboBox();
        // Filled with the ports found at construction time; the popup listener below refreshes the
        // list later.
        for (String s : RS232usbcom.GetComPorts()) {
            usb_combo.addItem( s );
        }
        bp.add(usb_combo);
        usb_combo.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // The list is rebuilt each time the popup opens, so ports attached after startup
                // appear without restarting.
                usb_combo.removeAllItems();
                for (String s : RS232usbcom.GetComPorts()) {
                    usb_combo.addItem(s);
                }

            }
        });
    }

    /**
     * The one button toggles between connect and disconnect by swapping both its text and its
     * action command, so the next click reaches the matching RS232actions branch. Disconnecting
     * also clears pc_label.
     */
    public static void setconnected(boolean c) {
        sendallb.setEnabled(c);
        saveb.setEnabled(c);
        if (c) {
            connectb.setText(RS232translator.get("gw_disconnect"));
            connectb.setActionCommand("gw_disconnect");
            label.setText(RS232translator.get("is_conn"));
            label.setIcon(connI);
        }
        else {
            connectb.setActionCommand("gw_connect");
            connectb.setText(RS232translator.get("gw_connect"));
            label.setText(RS232translator.get("is_disconn"));
            label.setIcon(disconnI);
            pc_label.setText("");
        }
    }

}
