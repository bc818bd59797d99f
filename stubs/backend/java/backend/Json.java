// Stands in for a JSON library in the replacement backend: reads the data files, writes the responses.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    static Object parse(String s) {
        return new Json(s).value();
    }

    private Object value() {
        ws();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            if (empty('}')) return m;
            do {
                ws();
                String k = str();
                ws();
                i++;
                m.put(k, value());
                ws();
            } while (s.charAt(i++) == ',');
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            if (empty(']')) return l;
            do {
                l.add(value());
                ws();
            } while (s.charAt(i++) == ',');
            return l;
        }
        if (c == '"') return str();
        int st = i;
        while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
        String t = s.substring(st, i);
        if (t.equals("null")) return null;
        if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
        // Standard JSON allows an exponent without a point, but here such a number reaches
        // Long.valueOf, which throws NumberFormatException.
        return t.contains(".") ? (Object) Double.valueOf(t) : Long.valueOf(t);
    }

    private boolean empty(char close) {
        i++;
        ws();
        if (s.charAt(i) != close) return false;
        i++;
        return true;
    }

    private String str() {
        StringBuilder b = new StringBuilder();
        i++;
        for (char c; (c = s.charAt(i++)) != '"'; b.append(c)) {
            if (c != '\\') continue;
            c = s.charAt(i++);
            // Only the u, n and t escapes are translated here, so \r, \b and \f give the letters
            // r, b and f, unlike standard JSON, where they stand for control characters.
            if (c == 'u') {
                c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                i += 4;
            } else if (c == 'n') c = '\n';
            else if (c == 't') c = '\t';
        }
        return b.toString();
    }

    private void ws() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    static String write(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
                b.append(b.length() == 0 ? "{" : ",").append(write(String.valueOf(e.getKey()))).append(':').append(write(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object v : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(write(v));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        b.append('"');
        for (char c : ((String) o).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
