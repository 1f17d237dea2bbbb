package norralor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

//macro definition dialog
public class RS232MacroDialog extends JDialog implements ActionListener {
    static final long serialVersionUID =2123233;
    /**
     * name_s, def_s and act_s are parallel lists; the same index is one macro, kept in step by
     * reading, new and delete.
     */
    private final ArrayList<String> name_s;        //list with names
    private final ArrayList<String> def_s;        //List with definitions
    private final ArrayList<Boolean> act_s;        //All active macros
    /**
     * Static, so a newly built dialog replaces these for all instances.
     */
    private static JComboBox m_names=null;     //this displasy the names
    private static JTextArea t_area=null;      //this receives the macro
    private static String m_file="";    //full filename - read this first

    //we only update the macro when we change some selection as defined in act_index
    //valid indices are 0 to m_names.getItemCount()-1
    static int act_index;
    JButton saveb=null;
    JButton newb=null;
    JButton delb=null;
    
    public RS232MacroDialog(String macroDefs,Frame parent){
	super(parent, RS232translator.get("Macros"),true);
	
	this.setLayout(new BorderLayout());
	
	//add the save, new, delete and close buttons
	JPanel swpane=new JPanel(new GridLayout(1,0));
	this.add(swpane,BorderLayout.SOUTH);

	JButton exitb=new JButton(RS232translator.get("close"));
	exitb.addActionListener(this);
	exitb.setActionCommand("close");
	swpane.add(exitb);
	
	saveb=new JButton(RS232translator.get("save"));
	saveb.addActionListener(this);
	saveb.setActionCommand("save");
	swpane.add(saveb);
	
	newb=new JButton(RS232translator.get("new"));
	newb.addActionListener(this);
	newb.setActionCommand("new");	
	swpane.add(newb);
	
	delb=new JButton(RS232translator.get("delete"));
	delb.addActionListener(this);
	delb.setActionCommand("delete");	
	swpane.add(delb);

	name_s=new ArrayList<>();
	def_s=new ArrayList<>();
	act_s=new ArrayList<>();
	readmacros(macroDefs);

	m_names=new JComboBox<>();
	for(int i=0;i<name_s.size();i++){
	    m_names.addItem(name_s.get(i));
	}
	m_names.addActionListener(this);
	m_names.setActionCommand("selection");
	this.add(m_names,BorderLayout.NORTH);

	t_area = new JTextArea(5,20);
	this.add(t_area,BorderLayout.CENTER);
	if(!def_s.isEmpty())t_area.setText(def_s.get(0));

	set_editable(false);
	
	act_index=0;
	this.setSize(400,200);
    }

    //reading works like this:
    //":" means we have a name - but nowu we also need a ";"
    ////everything in between is macro info
    private void readmacros(String fileName){
	// A null or empty name leaves the lists empty and m_file unchanged.
	if ((fileName == null) || ("".equals(fileName))) return;
	m_file=fileName;
	String in_line,s;
	boolean def_pending=false;	
	try (BufferedReader in = new BufferedReader(new FileReader(fileName))){		
	    // An empty file is treated like a read error.
	    if(!in.ready())throw new IOException();	    
	    while ((in_line = in.readLine()) != null){
		in_line=in_line.trim();		    		
		if(in_line.equals(""))continue;
		if(in_line.startsWith(":")){
		    // A ":" before the previous macro is closed by ";" stops reading; macros read so far
		    // stay, the open one with its partial body.
		    if(def_pending) throw new IOException();

		    def_pending=true;
		    in_line=in_line.substring(1).trim();
		    name_s.add(in_line);
		    def_s.add("");
		    act_s.add(false);
		}else if(in_line.startsWith(";")){
		    if(!def_pending) throw new IOException();
		    def_pending=false;
		}else {
		    if(!def_pending)continue; //ignore anything outside a macro
		    s=def_s.get(def_s.size()-1);
		    // Body lines are trimmed and joined with "\n".
		    if(s.equals("")){s=in_line;}else{s=s+"\n"+in_line;}
		    def_s.set(def_s.size()-1, s);
		}
	    }		    
	}catch(IOException e){
	    System.out.println(e);
	}	
    }
    
    private void writemacros(String fileName){
	 BufferedWriter bufferedWriter = null;
	 try {
	     bufferedWriter = new BufferedWriter(new FileWriter(fileName));	     
	     for(int i=0;i<name_s.size();i++){
		 // Written in the format readmacros reads; the " ;" line is trimmed back to ";" on
		 // reading.
		 bufferedWriter.write(": "+name_s.get(i)+"\n");
		 bufferedWriter.write(def_s.get(i));
		 bufferedWriter.write("\n ;\n");
	     }
	 }catch (FileNotFoundException ex){
	     ex.printStackTrace(System.out);		    
	 }catch (IOException ex){
	     ex.printStackTrace(System.out);		    		
	 }finally{
	    try {
		if (bufferedWriter != null){
		    bufferedWriter.flush();
		    bufferedWriter.close();
		}
	    }
	    catch (IOException ex){		
		ex.printStackTrace(System.out);
	    }
	 }	
     }	

    @Override
    public void actionPerformed(ActionEvent e){
	switch(e.getActionCommand()){
	case "close":
	    setVisible(false);
	    break;
	case "selection":
	    if(m_names.getItemCount()==0){ //should not be possible
		t_area.setText("");
		return;//nothing in the list
	    }
	    // Keeps the edited text of the macro shown so far before showing another one.
	    if(act_index>=0)def_s.set(act_index,t_area.getText());
	    act_index=m_names.getSelectedIndex();
	    t_area.setText(def_s.get(act_index));
	    break;
	case "save":
	    if(act_index>=0)def_s.set(act_index,t_area.getText());
	    writemacros(m_file);
	    break;
	case "new":
	    String s=(String)JOptionPane.showInputDialog(
		null,
		"Name",
		"Name",
		JOptionPane.PLAIN_MESSAGE,
		null,
		null,
		"");
	    if((s==null)||(s.length()==0)) return;
	    def_s.add("");
	    name_s.add(s);
	    act_s.add(false);
	    m_names.addItem(s);
	    m_names.setSelectedIndex(m_names.getItemCount()-1); //the selection stores the text of the macro shown so far, then moves act_index
	    t_area.setText("");
	    break;
	case "delete":
	    def_s.remove(act_index);
	    name_s.remove(act_index);
	    act_s.remove(act_index);
	    // -1 keeps the selection events fired while the list is rebuilt from writing the shown
	    // text into a shifted entry.
	    act_index=-1;
	    m_names.removeAllItems();
	    for(int i=0;i<name_s.size();i++){
		m_names.addItem(name_s.get(i));
	    }
	    if(!name_s.isEmpty()){
		m_names.setSelectedIndex(0);
		t_area.setText(def_s.get(0));
	    }
	    // Deletion is written to the file at once, while edits wait for save.
	    writemacros(m_file);
	    break;
	}
    }	
    
    /**
     * Read-only mode hides save, new and delete as well as locking the text.
     */
    public void set_editable(boolean b){
	t_area.setEditable(b);
	saveb.setVisible(b);
	newb.setVisible(b);
	delb.setVisible(b);
    }
     
    //called before compiling: all flags are cleared first,
    //then macros that appear in strings are set to true
    public void reset_act_s(){
	for(int i=0;i<act_s.size();i++)act_s.set(i,false);
    }
    
    /**
     * Matches names ignoring case and marks every match.
     */
    public void set_act_s(String name){
	for(int i=0;i<name_s.size();i++){	    
	    if(name_s.get(i).equalsIgnoreCase(name))
		act_s.set(i, true);
	}
    }
    
    //queues every macro definition for transmission
    public void send_active_macros(){	
	// Each macro is sent as a ": name" line, then its body and " ; "; the body may span several
	// lines.
	for(int i=0;i<name_s.size();i++){	    
	    RS232Compiler.outqueue.add(": "+name_s.get(i)+"\n");
	    RS232Compiler.outqueue.add(def_s.get(i)+" ; \n");
	}
    }
}
