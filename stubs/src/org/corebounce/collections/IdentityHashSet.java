/* Stand-in for the host program, which is not available: a Set that compares its elements by identity. */
package org.corebounce.collections;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;

public class IdentityHashSet<E> extends AbstractSet<E> {
	private final Set<E> elements = Collections.newSetFromMap(new IdentityHashMap<>());

	@Override
	public boolean add(E e) {
		return elements.add(e);
	}

	@Override
	public Iterator<E> iterator() {
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}
}
