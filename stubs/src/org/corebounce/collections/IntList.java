/* Stand-in for the host program, which is not available: a growable list of ints. */
package org.corebounce.collections;

import java.util.Arrays;

public class IntList {
	private int[] values = new int[4];
	private int size;

	public void add(int value) {
		if (size == values.length)
			values = Arrays.copyOf(values, size * 2);
		values[size++] = value;
	}

	public void addAll(IntList other) {
		for (int i = 0; i < other.size; i++)
			add(other.values[i]);
	}

	public int get(int index) {
		if (index >= size)
			throw new IndexOutOfBoundsException(index);
		return values[index];
	}

	public int size() {
		return size;
	}

	@Override
	public String toString() {
		return Arrays.toString(Arrays.copyOf(values, size));
	}
}
