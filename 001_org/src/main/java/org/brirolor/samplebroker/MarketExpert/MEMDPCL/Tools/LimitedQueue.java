package org.brirolor.samplebroker.MarketExpert.MEMDPCL.Tools;

import java.util.LinkedList;

/**
 * Keeps only the last limit elements added: adding to a full queue drops the oldest.
 */
public class LimitedQueue<E> extends LinkedList<E> {

    private int limit;

    public LimitedQueue(int limit) {
	this.limit = limit;
    }

    @Override
    public boolean add(E o) {
	super.add(o);
	while (size() > limit) {
	    super.remove();
	}
	return true;
    }
}
