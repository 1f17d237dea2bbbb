package norralor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Turns macro source lines into command lines in outqueue, expanding defined names token by token,
 * then sends the queue in the background.
 */
public class RS232Compiler {
    /**
     * Static and shared: the macro dialog and the string tables append to it too, and the sender
     * empties it from the front.
     */
    public static ArrayList<String> outqueue=new ArrayList<>();       
    public HashMap<String,String> definitions;//key is the string to look for, value substitutes it.
    

    public RS232Compiler(){
	definitions=new HashMap<>();
	definitions.put("_baudrate","baud_"+RS232settingspane.cbBaudrate.getSelectedItem());
	definitions.put("_sermode","mode_"+RS232settingspane.cbSettings.getSelectedItem());
	definitions.put("_serport","port_"+RS232settingspane.cbPort.getSelectedItem());
    }

    public void CompileLine(String inline){
	String[] substr=inline.trim().split("\\s");	
	if(substr.length==0)return;
	if(substr[0].equalsIgnoreCase("#include")){
	    try{
		// Include names are relative to macrodir; included lines are compiled one by one as read,
		// so nested includes recurse.
		FileInputStream  stream = new FileInputStream(RS232Files.macrodir+substr[1]);		
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		String line=null;
		while ((line=reader.readLine())!=null){
		    CompileLine(line);		    
		}
		reader.close();
		stream.close();
	    }catch(Exception e){
		JOptionPane.showMessageDialog(RS232main.window, "\n\n Error opening file: \n\n "+substr[1]+"\n\n",
						     "File Error",JOptionPane.WARNING_MESSAGE);
	    }	    
	    
	}else if(substr[0].equalsIgnoreCase("#define") && substr.length>=2){
	    String rep="";
	    for(int i=2;i<substr.length;i++){
		rep=rep+substr[i]+" ";
	    }
	    definitions.put(substr[1], rep.trim());
	    
	}else if(substr[0].equalsIgnoreCase("#ifndefdefine") && substr.length>=2){
	    String rep="";	       	    
	    if(definitions.containsKey(substr[1]))return;
	    for(int i=2;i<substr.length;i++){
		rep=rep+substr[i]+" ";
	    }
	    definitions.put(substr[1], rep.trim());
	}else{	    	    
	    if(substr[0].startsWith("#"))return;//is a comment line	    
	    if(inline.equals(""))return;
	    // Every other line is expanded and queued with a trailing newline.
	    outqueue.add(substitute(inline)+"\n");
	}		
    }
    //goes through the tokens and rplaces all definitons with their definition   
    public String substitute(String in){
	String ret="";
	String[] substr=in.trim().split("\\s");
	for (String token : substr) {
	    String rep=token;
	    while(true){
		//if a token contains a definition
		//if the definition is != the token itself, we substitute the return value and try again
		//if the definition equals the token itself, we stop and append the generated value
		//if there is no definition we return the token.
		if(definitions.containsKey(rep) && !definitions.get(rep).equals(rep)){
		    String name=rep, def=definitions.remove(name); //while its definition is expanded, the name stands for itself
		    rep=substitute(def); //take the definition, expand its tokens and try again
		    // Put back so later tokens and lines still expand this name.
		    definitions.put(name, def);
		}else
		    break;
	    }
	    ret=ret+rep+" ";	    	   
	}
	return ret;
    }

    //builds the macros from the strings and transmits them
    public void Compile(){

	//test the string tables - note: -1 means OK
	int err=RS232main.stringpanel.rectable.test_sanity();
	// The send table is checked only if the receive table passed, so only the first error is
	// reported.
	if(err==-1)err=RS232main.stringpanel.sendtable.test_sanity();
		
	if(err>=0){
	    int errline=(err&0xFFF)+1;	   
	    if(err < 0x1000){
		JOptionPane.showMessageDialog(RS232main.window, RS232translator.get("errinline") + errline + "\n",
		RS232translator.get("errmultiplegas"),JOptionPane.WARNING_MESSAGE);	    
	    }else if(err < 0x2000){
		JOptionPane.showMessageDialog(RS232main.window, RS232translator.get("errinline") + errline + "\n",
		RS232translator.get("errstringempty"),JOptionPane.WARNING_MESSAGE);	    
	    }else if(err < 0x3000){
		JOptionPane.showMessageDialog(RS232main.window, RS232translator.get("errinline") + errline + "\n",
		RS232translator.get("errgaempty"),JOptionPane.WARNING_MESSAGE);
	    }else{
		JOptionPane.showMessageDialog(RS232main.window, RS232translator.get("errinline") + errline + "\n",
		RS232translator.get("errreceiveempty"),JOptionPane.WARNING_MESSAGE);
	    }	
	    return;
	}

	// Drops everything defined so far, including the constructor's entries; _serialport here is
	// the combo index, not the item text.
	definitions.clear();
	definitions.put("_baudrate", "" + RS232settingspane.cbBaudrate.getSelectedItem());
	definitions.put("_serialmode", "mode_" + RS232settingspane.cbSettings.getSelectedItem());
	definitions.put("_serialport", "" + RS232settingspane.cbPort.getSelectedIndex());
	
	//set some values from the settings dialog
	definitions.put("_linelen","" +RS232main.settingsdialog.linetab.get_linelen());
	definitions.put("_timeout", "" +RS232main.settingsdialog.linetab.get_timeout());
	String s=RS232main.settingsdialog.linetab.get_lineconfig();
	if(s.equals(""))s="_lmnone";
	definitions.put("_linemode", s);
	int i=RS232main.stringpanel.rectable.get_num_adresses();
	// At least 1, so addrtablelen is never 0.
	if(i==0)i++;
	definitions.put("addrtablelen",""+i);	
	
	//parse the macro file - this includes the system file
	CompileLine("#include system.txt");

	//reset the active macro flags
	RS232main.m_dialog.reset_act_s();	    
	//detect active macros
	RS232main.stringpanel.rectable.set_act_macros();
	RS232main.stringpanel.sendtable.set_act_macros();

	//send all active macros
	RS232main.m_dialog.send_active_macros();
	
	//build the tables
	RS232main.stringpanel.rectable.compile();
	RS232main.stringpanel.sendtable.compile();
	// These three lines go after the tables, in this order.
	outqueue.add("oninit\n");  //calls on init ofter intit is done
	outqueue.add("\"DONE\" type\n");  //this closes the transmission
	outqueue.add("memstat\n");	//and transmits an update of the memory usage
	//now run the task
	send_outqueue task=new send_outqueue();
	task.execute();	
    }


    //this class sends the generated outqueue to the module
    class send_outqueue extends SwingWorker<Long, Object>{
	@Override
	public Long doInBackground() {
	    long ret=0;
	    RS232main.setbusy(true);
	    while(outqueue.size()>0){
		RS232main.usbcomm.usbsend(outqueue.get(0));
		outqueue.remove(0);
	    }
	    return ret;
	}

	@Override
	protected void done() {	
	    // Runs on the event thread once the background loop ends.
	    RS232main.setbusy(false);
	}
    }
}
