/*
 * Loads key=value lines from a CP1250-encoded file into a static map, and get looks words up in
 * it. Each new instance replaces the map for all callers, and get needs an instance to have been
 * made first, since only the constructor creates the map.
 */
package norralor;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class RS232translator {
    //text hash table
    private static HashMap<String, String> hashtable;

    public RS232translator(String defsfile) {
        hashtable = new HashMap<>();
        try (FileInputStream fis = new FileInputStream(defsfile);
	     BufferedReader br = new BufferedReader(new InputStreamReader(fis, "CP1250"));) {
            String record;

            while ((record = br.readLine()) != null) {
                // Only lines that split into exactly two parts are kept. "a=b=c" gives three parts
                // and "a=" gives one, so both are skipped.
                String[] recsplit = record.split("=");
                if (recsplit.length == 2)
                    hashtable.put(recsplit[0], recsplit[1]);
            }
        } catch (IOException e) {
            System.out.println("Language file error in : " + defsfile);
            e.printStackTrace(System.out);
        }

    }

    public static String get(String word) {
        if (hashtable.containsKey(word))
            return hashtable.get(word);
        else {
            // A word with no entry is printed to stdout and returned unchanged.
            System.out.println(word);
            return word;
        }
    }
}
