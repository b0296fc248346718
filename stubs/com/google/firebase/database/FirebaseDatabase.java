// Stand-in for Firebase Realtime Database (the shared server tree): one in-process tree for the whole process; events arrive later on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The database's key order: keys that are 32-bit whole numbers first, numerically, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    /** The tree: TreeMaps (KEY_ORDER) holding leaf values or more TreeMaps, null when empty. A write
     *  replaces the maps along its path and never changes one in place, so a snapshot may keep a node. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, segments(path));
    }

    synchronized void write(List<String> path, Object value) {
        Object node = toNode(value);
        if (node == null && nodeAt(root, path) == null) return;
        Object old = root;
        root = with(root, path, 0, node);
        for (Registration r : registrations) {
            Object now = nodeAt(root, r.path);
            if (!Objects.equals(nodeAt(old, r.path), now)) deliver(r, now);
        }
    }

    synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
        Registration r = new Registration(path, listener);
        if (!once) registrations.add(r);
        deliver(r, nodeAt(root, path));
    }

    private void deliver(final Registration r, Object node) {
        final DataSnapshot snapshot = new DataSnapshot(r.path.isEmpty() ? null : r.path.get(r.path.size() - 1), node);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                r.listener.onDataChange(snapshot);
            }
        });
    }

    /** The path's keys; like the real database, it refuses a path holding '.', '#', '$', '[' or ']'. */
    static List<String> segments(String path) {
        if (path.matches(".*[.#$\\[\\]].*"))
            throw new DatabaseException("Invalid database path: " + path + " (no '.', '#', '$', '[' or ']' allowed)");
        List<String> out = new ArrayList<>();
        for (String s : path.split("/"))
            if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A map becomes children (null values dropped); an empty map is no node. */
    private static Object toNode(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object child = toNode(e.getValue());
            if (child != null) map.put(String.valueOf(e.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** A copy of node with value at path (null removes); emptied maps are pruned. */
    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) map.putAll((Map<String, Object>) node);
        Object child = with(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
