/*
 * HashSet of Long values whose constructor only passes an initial capacity.
 */
package eu.obdalia.colorplanet.data;

import java.util.HashSet;

public class MyLongHashSet extends HashSet<Long> {

	public MyLongHashSet(int size) {
		super(size);
	}
}
