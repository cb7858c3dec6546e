/*
 * Checks Storage, a wrapper over shared preferences: typed saves and reads with their defaults,
 * objects stored through Gson, removal and clearing, and change listeners. New Storage objects on
 * the same context are used to show that saved values are read back from the shared store rather
 * than held by one instance.
 */
package aljx.android.util.pref;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Plain fields are enough for Gson, which reads and writes them by reflection.
     */
    static class Point {
        int x;
        String name;
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savesAndReadsValues() {
        Storage storage = new Storage(context);
        // Missing keys give an empty string, 0, false, 0L, 0F and an empty set, not null; the
        // two-argument reads return the given default instead.
        assertEquals("", storage.getString("s"));
        assertEquals("def", storage.getString("s2", "def"));
        assertEquals(0, storage.getInt("i"));
        assertEquals(7, storage.getInt("i2", 7));
        assertFalse(storage.getBoolean("b"));
        assertEquals(0L, storage.getLong("l"));
        assertEquals(0F, storage.getFloat("f"), 0F);
        assertTrue(storage.getStringSet("set").isEmpty());

        HashSet<String> set = new HashSet<>(Arrays.asList("x", "y"));
        // Each save returns true on success.
        assertTrue(storage.saveString("s", "text"));
        assertTrue(storage.saveInt("i", 3));
        assertTrue(storage.saveBoolean("b", true));
        assertTrue(storage.saveLong("l", 5L));
        assertTrue(storage.saveFloat("f", 1.5F));
        assertTrue(storage.saveStringSet("set", set));

        Storage fresh = new Storage(context);
        assertEquals("text", fresh.getString("s", "def"));
        assertEquals(3, fresh.getInt("i", 7));
        assertTrue(fresh.getBoolean("b", false));
        assertEquals(5L, fresh.getLong("l", 9L));
        assertEquals(1.5F, fresh.getFloat("f", 9F), 0F);
        assertEquals(set, fresh.getStringSet("set"));

        assertTrue(fresh.contains("s"));
        // Six keys were saved, one of each type.
        assertEquals(6, fresh.getAll().size());
        assertTrue(fresh.remove("s"));
        assertFalse(fresh.contains("s"));
        // After removal the string reads as the empty default again.
        assertEquals("", fresh.getString("s"));
        fresh.clearAll();
        assertTrue(fresh.getAll().isEmpty());
        assertEquals(0, fresh.getInt("i"));
    }

    @Test
    public void objectsGoThroughGson() {
        Storage storage = new Storage(context);
        Point p = new Point();
        p.x = 4;
        p.name = "four";
        // A new Storage reads the object back as a separate instance with the same field values.
        assertTrue(storage.saveObject("p", p));

        Point read = new Storage(context).getObject("p", Point.class);
        assertNotSame(p, read);
        assertEquals(4, read.x);
        assertEquals("four", read.name);

        Point def = new Point();
        // A missing key returns the given default object itself, null when there is none, and with
        // a JSON string as default that string is parsed, so x comes out as 2.
        assertSame(def, storage.getObject("missing", def, Point.class));
        assertNull(new Storage(context).getObject("missing", Point.class));
        Point parsed = new Storage(context).getObject("missing", "{\"x\":2}", Point.class);
        assertEquals(2, parsed.x);
    }

    @Test
    public void listenersAreToldOfSavesUntilUnregistered() {
        Storage storage = new Storage(context);
        List<String> changed = new ArrayList<>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> changed.add(key);
        storage.registerOnSharedPreferenceChangeListener(listener);
        // The listener hears the key of a save made while it is registered and nothing after it is
        // unregistered.
        storage.saveInt("count", 1);
        assertEquals(Arrays.asList("count"), changed);
        storage.unregisterOnSharedPreferenceChangeListener(listener);
        storage.saveInt("count", 2);
        assertEquals(Arrays.asList("count"), changed);
    }
}
