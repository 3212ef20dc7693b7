/*
 * Keeps only non-default entries in a hash map keyed by index, so unset indexes read as the
 * default and set grows size to one past the highest index written; main prints a small example.
 */
package journal.tools;

import java.util.AbstractList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SparseList<E> extends AbstractList<E> implements List<E> {
	
	private Map<Integer, E> backing = new HashMap<Integer, E>();
	
	private int size = 0;
	
	private final E defaultValue;
	
	public SparseList(E defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	private void checkSize(int index) {
		if (index >= size) {
			size = index + 1;
		}
	}
	
	private E returnValue(E result) {
		return result == null ? defaultValue : result;
	}

	@Override
	public E get(int index) {
		E result = backing.get(index);
		return returnValue(result);
	}

	@Override
	public int size() {
		return size;
	}
	
	@Override
	public E set(int index, E element) {
		checkSize(index);
		// Writing the default value, compared by identity, removes the entry instead of storing
		// it, so the map holds only non-default elements.
		if (element == defaultValue) {
			// remove default entry
			E result = backing.remove(index);
			return returnValue(result);
		} else if (element == null) {
			throw new NullPointerException();
		} else {
			// add non-default entry
			E result = backing.put(index, element);
			return returnValue(result);
		}
	}

	@Override
	public E remove(int index) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
	public static void main(String[] args) {
		SparseList<Integer> list = new SparseList<Integer>(0);
		list.set(1,1);
		list.set(5,5);
		list.set(17, 1);
		list.set(17, list.get(17) + 1);
		// Index 19 was never set, so get yields the default 0, then 1 is stored and size becomes
		// 20.
		list.set(19, list.get(19) + 1);
		for (int index = 0; index < list.size(); index++) {
			System.out.println(index + " : " + list.get(index));
		}
	}

}
