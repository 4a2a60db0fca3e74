package com.bea.netuix.servlets.attributes;

import com.bea.netuix.util.ConcurrentHashSet;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is used to store and manage attributes common to the same control. 
 */
public class AttributeMap {  
  
  Map<String, Object> mainMap = new ConcurrentHashMap<String, Object>();
  ConcurrentHashSet<String> deletedObjects = new ConcurrentHashSet<String>();
  
  public Object get(String key) {
    return mainMap.get(key);
  }
  
  /**
   * Without overwrite, a non-null value is stored only if the key is absent and was never removed.
   * With overwrite, a non-null value also clears the removed mark, and a null value removes the key.
   */
  public void put(String key, Object value, boolean overwrite) {
    if (!overwrite) {
      if (value != null && (!deletedObjects.contains(key)) && (mainMap.get(key) == null)) {
        mainMap.put(key, value);
      }
    } else {
      if (value != null) {
        deletedObjects.remove(key);
        mainMap.put(key, value);
      } else {
        mainMap.remove(key);
      }
    }   
  }
  
  /**
   * The key is remembered as removed so that a later non-overwriting put, such as a declared
   * default, cannot bring it back.
   */
  public void remove(String key) {
    deletedObjects.add(key);
    mainMap.remove(key);
  }
  
  public Collection<String> keySet() {
    return mainMap.keySet();
  }
}
