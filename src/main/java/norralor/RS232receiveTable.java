/*
 * Edits receive rules in a table, each row holding an address, a value condition, a remark and a
 * receive string, and turns those rows into interpreter command text. The inner model reads and
 * writes four parallel lists directly, so the table and the public accessors always show the same
 * data. make_interpretestring encodes one row. send_gw sends that text over RS232main.rs232send,
 * and compile queues the text of every row into RS232Compiler.outqueue, followed by tx_register
 * lines that bind each address to its handlers. A right-click popup runs send, insert and remove
 * on the selected row.
 */
package norralor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class RS232receiveTable extends JTable implements ActionListener {

	/**
	 * The four lists run in parallel: index i in each is table row i, so every insert, remove or
	 * set touches all four together to keep their lengths equal.
	 */
	private final ArrayList<String> ga_s;
	private final ArrayList<String> str_s;
	private final ArrayList<Integer> val_s;
	private final ArrayList<String> remark_s;

	ArrayList<ListDataListener> ls = null;

	private final MyTableModel tbm;

	String[] columsnames = { "Nr", "Ga", "Val", "Rem", "Recstring" };
	/**
	 * val_s stores an index into this array: 0 is "=0", 1 is "<>0", 2 is any; compile, send_gw and
	 * test_sanity test those indices.
	 */
	String[] values = { "=0", "<>0", RS232translator.get("any")};
	JComboBox valcomboBox=null;
	JCheckBox hexcb=null;

	private final JPopupMenu popup;

	public RS232receiveTable() {
		ga_s = new ArrayList<>();
		val_s = new ArrayList<>();
		str_s = new ArrayList<>();
		remark_s = new ArrayList<>();
        ls = new ArrayList<>();

		tbm = new MyTableModel();
		setModel(tbm);
		setRowHeight(20);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		for (int i = 0; i < columsnames.length; i++) {
			TableColumn column = getColumnModel().getColumn(i);
			switch (i) {
			case 0:
				column.setPreferredWidth(20);
				break;
			case 1:
				column.setCellEditor(new RS232gaeditor());
				column.setPreferredWidth(60);
				break;
			case 2:
				valcomboBox = new JComboBox(values);
				column.setCellEditor(new DefaultCellEditor(valcomboBox));
				column.setPreferredWidth(30);
				break;
			case 3:
				column.setPreferredWidth(60);
				// remark column
				break;
			default:
				column.setPreferredWidth(300);
			}
		}

		setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
				Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				c.setBackground(row % 2 == 0 ? new Color(215,225,234) : new Color(240,240,240));
				c.setForeground(isSelected ? Color.BLUE : Color.BLACK); // selected text color
				return c;
			}
		});

		popup = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem(RS232translator.get("send"));
		menuItem.setActionCommand("send");
		menuItem.addActionListener(this);
		popup.add(menuItem);

		menuItem = new JMenuItem(RS232translator.get("Insert_new_string"));
		menuItem.setActionCommand("insert");
		menuItem.addActionListener(this);
		popup.add(menuItem);

		menuItem = new JMenuItem( RS232translator.get("Remove"));
		menuItem.setActionCommand("remove");
		menuItem.addActionListener(this);
		popup.add(menuItem);

		add(popup);

		addMouseListener(new rctListener());

		// Leaves the table with one blank row, which getColumnClass needs because it reads row 0.
		clear();
	}

	public void clear() {
		ga_s.clear();
		val_s.clear();
		str_s.clear();
		remark_s.clear();

		ga_s.add("");
		val_s.add(0);
		str_s.add("");
		remark_s.add("");
	}

	/**
	 * After clear, the first add fills the blank row 0 and the next add appends row 1; only an
	 * empty receive string marks row 0 as reusable, so a lone row with an address but no string is
	 * overwritten too.
	 */
	public void add(String ga, int val, String str, String remark) {
		
		// an empty single row is reused instead of appending
		if (ga_s.size()==1 && str_s.get(0).equals("")) {
			ga_s.set(0, RS232gaeditor.reformat(ga));
			val_s.set(0, val);
			str_s.set(0, str);
			remark_s.set(0, remark);
		} else {
			ga_s.add(RS232gaeditor.reformat(ga));
			val_s.add(val);
			str_s.add(str);
			remark_s.add(remark);
		}
	}

	public int getsize() {
		return ga_s.size();
	}

	public String get_ga(int i) {
		return ga_s.get(i);
	}

	public int get_val(int i) {
		return val_s.get(i);
	}

	public String get_string(int i) {
		return str_s.get(i);
	}

	public String get_remark(int i) {
		return remark_s.get(i);
	}

	/**
	 * Counts distinct address strings with a linear contains check, so a blank address counts as
	 * one address.
	 */
	public int get_num_adresses() {
		ArrayList<String> tmp_list;
		tmp_list = new ArrayList<>();

		for (int i = 0; i < ga_s.size(); i++) {
			if (!tmp_list.contains(ga_s.get(i))) {
				tmp_list.add(ga_s.get(i));
			}
		}
		return tmp_list.size();
	}

	class MyTableModel extends AbstractTableModel {

		@Override
		public int getColumnCount() {
			return columsnames.length;
		}

		@Override
		public int getRowCount() {
			return ga_s.size();
		}

		@Override
		public String getColumnName(int col) { return RS232translator.get(columsnames[col]); }

		@Override
		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0:
				return "" + (row + 1);
			case 1:
				return ga_s.get(row);
			case 2:
				// The stored value must lie in 0..2 to index values.
				return values[val_s.get(row)];
			case 3:
				return remark_s.get(row);
			default:
				return str_s.get(row);
			}
		}

		@Override
		public Class getColumnClass(int c) {
			// All columns hold Strings; the class is taken from row 0, so at least one row must
			// exist.
			return getValueAt(0, c).getClass();
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return col != 0;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			switch (col) {
			case 1:
				ga_s.set(row, (String) value);
				break;
			case 2:
				// The combo text is mapped back to its index; text that matches no entry leaves
				// the old value.
				for (int i = 0; i < values.length; i++) {
					if (values[i].equals(value)) {
						val_s.set(row, i);
						break;
					}
				}
				break;
			case 3:
				remark_s.set(row, (String) value);
				break;
			case 4:
				str_s.set(row, (String) value);
				break;
			default:
			}
		}

	}

	private class rctListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			// Checked on both press and release because platforms differ in which event is the
			// popup trigger.
			if (e.isPopupTrigger()) {
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Is -1 with no selection, so insert then adds a blank row at the top (index 0).
		int row = getSelectedRow();
		int cnt = getRowCount();
		switch (e.getActionCommand()) {
			case "remove":
				if (row >= 0 && row < cnt && cnt > 0) {
					ga_s.remove(row);
					val_s.remove(row);
					str_s.remove(row);
					remark_s.remove(row);
					revalidate();
				}
				break;
			case "insert":
				ga_s.add(row + 1, "");
				val_s.add(row + 1, 0);
				str_s.add(row + 1, "");
				remark_s.add(row + 1, "");

				revalidate();
				break;
			case "send":
				if (row >= 0 && row < cnt)send_gw(row);
				break;
		}
	}

	/**
	 * Each name's index is its ASCII control code, NUL 0 through US 31 and SP 32, and from_table
	 * returns that index case-insensitively or -1.
	 */
	String[] chartable={"NUL","SOH","STX","ETX","EOT","ENQ","ACK","BEL","BS","TAB","LF","VT","FF","CR","SO","SI",
			"DLE","DC1","DC2","DC3","DC4","NACK","SYN","ETB","CAN","EM","SUB","ESC","FS","GS","RS","US","SP"};
	public int from_table(String s) {
		for (int i=0;i<chartable.length;i++) {
			if (s.equalsIgnoreCase(chartable[i])) return i;
		}
		return -1;
	}

	/**
	 * Tokens split on whitespace: plain tokens are appended verbatim, "#$hex" and "#name" or
	 * "#number" (0..255) add one character, "#%name arg" records a macro with that argument, and
	 * any other "#name" records a macro at the current output length. For row 0 "AB #CR" the
	 * result is "65 66 13 3 0 tx232string t0 \n": character codes, length, macro count, then the
	 * definition.
	 */
	public String make_interpretestring(int row) {
		// A row without an address yields no text; send_gw then stops, while compile queues the
		// empty string as is.
		if (ga_s.get(row).equals("")) return "";
		String out="";
		int n;
		ArrayList<String> postarg=new ArrayList<>();
		ArrayList<String> postfunc=new ArrayList<>();
		StringTokenizer st=new StringTokenizer(str_s.get(row));
		while (st.hasMoreTokens()) {
			String s=st.nextToken();
			if (s.startsWith("#")) {
				s=s.substring(1);
				if (s.startsWith("$") && s.length()>1) {
					// hex; not hex: a macro as below
					try {
						out+=(char)Integer.parseInt(s.substring(1),16);
						continue;
					} catch (NumberFormatException e) { }
				}
				// #% plain interpreter-macros 
				if (s.startsWith("%") && s.length()>1) {
					if (!st.hasMoreTokens()) {
						// #% without a following command
						continue;
					}
					s=s.substring(1);
					postfunc.add(s);
					s=st.nextToken();
					postarg.add(s);
					continue;
				}
				if ((n=from_table(s))!=-1) {
					out+=(char)n;
					continue;
				} 
				try {
					// a number?
					n=Integer.parseInt(s); 
					if (n>=0 && n<256) {
						// an ASCII-Character
						out+=(char)n;
						continue;
					} 
				} catch (NumberFormatException e) { }
				if (!s.equals("")) {
					// macro
					postarg.add(""+out.length());
					postfunc.add(s);
				}
			} else {
				// Token separators are dropped, so "A B" becomes "AB"; a space must be written as
				// #SP.
				out+=s;
			}
		} 
		char[] arr=out.toCharArray();
		int cnt=arr.length;
		if (cnt==0) {
			return "";
		}
		int nn=1;
		String s="";
		for (int i=0;i<cnt;i++) {
			s+=String.format("%d ", (int)arr[i]);
			// Breaks the code list into lines once its text passes 30, 60, 90 characters and so
			// on.
			if (s.length()>nn*30) {
				s+="\n";
				nn++;
			}
		}
		s+=cnt;
		int c=postfunc.size();
		if (c!=0) {
			// Macros are emitted last-recorded first. A numeric argument gives the distance from
			// the string end: a macro recorded at position 1 of a 3-character string emits 2;
			// other arguments are quoted as given.
			for (int i=0;i<c;i++) {
				try {
					// version with stringsize-offset
					int arg=Integer.parseInt(postarg.get(c-1-i));
					s+=String.format(" ' %s %d \n", postfunc.get(c-1-i),cnt-arg);
				} catch (NumberFormatException e) {
					// version with fixed byte-number
					s+=String.format(" ' %s ' %s \n", postfunc.get(c-1-i),postarg.get(c-1-i));
				}
			}
			postfunc.clear();
			postarg.clear();
			s+=" "+c;
		} else s+=" 0";
		// Addresses starting with "_" name the string after the address itself; others use t plus
		// the row index.
		if (ga_s.get(row).startsWith("_"))s+=String.format(" tx232string %s \n",ga_s.get(row));
		else s+=String.format(" tx232string t%d \n",row);
		return s;
	}

	/**
	 * Sends the definition, then a value stored by act_val, then runs t<row> and forgets it. The
	 * prompt appears only when the condition is not "=0"; cancelling or entering nothing stops
	 * after the definition has already been sent.
	 */
	public void send_gw(int row) { 
		String s=make_interpretestring(row);
		if (s.equals(""))return;
		RS232main.rs232send(s);
		s=""+val_s.get(row);
		if (val_s.get(row)!=0) {
			// The dialog starts at the stored index (1 or 2) and returns whatever text is typed.
			s=(String) JOptionPane.showInputDialog( null, "Value", "Set value", JOptionPane.PLAIN_MESSAGE,
					null, null, val_s.get(row));
			if (s==null || s.length()<=0) return;
		}
		// send value to bus
		s+=" act_val ! \n";
		RS232main.rs232send(s);
		// execute the string, then forget it
		s=String.format("t%d\n", row);
		RS232main.rs232send(s);
		s=String.format("forget t%d\n", row);
		RS232main.rs232send(s);
	}

	/**
	 * Maps each address to the t<row> handler for value 1 and for value 0, with "any" rows in
	 * both; a later row with the same address and value replaces an earlier one.
	 */
	public void compile() {
		
		if (!ga_s.isEmpty()) setRowSelectionInterval(0, 0);

		String s="";
		HashMap<String,String> h_0 = new HashMap<>();
		HashMap<String,String> h_1 = new HashMap<>();

		for (int i=0;i<ga_s.size(); i++) {
			String str=ga_s.get(i);
			if (str.equals("")) continue;
			if (str.startsWith("_")) continue;
			switch (val_s.get(i)) {
			case 0:
				h_0.put(str, String.format("t%d", i));
				break;
			case 1:
				h_1.put(str, String.format("t%d", i));
				break;
			default:
				// any value: register for both 0 and 1
				h_0.put(str, String.format("t%d", i));
				h_1.put(str, String.format("t%d", i));
				break;
			}
		}
		// ############## power_on-entry start
		for (int i=0;i<ga_s.size(); i++) {
			// Power-on strings (addresses starting with "_") are queued before all other
			// definitions.
			if (ga_s.get(i).startsWith("_")) {
				s=make_interpretestring(i);
				RS232Compiler.outqueue.add(s);
			}
		}
		// ############## power_on-entry stop

		// ############## string definitions start
		
		for (int i=0;i<ga_s.size(); i++) {
			if (!ga_s.get(i).startsWith("_")) {
				s=make_interpretestring(i);
				RS232Compiler.outqueue.add(s);
			}
		}
		// ############## string definitions stop


		// ############## compressible registration of GAs start
		
		for (int i=0;i<ga_s.size(); i++) {
			String str=ga_s.get(i);
			if (str.equals("")) continue;
			if (str.startsWith("_")) continue;
			// Entries are removed once emitted, so an address repeated in later rows is registered
			// only once.
			if (!h_1.containsKey(str) && !h_0.containsKey(str)) continue;
			
			s="";
			// For rows "A =0" at index 0 and "A <>0" at index 1 this yields "' t1 ' t0 A
			// tx_register"; a missing handler is written as 0.
			if (h_1.containsKey(ga_s.get(i))) {
				s+="' "+h_1.get(ga_s.get(i))+" ";
				h_1.remove(ga_s.get(i));
			} else s+="0 ";
			if (h_0.containsKey(ga_s.get(i))) {
				s+="' "+h_0.get(ga_s.get(i))+" ";
				h_0.remove(ga_s.get(i));
			} else s+="0 ";
			
			s+=ga_s.get(i)+" tx_register\n";
			RS232Compiler.outqueue.add(s);
		}

		// ############## compressible registration of GAs stop
		h_0.clear();
		h_1.clear();
	}
	

	/**
	 * Passes every "#" token, with "#" and one leading "%" removed, to m_dialog.set_act_s; that
	 * includes hex, control names and numbers, but not the argument token that follows "#%".
	 */
	public void set_act_macros() {
		String s="";
		for (int row=0;row<str_s.size(); row++) {
			StringTokenizer st=new StringTokenizer(str_s.get(row));
			while (st.hasMoreTokens()) {
				s=st.nextToken();
				if (s.startsWith("#")) {
					s=s.substring(1);
					if (s.startsWith("%"))s=s.substring(1);
					RS232main.m_dialog.set_act_s(s);
				}
			}
		}
	}

	/**
	 * Stops at the first fault. A row whose address GaToInt rejects (-1) is allowed only as the
	 * last row. A colliding row j is reported when it has the same address as row i and either an
	 * equal condition or "any" on either side. Example: a missing string in row 3 returns 4099.
	 */
	public int test_sanity() {
		int row=-1;
		int err=0;
		/*
		returns the faulty row plus an error code, -1 if all is ok:
		value collision in row:                       +0
		missing receive-string in row:                +4096
		power-on-string not on last position in row:  +8192
		*/
		for (int i=0;i<ga_s.size() && row==-1; i++) {
			int ga=RS232main.GaToInt(ga_s.get(i));
			if (ga==-1) {
				if (i!=ga_s.size()-1) {
					row=i; err=8192; break;
				}
			} else {
				if (str_s.get(i).trim().equals("")) {
					row=i; err=4096; break;
				}
				// test for equal addresses
				for (int j=0;j<ga_s.size();j++) {
					int ga2=RS232main.GaToInt(ga_s.get(j));
					if (i==j) continue;
					if (ga==ga2) {
						if (val_s.get(i).equals(val_s.get(j))) {
							row=j;
							break;	
						} else if (val_s.get(i)==2 || val_s.get(j)==2) {
							row=j;
							break;	
						}
					}
				}
			}
		}
		// Selects the reported row so it is visible to the user.
		if (row>=0) setRowSelectionInterval(row, row);
		return row+err;
	}
	

}
