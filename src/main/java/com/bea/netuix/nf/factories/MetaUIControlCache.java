/*
 * Interns MetaUIControl objects: get returns one shared live instance for each equal control,
 * storing the first one seen and handing it back to later callers until it is garbage-collected.
 * The single instance keeps a WeakConcurrentHashMap whose values are WeakReferences, so a cached
 * control can vanish, after which the next caller's object takes its place. When debugging is on
 * at construction, each hit that returns a stored instance is counted in a HashMap, and
 * getAccessStats reports those counts against the cache contents.
 */
package com.bea.netuix.nf.factories;

import com.bea.p13n.util.debug.Debug;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import weblogic.utils.collections.WeakConcurrentHashMap;

public class MetaUIControlCache {

    private static final Debug DEBUG = Debug.getInstance(MetaUIControlCache.class);
    /**
     * Created when the class loads; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final MetaUIControlCache INSTANCE = new MetaUIControlCache();

    // This is a WeakConcurrentHashMap, so entries will automatically get cleaned up
    // if the key is eligible for GC. Values are held through weak references.
    private Map cache = new WeakConcurrentHashMap(1000, 0.60f);
    
    // hang onto statistics about how often we access individual cache items
    private Map<MetaUIControl, Integer> accessStats;

    private MetaUIControlCache() {
        super();
        if ( DEBUG.ON ) {
            // Only allocated when DEBUG.ON at construction; with debugging off accessStats stays
            // null, and both of its users check DEBUG.ON before touching it.
            accessStats = new HashMap<MetaUIControl, Integer>(1000);
        }
    }
    
    public static MetaUIControlCache getInstance() {
    	return INSTANCE;
    }
    
    //  If the cache does not contain a live entry for the key, then the passed in value is cached and returned.
    //  Otherwise the value stored in the cache from a previous call is returned.
    public MetaUIControl get(MetaUIControl metaUIControl) {
        // Throws NullPointerException on a null argument before the cache is read; equal controls
        // must agree on hashCode and equals for lookups to find one another.
        metaUIControl.hashCode();
        // The control serves as both key and candidate value, so the first equal control cached
        // becomes the one all later equal callers receive.
        return get(metaUIControl, metaUIControl);
    }

    public Map getCache() {
        return this.cache;
    }
    
    /**
     * Synchronized like recordAccess, so the HashMap is not changed while it is iterated here.
     */
    public synchronized String getAccessStats() {
    	if ( DEBUG.ON ) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("The total number of entries in the cache --> ").append(cache.size()).append( "\n");

        	// Hits only count lookups that returned an already cached live value; the first
        	// insertion is not a hit, so an entry stored once and never requested again appears in
        	// the zero-hit list.
        	Set<Map.Entry<MetaUIControl, Integer>> entries = accessStats.entrySet();
            buffer.append("The total number of entries with atleast one hit --> ").append(entries.size()).append( "\n");

            int total = 0;
            Iterator<Map.Entry<MetaUIControl, Integer>> iterator = entries.iterator();
            buffer.append("=====================Following entries with atleast one hit====================\n");
        	while ( iterator.hasNext() ) {
        		Map.Entry entry = iterator.next();
        		buffer.append("key->").append(entry.getKey()).append(" , hit count->").append(entry.getValue()).append("\n");
        		Integer i = (Integer) entry.getValue();
        		total += i.intValue();
        	}
            buffer.append("The total number of hits --> ").append(total).append("\n");
        	
            buffer.append("=====================Following entries with zero hits=====================\n");
        	Set cacheEntries = cache.keySet();
        	Iterator cacheIterator = cacheEntries.iterator();
        	int count = 0;
        	while ( cacheIterator.hasNext() ) {
        		MetaUIControl object = (MetaUIControl) cacheIterator.next();
        		if ( !accessStats.containsKey(object) ) {
        			count++;
        			buffer.append("key->").append(object).append("\n");
        		}
        	}
            buffer.append("The total number of entries with zero hits --> ").append(count);
            return buffer.toString();
    	}
    	return "Please enable DEBUG for MetaUIControlCache Class";
    }

    private MetaUIControl get(MetaUIControl key, MetaUIControl value) {
        // A present key can map to a cleared reference, so a missing entry and a collected value
        // are both treated as a miss.
        WeakReference oldWeakRef = (WeakReference) cache.get(key);
        MetaUIControl oldValue = null;
        if (oldWeakRef != null) {
            oldValue = (MetaUIControl) oldWeakRef.get();
        }
        if ( oldWeakRef == null || oldValue == null ) {
            oldValue = value;
            WeakReference<MetaUIControl> newWeakRef = new WeakReference<MetaUIControl>(value);
            // Replaces any cleared reference; the passed control becomes the canonical instance
            // from now on.
            cache.put(key, newWeakRef);
        } else {
            if ( DEBUG.ON ) {
                recordAccess(key);
            }
        }
        return oldValue;
    }

    /**
     * Example: the first hit on a key stores 1, the third stores 3. Synchronized because
     * accessStats is a plain HashMap shared by concurrent get callers and getAccessStats.
     */
    private synchronized void recordAccess(MetaUIControl key) {
        Integer count = accessStats.get(key);
        if ( count == null ) {
            count = 1;
        }
        else {
            count = count + 1;
        }
        accessStats.put(key, count);
    }
}
