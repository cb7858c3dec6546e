/*
 * Turns an object into log text by testing its kind in a fixed order: null, throwable, array,
 * collection, map, then toString. A collection becomes an array and takes the array path. Every
 * element, key and value goes back through dump, so nesting is printed to any depth. For example,
 * a list holding int array {1, 2} and "x" gives "[[1, 2], x]".
 */
package aljx.java.util.debug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Readable text of any object for logs: arrays, collections and maps element by element,
 * throwables with their stack trace, anything else by toString.
 */
public class Dumper {

    public static String dump(Object o) {
        if (o == null) {
            return "null";
        }
        // Throwable is tested before the other kinds, so an exception prints its stack trace
        // rather than its toString.
        if (o instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) o).printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        if (o.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            // Array.getLength and Array.get also work on primitive arrays, boxing each element
            // before it is dumped.
            for (int i = 0, len = Array.getLength(o); i < len; i++) {
                if (i > 0) sb.append(", ");
                sb.append(dump(Array.get(o, i)));
            }
            return sb.append(']').toString();
        }
        if (o instanceof Collection) {
            return dump(((Collection<?>) o).toArray());
        }
        if (o instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) o).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> entry = it.next();
                sb.append(dump(entry.getKey())).append('=').append(dump(entry.getValue()));
                // The separator is added only when another entry follows, so an empty map gives
                // "{}" and one entry gives "{k=v}".
                if (it.hasNext()) sb.append(", ");
            }
            return sb.append('}').toString();
        }
        return o.toString();
    }
}
