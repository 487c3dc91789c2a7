/*
 * Walks an array in order without copying it. next returns null instead of throwing once the end
 * is passed, and remove is unsupported.
 */
package com.nhn.pwe.android.mail.core.common.utils;

import java.util.Iterator;

public class ArrayIterator<T> implements Iterator<T> {
    /**
     * -1 means next has not been called yet. isFirst and isLast check the index of the element
     * last returned, e.g. for 3 items isLast becomes true after the third next.
     */
    private int position = -1;
    private T[] array;

    private ArrayIterator() {
    }

    public static <U> ArrayIterator<U> of(U[] array) {
        ArrayIterator<U> iterator = new ArrayIterator<U>();
        iterator.array = array;
        return iterator;
    }

    public int getCount() {
        return array == null ? 0 : array.length;
    }

    public boolean isFirst() {
        return getCount() == 0 ? false : position == 0;
    }

    public boolean isLast() {
        return getCount() == 0 ? false : position == getCount() - 1;
    }

    @Override
    public boolean hasNext() {
        return array != null ? position + 1 < getCount() : false;
    }

    @Override
    public T next() {
        return hasNext() ? array[++position] : null;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Array iterator can not remove item from iterator.");
    }
}
