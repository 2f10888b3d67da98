package unnamed;

import java.util.Vector;

/**
 * Small string helpers: emptiness tests, splitting, replacing and filling in the {0}, {1}, ...
 * placeholders of the string table's formats.
 */
public final class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True for null or a string of white space only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String format(String pattern, String arg) {
        return format(pattern, new String[] { arg });
    }

    public static String format(String pattern, String arg0, String arg1) {
        return format(pattern, new String[] { arg0, arg1 });
    }

    /**
     * Replaces each {n} with args[n]; a pattern without placeholders comes back unchanged, and a
     * placeholder without an argument is left as it is.
     */
    public static String format(String pattern, String[] args) {
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int close = c == '{' ? pattern.indexOf('}', i) : -1;
            if (close > i + 1) {
                try {
                    int n = Integer.parseInt(pattern.substring(i + 1, close));
                    if (n >= 0 && n < args.length) {
                        sb.append(args[n] != null ? args[n] : "");
                        i = close + 1;
                        continue;
                    }
                } catch (NumberFormatException e) {
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /** Splits at every separator; "a,,b" gives {"a", "", "b"}. */
    public static String[] split(String s, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int i;
        while ((i = s.indexOf(separator, start)) >= 0) {
            parts.addElement(s.substring(start, i));
            start = i + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Replaces every occurrence of target in buffer with replacement. */
    public static void replaceAll(String target, String replacement, StringBuffer buffer) {
        if (target.length() == 0) {
            return;
        }
        String s = buffer.toString();
        StringBuffer out = new StringBuffer();
        int start = 0;
        int i;
        while ((i = s.indexOf(target, start)) >= 0) {
            out.append(s.substring(start, i)).append(replacement);
            start = i + target.length();
        }
        out.append(s.substring(start));
        buffer.setLength(0);
        buffer.append(out.toString());
    }

    /** Trims the text and turns every run of white space into one space. */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        boolean space = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= ' ') {
                space = sb.length() > 0;
            } else {
                if (space) {
                    sb.append(' ');
                    space = false;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static final String[] ENTITIES = {"&amp;", "&", "&lt;", "<", "&gt;", ">",
        "&quot;", "\"", "&#39;", "'", "&apos;", "'", "&nbsp;", " "};

    /**
     * Plain text of a server text that may carry HTML: with markup, tags are dropped (a line
     * break tag gives a line break when breaks is set, else a space); with entities, the common
     * character entities are replaced by their characters.
     */
    public static String toPlainText(String s, boolean markup, boolean entities, boolean breaks) {
        StringBuffer sb = new StringBuffer(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int close = c == '<' && markup ? s.indexOf('>', i) : -1;
            if (close > i) {
                String tag = s.substring(i + 1, close).trim().toLowerCase();
                if (tag.startsWith("br") || tag.startsWith("/p") || tag.startsWith("/div")) {
                    sb.append(breaks ? '\n' : ' ');
                }
                i = close + 1;
                continue;
            }
            if (c == '&' && entities) {
                int k = 0;
                while (k < ENTITIES.length && !s.startsWith(ENTITIES[k], i)) {
                    k += 2;
                }
                if (k < ENTITIES.length) {
                    sb.append(ENTITIES[k + 1]);
                    i += ENTITIES[k].length();
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
