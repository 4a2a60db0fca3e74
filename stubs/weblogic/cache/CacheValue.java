/*
 * Stand-in for an application server's cache system, which no registry serves: one cached
 * entry with its content and its timeout.
 */
package weblogic.cache;

import java.io.Serializable;

/**
 * A cached entry. It expires when its timeout has passed since it was last stored with
 * {@link CacheSystem#setCache}; a negative timeout never expires.
 */
public class CacheValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Object content;

    /** Milliseconds; negative means the entry never expires. */
    private int timeout = -1;

    /** When the entry was last stored, in milliseconds since the epoch. */
    private long storedAt;

    public CacheValue() {
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    /**
     * Sets how long the entry lives after it is stored.
     *
     * @param timeout milliseconds; negative for no expiry
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    void setStoredAt(long storedAt) {
        this.storedAt = storedAt;
    }

    boolean isExpired(long now) {
        return timeout >= 0 && now - storedAt >= timeout;
    }
}
