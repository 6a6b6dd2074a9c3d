/*
 * Static helpers over strings, arrays and collections, used for example by JsonVisitor's path
 * splitting and ConnectionInternals' boolean properties. Most of them treat a null string as
 * absent and return false, null or a default instead of throwing.
 */
package VelvaRo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Pattern;

// Null-safe string helpers for the generator.
class StringUtil {
    static boolean isNullOrEmpty(final String s) {
        return s == null || s.length() == 0;
    }

    static String defaultIfEmpty(final String s, final String defaultValue) {
        return isNullOrEmpty(s) ? defaultValue : s;
    }

    static boolean equalsIgnoreCase(final String a, final String b) {
        // Two nulls count as equal; null against any string does not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    // Anything but true or false gives the default.
    static boolean parseBoolean(final String s, final boolean defaultValue) {
        // Calling the comparison on the literal accepts a null s, and case is ignored, so "TRUE"
        // and "False" are read too.
        if ("true".equalsIgnoreCase(s)) {
            return true;
        }
        if ("false".equalsIgnoreCase(s)) {
            return false;
        }
        return defaultValue;
    }

    static boolean contains(final String s, final String part, final boolean ignoreCase) {
        if (s == null || part == null) {
            return false;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the default locale is, for example
        // with the Turkish dotted I.
        return ignoreCase ? lowerCase(s).contains(lowerCase(part)) : s.contains(part);
    }

    static boolean arrayContains(final String[] values, final String value, final boolean ignoreCase) {
        if (values == null) {
            return false;
        }
        for (final String v : values) {
            if (ignoreCase ? equalsIgnoreCase(v, value) : Objects.equals(v, value)) {
                return true;
            }
        }
        return false;
    }

    // The separator is taken literally; null or "" gives one empty piece.
    static String[] split(final String s, final String separator) {
        // The -1 limit keeps trailing empty pieces: "/json/a/" gives "", "json", "a", "", and
        // JsonVisitor counts on that last piece when a path ends in "/".
        return isNullOrEmpty(s) ? new String[] { "" } : s.split(Pattern.quote(separator), -1);
    }

    static String replace(final String s, final String target, final String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }

    static String lowerCase(final String s) {
        return s == null ? null : s.toLowerCase(Locale.ROOT);
    }

    // Replaces {0}, {1} ... literally; nothing else in the pattern is special.
    static String format(final String pattern, final String[] args) {
        String result = pattern;
        for (int i = 0; i < args.length; ++i) {
            // Replacements are plain text, so an argument that contains {1} is itself replaced on
            // the next pass.
            result = replace(result, "{" + i + "}", args[i] == null ? "" : args[i]);
        }
        return result;
    }

    // Letters, digits and underscores stay; every other character becomes "_".
    static String toSimpleName(final String s) {
        if (s == null) {
            return null;
        }
        final StringBuilder name = new StringBuilder();
        for (final char c : s.toCharArray()) {
            // Character.isLetterOrDigit accepts any Unicode letter, so "é" stays, while "a-b c"
            // becomes "a_b_c".
            name.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
        }
        return name.toString();
    }

    static String[] toStringArray(final Collection<?> values) {
        final String[] result = new String[values.size()];
        int i = 0;
        for (final Object v : values) {
            // Null elements stay null instead of becoming the text "null".
            result[i++] = v == null ? null : v.toString();
        }
        return result;
    }

    static Collection<String> toCollection(final List<String> values) {
        return new ArrayList<String>(values);
    }

    static Collection<Object> keysOf(final Hashtable<?, ?> table) {
        return new ArrayList<Object>(table.keySet());
    }
}
