package VelvaRo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Pattern;

// Keys in the order they were added, each with one or more values.
public class PropertyMap {
    private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();

    public void add(final String key, final String value) {
        this.values.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
    }

    // The first value of key, or null.
    public String get(final String key) {
        return this.getElement(key, 0);
    }

    public String getElement(final String key, final int index) {
        final List<String> list = this.values.get(key);
        return list == null || index >= list.size() ? null : list.get(index);
    }

    public int getCount(final String key) {
        final List<String> list = this.values.get(key);
        return list == null ? 0 : list.size();
    }

    // "*" matches any run of characters, dots included; everything else matches literally.
    List<String> findKeys(final String pattern) {
        final StringBuilder regex = new StringBuilder();
        final String[] pieces = pattern.split("\\*", -1);
        for (int i = 0; i < pieces.length; ++i) {
            regex.append(i == 0 ? "" : ".*").append(Pattern.quote(pieces[i]));
        }
        final Pattern compiled = Pattern.compile(regex.toString(), Pattern.DOTALL);
        final List<String> keys = new ArrayList<String>();
        for (final String key : this.values.keySet()) {
            if (compiled.matcher(key).matches()) {
                keys.add(key);
            }
        }
        return keys;
    }
}
