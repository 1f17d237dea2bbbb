/*
 * Keeps a recent-projects list as two parallel lists of names and directories. The list is loaded
 * from and saved to sys.lastopened in the settings directory, one tab-separated line per project,
 * and is mirrored newest first as items of a files menu whose action commands are open_f: plus the
 * name. An empty directory entry stands for the default projects directory. new_file moves a
 * project to the end of the list, rewrites the file and rebuilds the menu, and
 * act_get_project_file resolves a name back to a full path; both repoint the shared userdir and
 * exportsdir. make_menu must run first, since it sets the menu that update_menu fills.
 */
package norralor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class RS232Files {
    /**
     * pr_names and pr_dirs are parallel: index i of each describes the same project, so every add
     * or remove must touch both.
     */
    static ArrayList<String> pr_names=new ArrayList<String>();
    static ArrayList<String> pr_dirs=new ArrayList<String>();
    
    public static String appdir	= System.getenv("APPDATA") + File.separator + "Example Devices" + File.separator + "SERIAL-GW-II" + File.separator; //dir for settings
    public static String userdir = System.getenv("USERPROFILE") + File.separator + "Documents" + File.separator + "Example Devices" + File.separator + "SERIAL-GW-II" + File.separator + "projects";//user projects dir
    public static String orguserdir = System.getenv("USERPROFILE") + File.separator + "Documents" + File.separator + "Example Devices" + File.separator + "SERIAL-GW-II" + File.separator + "projects";//original user proramming dir
    public static String macrodir	= System.getenv("USERPROFILE") + File.separator + "Documents" + File.separator + "Example Devices" + File.separator + "SERIAL-GW-II" + File.separator + "macros" + File.separator;//user macro dir
    public static String exportsdir	= System.getenv("USERPROFILE") + File.separator + "Documents" + File.separator + "Example Devices" + File.separator + "SERIAL-GW-II" + File.separator + "exports";//user export dir
    
    static JMenu filesmenu;
    
    public static void make_menu(JMenu parent){
	filesmenu=parent;	
		
	// An IOException from a missing or empty file is swallowed, leaving whatever entries were read
	// so far.
	try (BufferedReader in = new BufferedReader(new FileReader(appdir+"sys.lastopened"))){		
	    if(!in.ready())throw new IOException();
	    String in_line = null,newname,newdir;
	    while ((in_line = in.readLine()) != null){
		String[] intok=in_line.split("\t");
		if(intok.length==0)continue;
		newname=intok[0].trim();
		newdir="";
		if(intok.length>1)newdir=intok[1].trim();
		
		// Entries whose project file no longer exists are skipped, so they drop out the next time
		// the list is written.
		if(newdir.equals("")){
		    if(!new File(orguserdir+File.separator+newname).exists())continue;
		}else{		    
		    if(!new File(newdir+File.separator+newname).exists())continue;					    
		}
		pr_names.add(newname);
		pr_dirs.add(newdir);
	    }
	}catch(IOException e){
	    
	}
	// Walking backwards puts the most recently added project at the top of the menu.
	for(int i=pr_names.size()-1;i>=0;i--){
	    JMenuItem menuItem = new JMenuItem(pr_names.get(i));
	    menuItem.addActionListener(RS232main.actionlistener);
	    menuItem.setActionCommand("open_f:"+pr_names.get(i));
	    filesmenu.add(menuItem);
	}		
    }
    
    //update the list of files
    public static void new_file(String fullpath){
	File f=new File(fullpath);
	String name=f.getName();
	String pathname=f.getParent();
	// A project in the default projects directory is stored with an empty directory, which
	// make_menu and act_get_project_file treat as orguserdir.
	if(f.getParent().equals(orguserdir)){
	    pathname="";
	    userdir=orguserdir;
	    exportsdir=System.getenv("USERPROFILE") + File.separator + "Documents" + File.separator + "Example Devices" + File.separator + "SERIAL-GW-II" + File.separator + "exports";
	}else{
	    exportsdir=pathname;
	}
	//remove this name
	for(int i=0;i<pr_names.size();i++){
	    if(name.equals(pr_names.get(i))){
		 pr_names.remove(i);
		pr_dirs.remove(i);
	    }
	}
	//drop the oldest entry when the list is full
	if(pr_names.size()>8){pr_names.remove(0); pr_dirs.remove(0);}
	pr_names.add(name);
	pr_dirs.add(pathname);	
	// Rewrites the whole file in UTF-8, one name TAB directory line per entry; a write failure is
	// only printed, and the menu is still rebuilt.
	try (PrintWriter writer = new PrintWriter(appdir+"sys.lastopened", "UTF-8")){
	    for(int i=0;i<pr_names.size();i++){
		writer.write(pr_names.get(i)+"\t"+pr_dirs.get(i)+"\n");
	    }
	}catch(IOException ex){
	    System.out.println(ex);
	}
	update_menu();
    }
    
    public static void update_menu(){
	filesmenu.removeAll();
	for(int i=pr_names.size()-1;i>=0;i--){
	    JMenuItem menuItem = new JMenuItem(pr_names.get(i));
	    menuItem.addActionListener(RS232main.actionlistener);
	    menuItem.setActionCommand("open_f:"+pr_names.get(i));
	    filesmenu.add(menuItem);
	}	
    }
    
    //given the name of a project, get the full name figure out the action to take
    public static String act_get_project_file(String prname){
	 // The first matching name wins; an unknown name returns an empty string and leaves userdir
	 // and exportsdir unchanged.
	 for(int i=0;i<pr_names.size();i++){
	    if(prname.equals(pr_names.get(i))){		
		if(pr_dirs.get(i).equals("")){
		    userdir=orguserdir;
		    exportsdir=System.getenv("USERPROFILE") + File.separator + "Documents" + File.separator + "Example Devices" + File.separator + "SERIAL-GW-II" + File.separator + "exports";
		}else {		    
		    userdir=pr_dirs.get(i);
		    exportsdir = userdir;
		}
		return userdir +File.separator + prname;		
	    }
	 }	
	return "";	
    }
}
