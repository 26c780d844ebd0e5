/*
 * Parses a bundled text resource into a jagged string table. Bytes collect into a cell until the
 * delimiter or a newline; each cell is decoded as UTF-8, and a newline closes the row. End of
 * stream closes the last row and returns all rows in reading order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ResourceTable {

    /**
     * A read error returns -1, so parsing ends as if the stream had finished.
     */
    private static int readByte(InputStream inputStream) {

        int b = -1;
        try {
            b = inputStream.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    public static String[][] readTable(String resourcePath, char delimiter, char lineSeparator) {

        // Looks the path up through Object's class first and falls back to this class.
        InputStream inputStream = new Object().getClass().getResourceAsStream(resourcePath);
        if (inputStream == null) {
            inputStream = ResourceTable.class.getResourceAsStream(resourcePath);
        }
        ByteArrayOutputStream cellBuffer = new ByteArrayOutputStream();
        int b;
        Vector rows = new Vector();
        Vector cells = new Vector();
        do {
            b = readByte(inputStream);

            if ((b != delimiter) && (b != 10) && (b != -1)) {
                // Carriage returns are dropped, so CRLF lines parse like LF lines.
                if ((b != 13) && (b != 10)) {
                    cellBuffer.write(b);
                }
            } else {
                String cellValue;
                // Empty cells are skipped: with ';' as delimiter, a;;b gives {a, b}, and a blank
                // line gives an empty row.
                if (cellBuffer.size() > 0) {
                    try {
                        // Buffering the whole cell keeps multi-byte UTF-8 characters intact; a
                        // decode failure drops only that cell.
                        cellValue = new String(cellBuffer.toByteArray(), "UTF-8");
                        cells.addElement(cellValue);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
                cellBuffer.reset();
                if (b != delimiter) {
                    String[] rowCells = new String[cells.size()];
                    for (int i = 0; i < cells.size(); i++) {
                        rowCells[i] = (String) cells.elementAt(i);
                    }
                    rows.addElement(rowCells);
                    cells.removeAllElements();
                    // A trailing newline before end of stream produces an extra, empty last row.
                    if (b == -1) {
                        String[][] table = new String[rows.size()][];
                        for (int j = 0; j < rows.size(); j++) {
                            String[] row = (String[]) rows.elementAt(j);
                            table[j] = row;
                        }
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return table;
                    }
                }
            }
        } while (true);
    }
}
