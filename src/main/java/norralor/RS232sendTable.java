/*
 * Keeps an editable Swing table of serial send strings, one row each, with the send string,
 * address, type index, value and remark held in five parallel lists. The inner table model reads
 * and writes those lists directly. A right-click popup sends the selected row, inserts a blank row
 * or removes one. compile() turns each row that has an address into a definition line via
 * make_interpretestring and queues it, then queues a list of row references ending in "0 ,". Every
 * change touches all five lists so their lengths stay equal.
 */
package norralor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class RS232sendTable extends JTable implements ActionListener
{
	
	private final MyTableModel tbm;
	
	/**
	 * Parallel lists indexed by row number, so row i is ga_s.get(i), str_s.get(i), val_s.get(i)
	 * and so on.
	 */
	private final ArrayList<String> ga_s, str_s,val_s;
	private final ArrayList<Integer> type_s;
	private final ArrayList<String> remark_s;
	ArrayList<ListDataListener> ls = null;
	
	String[] columsnames = new String[] {"Nr","Sendstring","Ga","Type","Value","Rem"};
	String[] values = new String[] {"1-bit","4-bit","1-byte","2-byte","3-byte","4-byte","14-Byte"};
	/**
	 * Data length for each entry of values by the same index: the 1-bit and 4-bit types give 0,
	 * and the 14-byte type gives 14, which switches send and compile to quoted string values.
	 */
	int[] type_len = new int[] {0, 0, 1,2,3,4,14};
	JComboBox typecomboBox = null;
	JCheckBox hexcb = null;
	
	private final JPopupMenu popup;
	
	public RS232sendTable()
	{
	super();
		ga_s = new ArrayList<>(); val_s= new ArrayList<>(); str_s= new ArrayList<>();
		type_s = new ArrayList<>();
		ls = new ArrayList<>();
		remark_s = new ArrayList<>();
		
		tbm = new MyTableModel();
		this.setModel(tbm);
		this.setRowHeight(20);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	 	TableColumn column = null;
	    for (int i = 0; i < columsnames.length; i++) 
	    {
	    	column = this.getColumnModel().getColumn(i);
	    	switch (i)
	    	{
	    		case 0:			column.setPreferredWidth(25);			break;
	    		case 1:			column.setPreferredWidth(300);					break;
	    		case 2:			column.setCellEditor(new RS232gaeditor());
							column.setPreferredWidth(60);					break;
	    		case 3:			typecomboBox = new JComboBox(values);
							column.setCellEditor(new DefaultCellEditor(typecomboBox));
							column.setPreferredWidth(60);					break;
	    		case 4:			column.setCellEditor(new RS232valeditor(this));
							column.setPreferredWidth(40);					break;
	    		default:		column.setPreferredWidth(60);					break;
	    	}
	    }
	    
	    this.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
		    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		    {
			Component c = super.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
			c.setBackground(row%2==0? new Color(215,225,234) : new Color(240,240,240));
			c.setForeground(isSelected? Color.BLUE : Color.BLACK);
			return c; 
		    }
	    });
	    
	    
	    popup = new JPopupMenu();
	    JMenuItem menuItem = new JMenuItem(RS232translator.get("send")); menuItem.setActionCommand("send");	menuItem.addActionListener(this); popup.add(menuItem);
	    menuItem = new JMenuItem(RS232translator.get("Insert_new_string"));	menuItem.setActionCommand("insert"); menuItem.addActionListener(this); popup.add(menuItem);
	    menuItem = new JMenuItem(RS232translator.get("Remove"));	menuItem.setActionCommand("remove"); menuItem.addActionListener(this); popup.add(menuItem);
	    this.add(popup);
	                 
	    this.addMouseListener(new rctListener());
	    // Starts with one blank placeholder row, which getColumnClass relies on because it reads
	    // row 0.
	    this.clear();
	}
	
	
	public int getType(int row) {        	    	return type_s.get(row); }
	
	public void clear()
	{
		ga_s.clear(); val_s.clear(); str_s.clear();  type_s.clear(); remark_s.clear();
		// Placeholder row: empty address, value "0", type index 0 (1-bit), empty remark.
		ga_s.add(""); val_s.add("0"); str_s.add(""); type_s.add(0); remark_s.add("");

	}
	
	public void add(String ga, String val, String str, int type, String remark)
	{
	   // When the only row is the blank placeholder (empty send string), it is overwritten instead
	   // of appended to. For example, after clear() the first add fills row 0 and the second add
	   // creates row 1.
	   if ((ga_s.size() == 1) && str_s.get(0).equals(""))
	   {
		   ga_s.set(0, RS232gaeditor.reformat(ga));    val_s.set(0, val);str_s.set(0, str); type_s.set(0,type); remark_s.set(0, remark);
	   }
	   else
	   {
		ga_s.add(RS232gaeditor.reformat(ga));  val_s.add(val); str_s.add(str); type_s.add(type); remark_s.add(remark);
	   }
	}
	
	public int getsize() { return  ga_s.size(); }
	public String get_ga(int i) {return(ga_s.get(i));}	 
	public String get_val(int i) {return(val_s.get(i));}	 
	public String get_string(int i) {return(str_s.get(i));}
	public int get_type(int i) {return(type_s.get(i));} 
	public String get_remark(int i) { return(remark_s.get(i)); }
	
	class MyTableModel extends AbstractTableModel
	{
		
		public int getColumnCount() { return columsnames.length; }
		public int getRowCount() { return(ga_s.size()); }
		public String getColumnName(int col) { return RS232translator.get(columsnames[col]); }
		
		public Object getValueAt(int row, int col)
		{
			switch(col) 
			{
				case 0:		return(""+(row+1));
				case 1:		return str_s.get(row);
				case 2:		return ga_s.get(row);
				// The stored type index picks the combo text, so an index outside 0..6 throws
				// here.
				case 3:		return (values[type_s.get(row)]);
				case 4:		return val_s.get(row);
				case 5:
				default:	return remark_s.get(row);
			}
		}
		
		/**
		 * Column class is taken from row 0's value, so at least one row must exist when the table
		 * asks for it.
		 */
		public Class getColumnClass(int c) { return(getValueAt(0, c).getClass()); }
			
		public boolean isCellEditable(int row, int col)	{   if (col == 0) return false; else   return true;	}
		
		
		public void setValueAt(Object value, int row, int col) 
		{
			switch (col) 
			{
				case 0:        	break;
				
				case 1: 		str_s.set(row, (String)value);		break;
				
				case 2:        	ga_s.set(row, (String)value);		break;
				case 3:		
    	    						// Maps the chosen combo text back to its index. Text that
    	    						// matches no entry falls back to type 0.
    	    						for (int j = 0; j < values.length; j++)
						    		{
						    			if (value.equals(values[j])) { type_s.set(row, j);  return; }
						    		}
						    		type_s.set(row, 0);
									break;
								
				case 4:        	val_s.set(row, (String)value);		break;
				
				case 5:		remark_s.set(row, (String)value);       break;
				default:	break;
			}
		}
	}
	
	private class rctListener extends MouseAdapter
	{
		// right click on the sendstring table
	   public void mousePressed(MouseEvent e) { maybeShowPopup(e);  }
       public void mouseReleased(MouseEvent e) {  maybeShowPopup(e);    }

       private void maybeShowPopup(MouseEvent e) 
       {
            if (e.isPopupTrigger()) 
            {
                popup.show(e.getComponent(),  e.getX(), e.getY());
            }
       }
    }
   
   public void actionPerformed(ActionEvent e) 
   {
	   // getSelectedRow gives -1 when nothing is selected.
	   int row = this.getSelectedRow();
	   int cnt = this.getRowCount();
	  
	   if  (e.getActionCommand().equals("remove")) //remove
		   if ((row >= 0) && (row < cnt)  && cnt > 0)
		   {
				ga_s.remove(row); val_s.remove(row); str_s.remove(row); type_s.remove(row); remark_s.remove(row);
				this.revalidate();
		   }
		  
	   if (e.getActionCommand().equals("insert")) //insert
	   {
		   // With no selection, row is -1, so the blank row goes in at index 0; otherwise it goes
		   // directly below the selected row.
		   ga_s.add(row+1, ""); val_s.add(row+1, "0"); str_s.add(row+1, ""); type_s.add(row+1, 0); remark_s.add(row+1, "");
		   this.revalidate();
	   }
	   if  (e.getActionCommand().equals("send")) //send
	   {
		   if ((row >= 0) && (row < cnt)) // send
		   {
		   	   String s;
		   	   // Sent line is value, data length, address, then "sendtel". For example, value 5
		   	   // with type 2-byte and address "1/2/3" gives "5 2 1/2/3 sendtel". A 14-byte value
		   	   // is wrapped in double quotes.
		   	   if (typelen(row) < 14)
		   		   s = String.format("%s %d %s sendtel\n", val_s.get(row), typelen(row), ga_s.get(row));
		   	   else
		   		   s = String.format("%s %d %s sendtel\n", "\""+val_s.get(row)+"\"", typelen(row), ga_s.get(row));		   	   
		       RS232main.rs232send(s);
		   }
	   }
   }
    
   /**
    * Control-character names where each position equals the character code, from NUL at 0 to SP at
    * 32.
    */
   String[] chartable = {"NUL","SOH","STX","ETX", "EOT","ENQ","ACK","BEL", "BS","TAB","LF","VT","FF","CR","SO","SI","DLE","DC1","DC2","DC3","DC4","NACK","SYN","ETB","CAN","EM","SUB","ESC","FS","GS","RS","US",  "SP"};
   
   /**
    * Case-insensitive lookup that returns the character code, or -1 when the name is not in
    * chartable.
    */
   public int from_table(String s)
   {
	   for (int i=0; i < chartable.length; i++)   if (s.equalsIgnoreCase(chartable[i])) return(i);
	   return(-1);
   }
  
  /**
   * Plain tokens are appended as they are, and the tokenizer drops the whitespace between them. A
   * "#" token becomes one character: "#$hh" gives a hex code, "#NAME" a control name and "#n" a
   * decimal 0..255. Any other "#word" becomes a function name, and the next token becomes its
   * argument.
   */
  public String make_interpretestring(int row)
  {
	  // A row with no address produces nothing, and compile skips it the same way.
	  if (ga_s.get(row).equals("")) return(""); // empty string 
     
	  int n;
	  String out = "";
	  ArrayList<String>   postarg = new ArrayList<>();
	  ArrayList<String>   postfunc = new ArrayList<>();
	  StringTokenizer st = new StringTokenizer(str_s.get(row));
	  while (st.hasMoreTokens())
	  {
		  String s = st.nextToken();
		// edit string 
  	    if (s.startsWith("#")) 
  	    {
  	    	s = s.substring(1);
  	    	 // A "#$" token whose hex part does not parse falls through to the table, number and
  	    	 // function tests below.
  	    	 if (s.startsWith("$") && s.length() > 1) // #$01; not hex: a function as below
  	    	 {
  	    		try { out = out + (char)Integer.parseInt(s.substring(1),16); continue; }
  	    		catch (NumberFormatException ex) {}
  	    	 }
  	    	if  ((n = from_table(s)) != -1)
  	    	{
  	    		out = out + (char)n;
  	    	}
  	    	 else // test number?
  	    	 {
  	    		try
  	    		{
  	    			// Codes outside 0..255 are thrown into the function branch, so "#300 x"
  	    			// becomes function "300" with argument "x".
  	    			if ((n = Integer.parseInt(s)) >= 0 && n < 256)  out = out + (char)n;
  	    			else throw new NumberFormatException("Out of charcode range");
  	    		}
  	    		catch (NumberFormatException ex)
  	    		{
  	    			// #PAGE LEN PEN 
  	    			if (s.equals("")) continue;
  	    			String s2 = "0";
                    if (st.hasMoreTokens()) s2 = st.nextToken();
                    // The argument may have its own "#", and "$" marks hex. For example, "#PAGE
                    // $10" records function PAGE with argument 16. A missing argument defaults to
                    // "0".
                    if (s2.startsWith("#")) s2 = s2.substring(1);
                    if (s2.startsWith("$"))
        	    	{
        	    		try
        	    		{
        	    			n = Integer.parseInt(s2.substring(1), 16);
        	    			postarg.add(""+n);	postfunc.add(s);
        	    			continue;
        	    		}
        	    		catch(NumberFormatException ex2) {}
        	    	}
        	    	try
        	    	{
        	    		n = Integer.parseInt(s2) ;
        	    		postarg.add(""+n); postfunc.add(s);
        	    	}
   	    		 	catch (NumberFormatException ex2) { postarg.add(" ' "+s2);  postfunc.add(s); }
  	    		}
  	    	 } // edit string 
  	     }
  	     else out = out + s;
	  }
	  // Emits the decimal code of each character followed by a space, breaks the line once the
	  // text passes 30, 60, ... characters, then adds the character count. For example, "AB" gives
	  // "65 66 2 ".
	  char[] arr = out.toCharArray();
		int cnt = arr.length;
		String s = ""; int nn = 1;
		for (int i = 0; i < cnt; i++)
		{
			s = s + String.format("%d ", (int) arr[i]);
			if (s.length() > (nn * 30)) { s = s + "\n"; nn++; }
		}
		s = s + cnt + " ";
		if (typelen(row) == 14)
		{
			String v = val_s.get(row);
			// A value longer than 14 characters keeps only its first 13.
			if (v.length()  > 14) v = v.substring(0, 13);
			s = s + String.format(" %s %d here \"%s\" 15 allot over strcpy \n", ga_s.get(row), typelen(row), v);
		}
		else s = s + String.format(" %s %d %s \n", ga_s.get(row), typelen(row), val_s.get(row));
			
		// Function entries are written last-recorded first as " ' NAME ARG", then their count is
		// written, or 0 when there are none. The row's definition ends with "rx232string s<row>".
		int c = postfunc.size();
		if (c != 0)
		{
			for (int i = c-1;  i >= 0;  i--)  s = s +   String.format(" ' %s %s \n", postfunc.get(i), postarg.get(i));
			postfunc.clear(); postarg.clear();
			s = s +  " " + c ;
		}
		else s = s + " 0";
	  s = s + String.format(" rx232string s%d \n", row);
		 return(s);
  }
  
  /**
   * Queues one definition for each row that has an address, then "here userstart !". After that it
   * queues "' s<i> ," for the same rows and ends the list with "0 ,".
   */
  public void compile()
      {
          
          String s;
          int sz = ga_s.size();
          for(int i = 0; i < sz; i++)
          {
              if (!ga_s.get(i).equals(""))
              {
                s = this.make_interpretestring(i);
                RS232Compiler.outqueue.add(s);
              }
          }
          RS232Compiler.outqueue.add("here userstart !\n");
	 // compile commandtable
          if (sz > 0)
          {
        	  for(int i = 0; i < sz; i++)
        	  {
        		  if (!ga_s.get(i).equals("")) { s = String.format("' s%d ,\n", i);  RS232Compiler.outqueue.add(s); }
        	  }
        	  RS232Compiler.outqueue.add("0 ,\n");
          }
          else  RS232Compiler.outqueue.add("0 ,\n");
      }
      
      public int typelen(int row) { return(type_len[type_s.get(row)]); } 

      /**
       * Passes every "#"-prefixed word from every row, without its "#", to the dialog's set_act_s.
       */
      public void set_act_macros()
      {
    	  for (int row = 0 ; row < str_s.size(); row++)
    	  {
    		  StringTokenizer st = new StringTokenizer(str_s.get(row));
    		  while (st.hasMoreTokens())
    		  {
    			  String s = st.nextToken();
    			  if  (s.startsWith("#")) 
    			  {
    				  s = s.substring(1); 
    				  RS232main.m_dialog.set_act_s(s);
    			  }
    		  }
    	  }
      }
      
      /**
       * Returns -1 when every row passes. Otherwise it selects the first failing row and returns
       * row + 8192 for an unparsable address, which is ignored on the last row. For a valid
       * address with a blank send string it returns row + 12288, so row 2 gives 12290.
       */
      public int test_sanity()
      {
    	  int  row = -1, err = 0;
    	  for (int i = 0 ; i < ga_s.size(); i++)
    	  {
    		  if (RS232main.GaToInt(ga_s.get(i)) == -1) {if (i != (ga_s.size()-1)) 
    		  { row =  i;  err = 8192;  break; }}
    		  else if ((str_s.get(i)).trim().equals("")) { row = i; err = 8192 | 4096;  break; }
    	  }	
    	  if (row >= 0) 
    	  { 
    		  setRowSelectionInterval(row, row);
    	  }
    	  return(row + err);
      }
}
