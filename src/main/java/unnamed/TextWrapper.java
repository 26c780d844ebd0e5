/*
 * Wraps text to a pixel width. It splits on newlines, then splits each line after its spaces and
 * greedily joins neighbouring pieces while their summed widths fit. A single word wider than the
 * limit stays on its own over-wide line. Empty pieces become one space, so consecutive newlines
 * give a blank line, while empty input gives no lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

    public static String[] wrap(String input, Font font, int width) {
        // Split by \n
        String[] lines = splitLines(input, font, width, '\n', false, false);


        // Split by space
        String[][] split = new String[lines.length][];
        int total = 0;

        for (int i = 0; i < lines.length; i++) {
            split[i] = splitLines(lines[i], font, width, ' ', true, true);
            total += split[i].length;
        }

        // Concatenate lines
        int index = 0;
        String[] result = new String[total];

        for (int i = 0; i < split.length; i++) {
            for (int j = 0; j < split[i].length; j++) {
                result[index++] = split[i][j];
            }
        }

        return result;
    }

    /**
     * Cuts s at each c; preserveCharacter keeps the separator at the end of its piece.
     * mergeShortLines then joins pieces while their stored widths sum to at most maxWidth.
     */
    private static String[] splitLines(
            String s,
            Font font,
            int maxWidth,
            char c,
            boolean mergeShortLines,
            boolean preserveCharacter) {
        Vector Lines = new Vector();
        Vector Widths = new Vector();
        int start = 0;
        int len = s.length();

        while (start < len) {
            int end = s.indexOf(c, start);
            // A trailing separator adds no empty piece, because the loop ends once start reaches
            // len.
            if (end == -1) end = len;
            int pos = end + ((preserveCharacter && end < len) ? 1 : 0);
            String tmp = s.substring(start, pos);

            if (tmp.length() == 0) tmp += " ";

            Lines.addElement(tmp);
            Widths.addElement(new Integer(font.stringWidth(tmp)));
            start = end + 1;
        }

        if (mergeShortLines) {
            // a merged piece stays at i so it can absorb the following one as well
            for (int i = 0; i < (Lines.size() - 1);) {
                int w = ((Integer) Widths.elementAt(i)).intValue();
                int w2 = ((Integer) Widths.elementAt(i + 1)).intValue();

                if ((w + w2) <= maxWidth) {
                    Widths.setElementAt(new Integer(w + w2), i);
                    Widths.removeElementAt(i + 1);

                    String first = (String) Lines.elementAt(i);
                    String second = (String) Lines.elementAt(i + 1);

                    Lines.setElementAt(first + second, i);
                    Lines.removeElementAt(i + 1);
                } else {
                    i++;
                }
            }
        }

        String[] res = new String[Lines.size()];

        for (int i = res.length - 1; i >= 0; i--) {
            res[i] = (String) Lines.elementAt(i);
        }

        return res;
    }
}
