/*
 * Stand-in for a concurrent hash map with weak keys: an entry goes away once its key is no
 * longer reachable elsewhere. Built here over ConcurrentHashMap and weak references.
 */
package weblogic.utils.collections;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe map whose keys are held weakly. Keys are compared with equals/hashCode. Entries
 * whose key was collected are dropped on the next access. Null keys and values are refused.
 * Iteration is weakly consistent, as for ConcurrentHashMap.
 */
public class WeakConcurrentHashMap<K, V> extends AbstractMap<K, V> {

    private final ConcurrentHashMap<Object, V> map;
    private final ReferenceQueue<K> queue = new ReferenceQueue<K>();

    public WeakConcurrentHashMap(int initialCapacity, float loadFactor) {
        map = new ConcurrentHashMap<Object, V>(initialCapacity, loadFactor);
    }

    public WeakConcurrentHashMap() {
        this(16, 0.75f);
    }

    @Override
    public V get(Object key) {
        expunge();
        return key == null ? null : map.get(new Lookup(key));
    }

    @Override
    public boolean containsKey(Object key) {
        expunge();
        return key != null && map.containsKey(new Lookup(key));
    }

    @Override
    public V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException();
        }
        expunge();
        return map.put(new WeakKey<K>(key, queue), value);
    }

    @Override
    public V remove(Object key) {
        expunge();
        return key == null ? null : map.remove(new Lookup(key));
    }

    @Override
    public int size() {
        expunge();
        return map.size();
    }

    @Override
    public void clear() {
        map.clear();
        expunge();
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        expunge();
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                return new EntryIterator();
            }

            @Override
            public int size() {
                return WeakConcurrentHashMap.this.size();
            }
        };
    }

    /** Removes the entries whose keys were collected. */
    private void expunge() {
        Object ref;
        while ((ref = queue.poll()) != null) {
            map.remove(ref);
        }
    }

    /** Walks the live entries, skipping those whose key was collected meanwhile. */
    private class EntryIterator implements Iterator<Map.Entry<K, V>> {
        private final Iterator<Map.Entry<Object, V>> inner = map.entrySet().iterator();
        private Map.Entry<K, V> next;
        private Object lastKey;

        @Override
        @SuppressWarnings("unchecked")
        public boolean hasNext() {
            while (next == null && inner.hasNext()) {
                Map.Entry<Object, V> entry = inner.next();
                WeakKey<K> weakKey = (WeakKey<K>) entry.getKey();
                K key = weakKey.get();
                if (key != null) {
                    next = new SimpleImmutableEntry<K, V>(key, entry.getValue());
                    lastKey = weakKey;
                }
            }
            return next != null;
        }

        @Override
        public Map.Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Map.Entry<K, V> result = next;
            next = null;
            return result;
        }

        @Override
        public void remove() {
            if (lastKey == null) {
                throw new IllegalStateException();
            }
            map.remove(lastKey);
            lastKey = null;
        }
    }

    /**
     * The stored key: a weak reference that keeps the referent's hash, and equals another key
     * (stored or lookup) whose referent is equal.
     */
    private static final class WeakKey<K> extends WeakReference<K> {
        private final int hash;

        WeakKey(K key, ReferenceQueue<K> queue) {
            super(key, queue);
            hash = key.hashCode();
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            Object mine = get();
            if (mine == null) {
                return false;
            }
            if (o instanceof WeakKey) {
                Object other = ((WeakKey<?>) o).get();
                return other != null && mine.equals(other);
            }
            if (o instanceof Lookup) {
                return mine.equals(((Lookup) o).key);
            }
            return false;
        }
    }

    /** A strong key used only to look entries up. */
    private static final class Lookup {
        private final Object key;

        Lookup(Object key) {
            this.key = key;
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof WeakKey) {
                Object other = ((WeakKey<?>) o).get();
                return other != null && key.equals(other);
            }
            if (o instanceof Lookup) {
                return key.equals(((Lookup) o).key);
            }
            return false;
        }
    }
}
