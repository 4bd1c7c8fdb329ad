/*
 * Stateless string utilities: emptiness tests, literal splitting and joining, HTML entity escaping
 * of non-ASCII text, readable titles from file names, accent-free search terms, a web-URL test and
 * number formatting. The emptiness tests, split and isAllowedWebUrl accept null input; the other
 * methods dereference their argument.
 */
package com.elbedor.android.lib.common.helpers;

import java.net.URLDecoder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class StringHelper {

    /**
     * Maps each item to the text that implode joins.
     */
    public interface ToStringFunction<T> {
        String toString(T item);
    }

    private StringHelper() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * A mutable list of the parts, or null for null or empty input.
     */
    public static List<String> split(String s, String separator) {
        if (isEmpty(s)) {
            return null;
        }
        // Pattern.quote makes the separator literal, so "." or "|" split on that character instead
        // of acting as a regex. String.split drops trailing empty parts, so "a,b,," gives [a, b].
        // The ArrayList copy makes the list resizable.
        return new ArrayList<>(Arrays.asList(s.split(java.util.regex.Pattern.quote(separator))));
    }

    public static String implode(Collection<String> parts, String separator) {
        return implode(parts, new ToStringFunction<String>() {
            @Override
            public String toString(String item) {
                return item;
            }
        }, separator);
    }

    public static <T> String implode(Collection<T> items, ToStringFunction<T> f, String separator) {
        StringBuilder sb = new StringBuilder();
        for (T item : items) {
            // A separator goes before an item only when the builder already holds text. If the
            // first item maps to "", the next one gets no separator, so ["", "a"] with "," gives
            // "a".
            if (sb.length() > 0) sb.append(separator);
            sb.append(f.toString(item));
        }
        return sb.toString();
    }

    /**
     * Writes every non-ASCII character of a stored article as a numeric HTML entity, so the page
     * shows the same whatever encoding the viewer assumes.
     */
    public static StringBuffer convertHtmlSource(String html) {
        StringBuffer out = new StringBuffer(html.length());
        for (int i = 0; i < html.length(); ) {
            // codePointAt together with charCount treats a surrogate pair as one character, so it
            // yields one entity, not two. For example "é" (233) becomes "&#233;", while ASCII is
            // copied unchanged.
            int cp = html.codePointAt(i);
            if (cp < 128) out.append((char) cp);
            else out.append("&#").append(cp).append(';');
            i += Character.charCount(cp);
        }
        return out;
    }

    /**
     * "Some_Title.html" gives "Some Title".
     */
    public static String getTitleFromFilename(String fileName) {
        String name = fileName;
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name with only a leading dot, such as ".hidden", whole.
        if (dot > 0) name = name.substring(0, dot);
        try {
            // Decodes percent escapes and also turns '+' into a space, so "Caf%C3%A9_Bar.html"
            // gives "Café Bar". A malformed escape throws, and the catch keeps the undecoded name.
            name = URLDecoder.decode(name, "UTF-8");
        } catch (Exception e) {
            // keep the raw name
        }
        return name.replace('_', ' ');
    }

    /**
     * Lower case without accents, as the catalogue's name_normalized columns are built.
     */
    public static String normalizeSearchTerm(String s) {
        // NFD splits an accented letter into its base letter plus a combining mark, and \p{M}
        // removes the marks, so "Café" gives "cafe". Locale.ROOT avoids locale-specific lowering
        // such as the Turkish dotless i.
        return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    public static boolean isAllowedWebUrl(String url) {
        if (isEmpty(url)) return false;
        String u = url.toLowerCase(Locale.ROOT);
        return (u.startsWith("http://") && u.length() > 7) || (u.startsWith("https://") && u.length() > 8);
    }

    public static String formatFileSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit reaches GB. For example 1536
        // gives "1.5 KB" and 500 gives "500 B" with no decimals. Anything beyond GB stays in GB,
        // so 2 TiB gives "2048.0 GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? bytes + " B" : String.format(Locale.getDefault(), "%.1f %s", size, units[unit]);
    }

    public static String formatToOneDecimalPlace(float value) {
        // Uses the default locale, so the decimal separator may be a comma.
        return String.format(Locale.getDefault(), "%.1f", value);
    }
}
