/*
 * Exports the receive and send tables as an XML group-address list through a SAX
 * TransformerHandler that serializes events as indented UTF-8. make() chooses the file, opens the
 * stream, starts the root element with its namespace attribute, lets make_in_dir and make_out_dir
 * append one empty GroupAddress element per distinct address, then closes the root and the stream.
 * The handler and stream are fields so both helpers write into the document make() has started,
 * which means they must run between the root's start and end events.
 */
package norralor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * creates an xml-file containing all the in/out relations of the GW
 */
public class rs232makexml
{
	public final JFileChooser fc = new JFileChooser();
	
	FileOutputStream outstream;
	/**
	 * Set in make(); the helpers emit their events through it, so it is only usable while an
	 * export is running.
	 */
	TransformerHandler hd;
	
	public void make()
	{
		
		File file=new File( RS232Files.exportsdir + File.separator + RS232main.project_name + "_ga_export.xml");
		fc.setSelectedFile(file);
		int ret = fc.showSaveDialog(RS232main.window);
		if (ret==JFileChooser.APPROVE_OPTION)
		{
			if (fc.getSelectedFile().exists())
			{
				int n = JOptionPane.showConfirmDialog(RS232main.window,RS232translator.get("save_anyway"),RS232translator.get("file_exists"),JOptionPane.YES_NO_OPTION);
				if (n!= JOptionPane.YES_OPTION) return;
			}
			try
			{
				StreamResult streamResult;
				SAXTransformerFactory tf;
				Transformer serializer;
				AttributesImpl atts=new AttributesImpl();
				outstream=new FileOutputStream(new File(fc.getSelectedFile().getAbsolutePath()));
				streamResult=new StreamResult(outstream);
				tf=(SAXTransformerFactory)SAXTransformerFactory.newInstance();
				hd=tf.newTransformerHandler();
				serializer=hd.getTransformer();
				serializer.setOutputProperty(OutputKeys.ENCODING,"utf-8");
				serializer.setOutputProperty(OutputKeys.INDENT,"yes");
				// The result is attached before startDocument, since the handler writes output
				// from the first event on.
				hd.setResult(streamResult);
				hd.startDocument();
				// Declaring xmlns as a plain attribute puts the default namespace on the root
				// while the element itself is started with empty URI and local name.
				atts.addAttribute("","","xmlns","CDATA","http://knx.org/xml/ga-export/01");
				hd.startElement("","","GroupAddress-Export",atts);
				
				make_in_dir();
				make_out_dir();
				hd.endElement("","","GroupAddress-Export");
				hd.endDocument();
				outstream.close();
				
			}
			catch (IOException | SAXException | TransformerConfigurationException ex)
			{
				// Errors are only printed to standard output; the user sees no message.
				ex.printStackTrace(System.out);
			}
			
			
		}
	}
	
	
	private void make_in_dir()
	{
		
		final String[] types= {"DPST-1-1","DPST-3-7","DPST-5-1","DPST-9-1","DPT-10","DPT-14","DPT-16"};
		int cnt;
		// One entry per distinct address, holding the last row index with that address, so
		// duplicate rows yield a single element described by the last row's remark.
		final SortedMap<Integer, Integer> ga_Map=new TreeMap<Integer, Integer>();
		for (cnt=0;cnt<RS232main.stringpanel.rectable.getsize();cnt++)
		{
			ga_Map.put(RS232main.GaToInt(RS232main.stringpanel.rectable.get_ga(cnt)),cnt);
		}
		try
		{
			int inc=0;
			AttributesImpl att;
			Set<Integer> keys=ga_Map.keySet();
			for (Integer key: keys)
			{
				att=new AttributesImpl();
				// Names are numbered from 0 in ascending address order, e.g. the second address
				// gets the translated "to_serial" text followed by " 1".
				att.addAttribute("","","Name","CDATA",RS232translator.get("to_serial")+" "+inc);
				att.addAttribute("","","Address","CDATA",RS232main.IntToGA(key));
				att.addAttribute("","","Description","CDATA",RS232main.stringpanel.rectable.get_remark(ga_Map.get(key)));
				// Starting and ending with nothing between emits an empty GroupAddress element
				// that carries only its attributes.
				hd.startElement("","","GroupAddress",att);
				hd.endElement("","","GroupAddress");
				inc++;
			}
		}
		catch (SAXException ex)
		{
			ex.printStackTrace(System.out);
		}
	}
	
	private void make_out_dir()
	{
		int cnt;
		final SortedMap<Integer, Integer> ga_Map=new TreeMap<Integer, Integer>();
		for (cnt=0;cnt<RS232main.stringpanel.sendtable.getsize();cnt++)
		{
			ga_Map.put(RS232main.GaToInt(RS232main.stringpanel.sendtable.get_ga(cnt)),cnt);
		}
		try
		{
			int inc=0;
			AttributesImpl att;
			Set<Integer> keys=ga_Map.keySet();
			for (Integer key: keys)
			{
				att=new AttributesImpl();
				// Numbering restarts at 0 for send entries, so a receive and a send entry can
				// share a number but differ in their prefix text.
				att.addAttribute("","","Name","CDATA",RS232translator.get("from_serial")+" "+inc);
				att.addAttribute("","","Address","CDATA",RS232main.IntToGA(key));
				att.addAttribute("","","Description","CDATA",RS232main.stringpanel.sendtable.get_remark(ga_Map.get(key)));
				hd.startElement("","","GroupAddress",att);
				hd.endElement("","","GroupAddress");
				inc++;
			}
		}
		catch (SAXException ex)
		{
			ex.printStackTrace(System.out);
		}
	}
}
