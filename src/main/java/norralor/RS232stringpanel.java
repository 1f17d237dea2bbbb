/*
 * A scroll pane that stacks a receive table above a send table in a vertical split, and moves
 * their rows and the serial settings to and from files. readxmltable clears both tables and runs a
 * SAX parse whose handler fills the tables and pushes the "system" attributes straight into
 * RS232main's settings. writedata emits the same element set (system, recstr, sendstr, remark) to
 * a caller-supplied TransformerHandler, so its output can be loaded again by readxmltable.
 * writedata writes no document start or root element itself. importFile appends rows from
 * tab-separated text without clearing the tables first.
 */
package norralor;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public class RS232stringpanel extends JScrollPane {

    static final long serialVersionUID = 222343L;

    /**
     * Public so other code can reach the rows; the XML handler, writedata and importFile all fill
     * or read these two tables.
     */
    public RS232receiveTable rectable;
    public RS232sendTable sendtable;

    public RS232stringpanel() {
        // The split pane holds both tables and becomes this scroll pane's view at the end of the
        // constructor.
        JSplitPane spane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	

        rectable = new RS232receiveTable();
	
	
        JScrollPane scrollPane = new JScrollPane(rectable);
        scrollPane.setPreferredSize(new Dimension(50, 180));
        // The "top" and "bottom" constraints put the receive table above the send table in the
        // vertical split.
        spane.add(scrollPane, "top");
	
        sendtable = new RS232sendTable();
	
        scrollPane = new JScrollPane(sendtable);
        scrollPane.setPreferredSize(new Dimension(50, 180));
        spane.add(scrollPane, "bottom");
        setViewportView(spane);
    }


    public void readxmltable(String fileName) {
        try {
            // Clearing first makes a load replace the current rows rather than merge with them;
            // importFile, by contrast, appends.
            sendtable.clear();
            rectable.clear();

            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which the handler switches on;
            // without it localName may arrive empty and no element would match.
            spf.setNamespaceAware(true);
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = spf.newSAXParser();
            XMLReader xmlReader = saxParser.getXMLReader();
            // The handler is an inner class, so its callbacks add rows straight into this panel's
            // two tables.
            xmlReader.setContentHandler(new MyContentHandler());

            FileInputStream instream = new FileInputStream(fileName);
            InputSource is = new InputSource(instream);       
            // parse drives the handler's startElement, characters and endElement callbacks in
            // document order and returns once the whole file is read.
            xmlReader.parse(is);

            // The tables were changed during the parse, so they are revalidated and repainted to
            // show the new rows.
            sendtable.revalidate();
            rectable.revalidate();
            sendtable.repaint();
            rectable.repaint();

            instream.close();
        } catch (IOException | SAXException | ParserConfigurationException e) {
            // Any of these errors is printed and the method returns; rows and settings applied
            // before the failure stay in place.
            e.printStackTrace(System.out);
        }

   }
	
	
    /**
     * Builds one row at a time: startElement resets the fields and reads the attributes,
     * characters gathers the text, and endElement checks the fields and adds the row. Example:
     * <sendstr ga="1/2/3" val="5" type="1">on<remark>x</remark></sendstr> ends in
     * sendtable.add("1/2/3", "5", "on", 1, "x").
     */
    class MyContentHandler extends XMLFilterImpl {
        String recstring = "";
        String sendstring = "";
        String remarkstr = "";
        String ga = "";
        String val = "";
        /**
         * -1 means no type attribute was seen, and a sendstr row without one is dropped. recstr
         * rows never set it.
         */
        int type = -1;
        /**
         * Local name of the most recently started element. It is not cleared at an element's end,
         * so text after a closing remark is still added to remarkstr, and endElement trims away
         * any whitespace.
         */
        String token = "";

        public void characters(char[] ch, int start, int length) {
            String gotString;
            gotString = new String(ch, start, length);
            // the parser may hand on one text in several pieces: they are joined here and trimmed at the element's end
            if (token.equals("recstr")) {
                recstring += gotString;
            } else if (token.equals("sendstr")) {
                sendstring += gotString;
            }
            // Remark text is gathered separately from the recstr/sendstr branch, because remark is
            // nested inside either of them.
            if (token.equals("remark")) {
                remarkstr += gotString;
            }
        }

        public void  startElement(String namespaceURI,
                                  String localName,
                                  String qName,
                                  Attributes attributes) {
            token = localName;
            switch (localName) {
                case "recstr":
                    // Resetting here keeps attributes and text from the previous row from leaking
                    // into this one. A nested remark matches no case, so it leaves the fields
                    // alone.
                    type = -1;
                    ga = "";
                    val = "";
                    recstring = "";
                    remarkstr = "";
                    // Attributes are matched by local name, and any others are ignored.
                    int attrsLength = attributes.getLength();
                    for (int i = 0; i < attrsLength; i++) {
                        if (attributes.getLocalName(i).equals("ga")) {
                            ga = attributes.getValue(i);
                        } else if (attributes.getLocalName(i).equals("val")) {
                            val = attributes.getValue(i);
                        }
                    }
                    break;
                case "sendstr":
                    type = -1;
                    ga = "";
                    val = "";
                    sendstring = "";
                    remarkstr = "";
                    attrsLength = attributes.getLength();
                    for (int i = 0; i < attrsLength; i++) {
                        switch (attributes.getLocalName(i)) {
			    case "ga":
				ga = attributes.getValue(i);
				break;
			    case "val":
				val = attributes.getValue(i);
				break;
			    case "type":
				// A non-numeric type throws NumberFormatException, which readxmltable's catch does
				// not include, so it leaves readxmltable.
				type = Integer.parseInt(attributes.getValue(i));
				break;
			}
                    }
                    break;
                // These settings are applied the moment the element is read, one setter call per
                // attribute in file order.
                case "system":
                    attrsLength = attributes.getLength();
                    for (int i = 0; i < attrsLength; i++) {
                        switch (attributes.getLocalName(i)) {
			    case "baud":
				RS232main.setbaud(attributes.getValue(i));
				break;
			    case "port":
				RS232main.setport(attributes.getValue(i));
				break;
			    case "serset":
				RS232main.setSettings(attributes.getValue(i));
				break;
			    case "delim":
				// delim, linelen, timeout and ga_stages must be integers, or parseInt throws, as
				// with type above.
				RS232main.settingsdialog.linetab.set_selection(Integer.parseInt(attributes.getValue(i)));
				break;
			    case "ignore_sm":
				// Only the exact text "true" sets the flag; any other value clears it.
				RS232main.settingsdialog.linetab.set_ign(attributes.getValue(i).equals("true"));
				break;
			    case "linelen":
				RS232main.settingsdialog.linetab.set_linelen(Integer.parseInt(attributes.getValue(i)));
				break;
			    case "timeout":
				RS232main.settingsdialog.linetab.set_timeout(Integer.parseInt(attributes.getValue(i)));
				break;
			    case "ga_stages":
				RS232main.ga_stage = Integer.parseInt(attributes.getValue(i));
				break;
			}
                    }
                    break;
            }
        }

        public void endElement(String namespaceURI,
                               String localName,
                               String qName) {
            // Runs at every element's end, so whitespace and line breaks around the text are gone
            // before the emptiness checks below.
            recstring = recstring.trim(); sendstring = sendstring.trim(); remarkstr = remarkstr.trim();
            // A receive row needs ga, val and text, and the remark is optional. val is turned into
            // an int here, so it must be numeric.
            if (localName.equals("recstr")) {
                if (ga.equals(""))
                    return;
                if (val.equals(""))
                    return;

                if (recstring.equals(""))
                    return;

                rectable.add(ga, Integer.parseInt(val), recstring, remarkstr);
            } else if (localName.equals("sendstr")) {
                // A send row also needs a type, and its val stays a string.
                if (type == -1)
                    return;

                if (ga.equals(""))
                    return;

                if (val.equals(""))
                    return;

                if (sendstring.equals(""))
                    return;
                sendtable.add(ga, val, sendstring, type, remarkstr);
            }
        }
    }

    public void writedata(TransformerHandler hd) {
        try {
            // A single AttributesImpl is reused for every element and cleared before each one.
            AttributesImpl atts = new AttributesImpl();

            // Only the qualified name is given, with empty namespace URI and local name, so the
            // elements are written without a namespace.
            atts.addAttribute("","","baud","CDATA", RS232main.getbaud());
            atts.addAttribute("","","port","CDATA", RS232main.getport());
            atts.addAttribute("","","serset","CDATA", RS232main.getSettings());
            atts.addAttribute("","","delim","CDATA", "" + RS232main.settingsdialog.linetab.get_selection());
            // Written as "true"/"false" to match the reader, which sets the flag only for "true".
            atts.addAttribute("","","ignore_sm","CDATA", (RS232main.settingsdialog.linetab.get_ign() ? "true" : "false"));
            atts.addAttribute("","","linelen","CDATA", "" + RS232main.settingsdialog.linetab.get_linelen());
            atts.addAttribute("","","timeout","CDATA", "" + RS232main.settingsdialog.linetab.get_timeout());
            atts.addAttribute("","","ga_stages","CDATA", "" + RS232main.ga_stage);

            // system is written as an empty element ahead of all rows, so on load the settings are
            // applied before any row is added.
            hd.startElement("","","system",atts);
            hd.endElement("","","system");

            for (int cnt = 0; cnt < rectable.getsize(); cnt++) {
                String s = rectable.get_string(cnt);
                // Rows with empty text are skipped, as the reader would drop them anyway.
                if (!s.equals("")) {
                    atts.clear();
                    atts.addAttribute("","","ga","CDATA", rectable.get_ga(cnt));
                    atts.addAttribute("","","val","CDATA", "" + rectable.get_val(cnt));
                    hd.startElement("","","recstr",atts);
                    // The row text comes before the nested remark, giving mixed content that the
                    // handler separates by its token field.
                    hd.characters(s.toCharArray(), 0, s.length());
                    s = rectable.get_remark(cnt);
                    // The remark element is written only when the remark is non-empty, which
                    // matches the reader's treatment of remarks as optional.
                    if (!s.equals("")) {
                        atts.clear();
                        // Cleared so that remark carries no attributes.
                        hd.startElement("","","remark",atts);
                        hd.characters(s.toCharArray(), 0, s.length());
                        hd.endElement("","","remark");
                    }
                    hd.endElement("","","recstr");

                }
            }

            for (int cnt = 0; cnt < sendtable.getsize(); cnt++) {
                String s = sendtable.get_string(cnt);
                if (!s.equals("")) {
                    atts.clear();
                    atts.addAttribute("","","ga","CDATA", sendtable.get_ga(cnt));
                    atts.addAttribute("","","val","CDATA", sendtable.get_val(cnt));
                    // Send rows carry type as an int, while val is written as the stored string.
                    atts.addAttribute("","","type","CDATA", "" + sendtable.get_type(cnt));
                    hd.startElement("","","sendstr",atts);
                    hd.characters(s.toCharArray(), 0, s.length());
                    s = sendtable.get_remark(cnt);
                    if (!s.equals("")) {
                        atts.clear();
                        hd.startElement("","","remark",atts);
                        hd.characters(s.toCharArray(), 0, s.length());
                        hd.endElement("","","remark");
                    }
                    hd.endElement("","","sendstr");
                }
            }

        } catch (SAXException e) {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Expects lines of the form direction, ga[,type], val, remark and text, separated by tabs;
     * fields after the fifth are ignored. Example: "out\t1/2/3,1\t5\tlamp\ton" leads to
     * sendtable.add("1/2/3", "5", "on", 1, "lamp").
     */
    public void importFile(String fileName) {
        // A null or empty name is rejected before any file is opened.
        if ((fileName == null) || ("".equals(fileName)))
            throw new IllegalArgumentException();
        try {
            try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
                // An empty file makes ready() false; that becomes an IOException, which the outer
                // catch prints.
                if (!in.ready()) {
                    throw new IOException();
                }
                String in_line;
                while ((in_line = in.readLine()) != null) {
                    String[] intok = in_line.split("\t");
                    if (intok.length <= 4) continue; // not a row: blank or too few fields
                    String[] ga_type = intok[1].trim().split(","); //ga,type
                    String ga = ga_type[0].trim();
                    // Without ",type" the type defaults to 0. A non-numeric type or val throws
                    // NumberFormatException, which the IOException catch does not cover.
                    int type = ga_type.length < 2 ? 0 : Integer.parseInt(ga_type[1]);
                    // Lines whose first field is neither "in" nor "out" are skipped.
                    if (intok[0].equals("in")) {
                        // The field order differs from the table's: field 4 is the text and field
                        // 3 is the remark.
                        rectable.add(ga, Integer.parseInt(intok[2]), intok[4], intok[3]);
                    } else if (intok[0].equals("out")) {
                        sendtable.add(ga, intok[2], intok[4], type, intok[3]);
                    }
                }
            }
            sendtable.revalidate();
            rectable.revalidate();
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
