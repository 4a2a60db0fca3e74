/*
 * Reads and writes session values under prefixed keys through a delegator chosen by constructor or
 * initialize: one backed by plain HttpSession attributes, the other by WebLogic internal
 * attributes. Every get, put and containsKey passes its key through computeKey first. The
 * delegator field is transient, so a deserialized store reports isInitialized false until
 * initialize is called again.
 */
package com.bea.wsrp.consumer.markup;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

import weblogic.servlet.internal.session.SessionInternal;

/**
 * Stores values in a session, either as regular session attributes or as internal
 * attributes of a WebLogic session. Keys are prefixed with the given key prefix and
 * an underscore when a prefix is set.
 */
public class SessionStore<V> implements Serializable {
	/**
	 * Holds the prefix with its underscore already appended, so prefix "cart" and key "item" give
	 * "cart_item"; stays null when no prefix was given, and keys then pass through unchanged.
	 */
	private String keyPrefix;
	/**
	 * Null after deserialization, so get, put and containsKey throw NullPointerException until
	 * initialize sets it again.
	 */
	private transient ISessionDelegator<V> delegator;

	public SessionStore(String keyPrefix, HttpSession httpSession) {
		if (keyPrefix != null) {
			this.keyPrefix = keyPrefix +"_";
		}
		
		delegator = createSessionStore(httpSession);
	}	
	
	public SessionStore(String keyPrefix, SessionInternal session) {
		if (keyPrefix != null) {
			this.keyPrefix = keyPrefix +"_";
		}
		
		this.delegator = createSessionStore(session);
	}

	public boolean isInitialized() {
		return (this.delegator != null);
	}
	
	/**
	 * Replaces any existing delegator, so it can also switch the store from internal attributes to
	 * plain attributes.
	 */
	public void initialize(HttpSession session) {
		this.delegator = createSessionStore(session);
	}	

	public void initialize(SessionInternal sessionInternal) {
		this.delegator = createSessionStore(sessionInternal);
	}	
	
	public V get(String key) {
		return delegator.get(computeKey(key));
	}

	public void put(String key, V value) {
		delegator.put(computeKey(key), value);
	}
	
	public boolean containsKey(String key) {
		return delegator.containsKey(computeKey(key));
	}
	
	protected String computeKey(String key) {
		if (keyPrefix != null) {
			return keyPrefix + key;
		} else {
			return key;			
		}
	}

	private ISessionDelegator<V> createSessionStore(HttpSession session) {
		return new SessionDelegator<V>(session);
	}

	private ISessionDelegator<V> createSessionStore(SessionInternal session) {
		return new InternalSessionDelegator<V>(session);
	}
	
	private interface ISessionDelegator<V> {
		public V get(String key);
		
		public void put(String key, V value);
		
		public boolean containsKey(String key);
	}
	
	
	private class SessionDelegator<V> implements ISessionDelegator<V>,
            Serializable {
		private HttpSession session;
		
		public SessionDelegator(HttpSession session) {
			this.session = session;
		}
		
		public V get(String key) {
			return (V)
            session.getAttribute(key);
		}

		public void put(String key, V value) {
			session.setAttribute(key, value);
		}
		
		/**
		 * An attribute stored with a null value counts as absent, because presence is judged by
		 * the value returned.
		 */
		public boolean containsKey(String key) {
			Object value = session.getAttribute(key);  
			return (value != null);
		}
	}
	

	private class InternalSessionDelegator<V> implements ISessionDelegator<V>,
	Serializable {
		private SessionInternal sessionInternal;

		public InternalSessionDelegator(
                SessionInternal sessionInternal) {
			this.sessionInternal = sessionInternal;
		}

		@SuppressWarnings("unchecked")
		public V get(String key) {
			return (V) sessionInternal.getInternalAttribute(key);
		}

		public void put(String key, V value) {
			sessionInternal.setInternalAttribute(key, value);
		}

		public boolean containsKey(String key) {
			Object value = sessionInternal.getInternalAttribute(key);  
			return (value != null);
		}
	}
	
}
