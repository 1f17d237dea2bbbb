/*
 * Exports the gateway's receive and send tables as an HTML page and then asks the operating system
 * to open it. make() picks the target file through a save dialog, opens the shared static writer,
 * and calls the header, input-table, output-table and footer writers in that order, so each
 * appends to the same stream; every helper assumes writer is already open. Both table writers
 * group rows by numeric group address in ascending order and number each distinct address starting
 * from 1.
 */
package norralor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * creates an html-file containing all the in/out relations of the GW
 */
public class rs232makehtml
{
	/**
	 * Looks up a display text under the key prefixed with "html_", e.g. tr("ga") reads "html_ga".
	 */
	private String tr(String in)
	{
		return RS232translator.get("html_"+in);
	}
	
	public final JFileChooser fc = new JFileChooser();
	/**
	 * Shared by all helper methods during one export; opened in make() and closed there after the
	 * footer is written.
	 */
	public static PrintWriter writer;
	/**
	 * Running row number of the table being written; reset to 0 before each table and raised once
	 * per distinct group address, so the first address is shown as 1.
	 */
	static int inc;
	
	/**
	 * creates a html-file containing all the relations of the GW and opens a browser
	 *
	 */
	public void make()
	{
		File file=new File( RS232Files.exportsdir + File.separator + RS232main.project_name + "_ga_list.html");
		fc.setSelectedFile(file);
		int ret = fc.showSaveDialog(RS232main.window);
		if (ret==JFileChooser.APPROVE_OPTION)
		{
			if (fc.getSelectedFile().exists())
			{
				int n = JOptionPane.showConfirmDialog(RS232main.window,RS232translator.get("save_anyway"),RS232translator.get("file_exists"),JOptionPane.YES_NO_OPTION);
				// Declining the overwrite prompt leaves the existing file untouched and launches
				// no browser.
				if (n!= JOptionPane.YES_OPTION) return;
			}
			try
			{
				// PrintWriter(String) creates or truncates the file; a FileNotFoundException lands
				// in the IOException handler below, which returns before the browser step.
				writer=new PrintWriter(fc.getSelectedFile().getAbsolutePath());
				make_header();
				make_in_dir();
				make_out_dir();
				make_footer();
				writer.close();
			}
			catch (IOException ex)
			{
				ex.printStackTrace(System.out);
				return;
			}
			String url="file://"+fc.getSelectedFile().getAbsolutePath();
			try
			{
				// Hands the file URL to the rundll32 URL handler so the default browser opens it;
				// if the process cannot be started, the warning dialog below shows the URL
				// instead.
				new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", url).start();
			}
			catch (IOException ex)
			{
				ex.printStackTrace(System.out);
				JOptionPane.showMessageDialog(RS232main.window,"\n\n The system failed to invoke your default web browser while attempting to access: \n\n "+ url +"\n\n","Browser Error",JOptionPane.WARNING_MESSAGE);
			}
		}
	}
	
	private void make_in_dir()
	{
		final String[] values	= {"==0","<>0",RS232translator.get("any")};
		// Maps each group address, as an int, to the index of the last row with that address;
		// duplicates collapse into one key, and the TreeMap hands keys back in ascending order.
		final SortedMap<Integer, Integer> ga_Map=new TreeMap<>();
		int cnt;
		writer.println("<h3>" + tr("grp_in") + "</h3><table>");
		writer.println("<thead><tr><th>"+tr("number")+"</th><th>"+tr("ga")+"</th><th>"+tr("val")+"</th><th>"+tr("desc")+"</th><th>"+tr("string")+"</th></tr></thead><tbody>");
		
		for (cnt=0;cnt<RS232main.stringpanel.rectable.getsize();cnt++)	ga_Map.put(RS232main.GaToInt(RS232main.stringpanel.rectable.get_ga(cnt)),cnt);
		inc=0;
		// For each distinct address the whole table is scanned again, so every row with that
		// address is printed. Example: rows with addresses A, B, A and A<B give map {A=2, B=1}; A
		// prints row 0 with number 1 and its address, then row 2 with those cells blank, then B
		// gets number 2.
		ga_Map.keySet().stream().forEachOrdered(ga ->
		{
			int cnt2, used2;
			String s2;
			used2=0;
			for (cnt2=0;cnt2<RS232main.stringpanel.rectable.getsize();cnt2++)
			{
				// Negative keys produce no rows and leave inc unchanged.
				if (ga>=0)
				{
					if (ga==RS232main.GaToInt(RS232main.stringpanel.rectable.get_ga(cnt2)))
					{
						s2="";
						if (used2==0)
						{
							s2+="<tr><th>"+(inc+1)+"</th>";
							s2+="<th>"+RS232main.IntToGA(ga)+"</th>";
							used2++;
							inc++;
						}
						else
						{
							s2+="<tr><th></th><th></th>";
						}
						// get_val selects the condition text: 0 gives "==0", 1 gives "<>0", 2 the
						// translated "any".
						s2+="<th>"+values[RS232main.stringpanel.rectable.get_val(cnt2)]+"</th>";
						// Remark and string are user text, so they pass through encodeHTML; the
						// number and the address are written as they are.
						s2+="<th>"+encodeHTML(RS232main.stringpanel.rectable.get_remark(cnt2))+"</th>";
						s2+="<th>"+encodeHTML(RS232main.stringpanel.rectable.get_string(cnt2))+"</th>";
						writer.println(s2);
					}
				}
			}
		});
		writer.println("</tbody></table>");
	}
	
	private void make_out_dir()
	{
		// Position i labels type code i, e.g. get_type returning 3 shows "9.001".
		final String[] types	= {"1.001","3.007","5.001","9.001","10.*","14.*","16.*"};
		final SortedMap<Integer, Integer> ga_Map=new TreeMap<>();
		int cnt;
		writer.println("<h3>" + tr("grp_out") + "</h3><table>");
		writer.println("<thead><tr><th>"+tr("number")+"</th><th>"+tr("ga")+"</th><th>"+tr("type")+"</th><th>"+tr("val")+"</th><th>"+tr("desc")+"</th><th>"+tr("string")+"</th></tr></thead><tbody>");
		
		for (cnt=0;cnt<RS232main.stringpanel.sendtable.getsize();cnt++)	ga_Map.put(RS232main.GaToInt(RS232main.stringpanel.sendtable.get_ga(cnt)),cnt);
		inc=0;
		ga_Map.keySet().stream().forEachOrdered(ga ->
		{
			int cnt2, used2;
			String s2;
			used2=0;
			for (cnt2=0;cnt2<RS232main.stringpanel.sendtable.getsize();cnt2++)
			{
				if (ga>=0)
				{
					if (ga==RS232main.GaToInt(RS232main.stringpanel.sendtable.get_ga(cnt2)))
					{
						s2="";
						if (used2==0)
						{
							
							s2+="<tr><th>"+(inc+1)+"</th>";
							s2+="<th>"+RS232main.IntToGA(ga)+"</th>";
							s2+="<th>"+types[RS232main.stringpanel.sendtable.get_type(cnt2)]+"</th>";
							used2++;
							inc++;
						}
						else
						{
							// Continuation rows leave number, address and type blank, so the type
							// column shows the type of the first row of each address.
							s2+="<tr><th></th><th></th><th></th>";
						}
						// Unlike the input table, the value is printed as returned, with no lookup
						// and no encoding.
						s2+="<th>"+RS232main.stringpanel.sendtable.get_val(cnt2)+"</th>";
						s2+="<th>"+encodeHTML(RS232main.stringpanel.sendtable.get_remark(cnt2))+"</th>";
						s2+="<th>"+encodeHTML(RS232main.stringpanel.sendtable.get_string(cnt2))+"</th>";
						writer.println(s2);
					}
				}
			}
		});
		writer.println("</tbody></table>");
	}
	
	
	/**
	 * Writes the header of the html file
	 */
	private void make_header()
	{
		writer.println("<!DOCTYPE html>");
		writer.println("<html><head><title>"+encodeHTML(RS232main.project_name)+"</title>");
		// The stylesheet is referenced by an absolute file URL under the application directory.
		writer.println("<link rel=\"stylesheet\" href=\"file://"+RS232Files.appdir+"html"+File.separator+"style.css\"/>");
		writer.println("</head><body>");
		// An empty gateway version leaves the heading without a version suffix.
		if (RS232main.gw_version.equals("")) writer.println("<h2>"+tr("intro")+"</h2>");
		else
		{
			writer.println("<h2>"+tr("intro")+" "+RS232main.gw_version+"</h2>");
		}
		writer.println("<h2>Projekt : "+encodeHTML(RS232main.project_name)+"</h2>");
		writer.println("<h3>"+RS232translator.get("ser_settings") +" : "+RS232main.getbaud()+" Baud "+RS232main.getSettings() +"</h3>");
	}
	
	
	/**
	 * Writes the footer of the html file
	 */
	private void make_footer()
	{
		writer.println("<h3><a class=\"SCLINK\" href=\"http://www.gateway-vendor.example\">"+tr("footer")+"</a></h3>");
		writer.println("</body>");
	}
	
	/**
	 * Replaces non-ASCII characters, quotes and angle brackets by numeric HTML entities
	 *
	 * @param s The String you want to encode
	 * @return The encoded String
	 */
	private static String encodeHTML(final String s)
	{
		final StringBuilder out = new StringBuilder();
		for (int i=0;i<s.length();i++)
		{
			char c = s.charAt(i);
			// Escapes by code point: "ä" (228) becomes "&#228;" and '<' becomes "&#60;"; other
			// characters up to 127 are copied unchanged.
			if (c>127 || c=='"' || c=='<' || c=='>') out.append("&#").append((int)c).append(";");
			else out.append(c);
		}
		return out.toString();
	}
	
}
