/*
 * Base cache layer that holds the next layer in the chain; flush does nothing by default.
 */
package org.velreren.net.dns;

public abstract class DnsCacheNode implements DnsCacheLayer {

    DnsCacheLayer next;

    public DnsCacheLayer getNext() {
        return next;
    }

    public void setNext(DnsCacheLayer node) {
        this.next = node;
    }

    @Override
    public void flush() {
    }
}
