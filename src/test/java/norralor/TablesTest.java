/*
 * Drives the receive and send tables of the string panel the way a user does: it selects rows,
 * opens cell editors and clicks popup commands, all on the event thread, and then reads back the
 * stored values. Each test starts from cleared tables with ga_stage set to 1. The cases check how
 * group address parts are clamped and how send values are clamped to the range of the chosen type.
 */
package norralor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TablesTest {
    RS232receiveTable rec;
    RS232sendTable send;

    @BeforeEach
    void emptyTables() throws Exception {
        Gui.start();
        rec = RS232main.stringpanel.rectable;
        send = RS232main.stringpanel.sendtable;
        RS232main.ga_stage = 1;
        // After clearing, each table holds one empty row, which the tests edit as row 0; insert
        // then brings the count to 2.
        Gui.edt(() -> { rec.clear(); send.clear(); rec.revalidate(); send.revalidate(); });
    }

    /** types text into a cell as a user does: the row is selected, the cell's editor opened, the edit ended */
    static void type(JTable table, int row, int col, String text) {
        Gui.edt(() -> {
            table.setRowSelectionInterval(row, row);
            table.editCellAt(row, col);
            ((JTextField) table.getEditorComponent()).setText(text);
            table.getCellEditor().stopCellEditing();
        });
    }

    /**
     * Works like type, but sets the item of a combo-box editor; the edit is stopped only if the
     * table is still editing.
     */
    static void pick(JTable table, int row, int col, String item) {
        Gui.edt(() -> {
            table.setRowSelectionInterval(row, row);
            table.editCellAt(row, col);
            ((JComboBox) table.getEditorComponent()).setSelectedItem(item);
            if (table.isEditing()) table.getCellEditor().stopCellEditing();
        });
    }

    /**
     * Selects the row first, then clicks the button Gui.button returns for the table and a command
     * such as insert or remove.
     */
    static void popup(JTable table, int row, String command) {
        Gui.edt(() -> {
            table.setRowSelectionInterval(row, row);
            Gui.button(table, command).doClick();
        });
    }

    @Test
    void receiveTableEditing() {
        // The middle part 300 is above 255 and is clamped, so the address becomes 1/2/255.
        type(rec, 0, 1, "1/2/300");
        assertEquals("1/2/255", rec.get_ga(0));
        pick(rec, 0, 2, "any");
        // Picking "any" stores index 2, while the cell still shows the text.
        assertEquals(2, rec.get_val(0));
        assertEquals("any", rec.getValueAt(0, 2));
        type(rec, 0, 4, "ON #CR");
        type(rec, 0, 3, "Lamp");

        popup(rec, 0, "insert");
        assertEquals(2, rec.getRowCount());
        assertEquals("", rec.get_ga(1));
        // A single number is split into three parts: 3000 = 1*2048 + 3*256 + 184, giving 1/3/184.
        type(rec, 1, 1, "3000");
        assertEquals("1/3/184", rec.get_ga(1));
        // Removing row 0 moves the inserted row up to index 0.
        popup(rec, 0, "remove");
        assertEquals(1, rec.getsize());
        assertEquals("1/3/184", rec.get_ga(0));
    }

    @Test
    void sendTableEditingClampsTheValueToTheType() {
        type(send, 0, 1, "LEVEL #CR");
        type(send, 0, 2, "2/0/5");
        assertEquals("2/0/5", send.get_ga(0));
        // With the row's default type, 7 is clamped to 1.
        type(send, 0, 4, "7");
        assertEquals("1", send.get_val(0));
        pick(send, 0, 3, "1-byte");
        assertEquals(2, send.get_type(0));
        // The 1-byte type takes -128 to 255; text that is not a number leaves the value empty.
        type(send, 0, 4, "300");
        assertEquals("255", send.get_val(0));
        type(send, 0, 4, "-300");
        assertEquals("-128", send.get_val(0));
        type(send, 0, 4, "x");
        assertEquals("", send.get_val(0));

        popup(send, 0, "insert");
        pick(send, 1, 3, "2-byte");
        type(send, 1, 4, "70000");
        assertEquals("65535", send.get_val(1));
        pick(send, 1, 3, "4-bit");
        type(send, 1, 4, "20");
        assertEquals("15", send.get_val(1));
        pick(send, 1, 3, "3-byte");
        type(send, 1, 4, "-5");
        assertEquals("0", send.get_val(1));
        pick(send, 1, 3, "4-byte");
        type(send, 1, 4, "100000");
        assertEquals("100000", send.get_val(1));
        pick(send, 1, 3, "14-Byte");
        type(send, 1, 4, "Hello #SP world!");
        assertEquals("Hello #SP wor", send.get_val(1));
        // The remaining row keeps its last picked type, 14-Byte, which is stored as 6.
        popup(send, 0, "remove");
        assertEquals(1, send.getsize());
        assertEquals(6, send.get_type(0));
    }
}
