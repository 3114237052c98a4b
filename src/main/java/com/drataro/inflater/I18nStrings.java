/*
 * Replaces marked tokens in text with values from a string map, which is filled from JSON or by
 * direct adds. processString scans the input once and splits tokens at a fixed delimiter set. A
 * token that starts with an "@s" marker is looked up, then optionally capitalized or uppercased.
 * format runs this substitution first and then applies String.format to the result.
 */
package com.drataro.inflater;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.StringBuilder;

import java.util.HashMap;
import java.util.Locale;

public class I18nStrings {
    /**
     * Characters that end a token. Letters, digits, '@' and '_' are not in the set, so keys may
     * contain underscores.
     */
    private static final ObjectSet<Character> DELIMS;
    private HashMap<String, String> map;
    /**
     * Output buffer, reused across calls; it is also the lock that serializes processString.
     */
    private final StringBuilder res;
    /**
     * Holds the token currently being read. It is shared across calls, so it is touched only under
     * the res lock.
     */
    private final StringBuilder sb;

    public I18nStrings() {
        this.map = new HashMap<>();
        this.res = new StringBuilder();
        this.sb = new StringBuilder();
    }

    // Tokens prefixed with "@s:" are replaced from the map, "@sc:" also capitalizes, "@su:" also uppercases.
    public String processString(String input) {
        synchronized (this.res) {
            this.res.setLength(0);
            this.res.ensureCapacity(input.length());
            char[] chars = input.toCharArray();
            boolean add_replaced = false;
            boolean capitalize = false;
            boolean uppercase = false;
            for (int i = 0, n = chars.length; i < n; ++i) {
                char c = chars[i];
                // This check runs before the delimiter test, so the ':' of a marker is consumed
                // rather than ending a token. A marker is recognized only at the start of a token,
                // because sb must hold exactly "@s"; in "a@s:x" it does not trigger.
                if (this.sb.length == 2 && this.sb.charAt(0) == '@' && this.sb.charAt(1) == 's') {
                    if (':' == c) {
                        add_replaced = true;
                        this.sb.setLength(0);
                        continue;
                    } else if ('c' == c && chars.length - 1 > i && ':' == chars[i + 1]) {
                        capitalize = true;
                        add_replaced = true;
                        ++i;
                        this.sb.setLength(0);
                        continue;
                    } else if ('u' == c && chars.length - 1 > i && ':' == chars[i + 1]) {
                        uppercase = true;
                        add_replaced = true;
                        ++i;
                        this.sb.setLength(0);
                        continue;
                    } else {
                        add_replaced = false;
                        if (!I18nStrings.DELIMS.contains(c)) {
                            this.sb.append(c);
                            continue;
                        }
                        this.res.append(this.sb.toString());
                        this.res.append(c);
                        this.sb.setLength(0);
                        continue;
                    }
                } else if (I18nStrings.DELIMS.contains(c)) {
                    if (this.sb.length() > 0) {
                        String token = this.sb.toString();
                        if (add_replaced) {
                            // A key missing from the map leaves the bare key in the output, so
                            // "@s:nokey" becomes "nokey". Capitalize is applied before uppercase,
                            // and each flag is cleared once used.
                            if (this.map.containsKey(token)) {
                                token = this.map.get(token);
                            }
                            if (capitalize) {
                                token = this.capitalize(token);
                                capitalize = false;
                            }
                            if (uppercase) {
                                token = token.toUpperCase(Locale.getDefault());
                                uppercase = false;
                            }
                            add_replaced = false;
                        }
                        this.res.append(token);
                        this.sb.setLength(0);
                    }
                    this.res.append(c);
                    continue;
                }
                this.sb.append(c);
            }
            // Flushes a token that runs to the end of the input, applying the same substitution.
            // For example, "@su:ok" with ok mapped to "fine" gives "FINE".
            if (this.sb.length() > 0) {
                String token = this.sb.toString();
                if (add_replaced) {
                    if (this.map.containsKey(token)) {
                        token = this.map.get(token);
                    }
                    if (capitalize) {
                        token = this.capitalize(token);
                    }
                    if (uppercase) {
                        token = token.toUpperCase(Locale.getDefault());
                    }
                }
                this.res.append(token);
                this.sb.setLength(0);
            }
            return this.res.toString();
        }
    }

    public void add(String key, String value) {
        this.map.put(key, value);
    }

    public void loadStrings(String filepath, String valueIdentifier) {
        FileHandle fileHandle = Gdx.files.internal(filepath);
        JsonReader reader = new JsonReader();
        // Each top-level entry's name is the key, and its child field named valueIdentifier is the
        // value. For example, {"hi": {"en": "Hello"}} with "en" maps hi to Hello.
        for (JsonValue entry = reader.parse(fileHandle).child; entry != null; entry = entry.next) {
            this.add(entry.name, entry.getString(valueIdentifier));
        }
    }

    public String format(String input, Object... args) {
        // Substitution happens first, so any '%' in a looked-up value is parsed as a format
        // specifier.
        return String.format(this.processString(input), args);
    }

    private String capitalize(String token) {
        return (token.length() >= 1) ? (token.substring(0, 1).toUpperCase() + token.substring(1)) : token;
    }

    static {
        DELIMS = new ObjectSet<>();
        I18nStrings.DELIMS.add(' ');
        I18nStrings.DELIMS.add('!');
        I18nStrings.DELIMS.add('.');
        I18nStrings.DELIMS.add(',');
        I18nStrings.DELIMS.add('#');
        I18nStrings.DELIMS.add('$');
        I18nStrings.DELIMS.add('%');
        I18nStrings.DELIMS.add('^');
        I18nStrings.DELIMS.add('&');
        I18nStrings.DELIMS.add('*');
        I18nStrings.DELIMS.add('(');
        I18nStrings.DELIMS.add(')');
        I18nStrings.DELIMS.add('-');
        I18nStrings.DELIMS.add('\'');
        I18nStrings.DELIMS.add('|');
        I18nStrings.DELIMS.add('?');
        I18nStrings.DELIMS.add('>');
        I18nStrings.DELIMS.add('<');
        I18nStrings.DELIMS.add(';');
        I18nStrings.DELIMS.add(':');
    }
}
