/*
 * Iterates two sources in sequence and turns each element into a StringValue: the first source's
 * Integer elements as their decimal text, then the second source's String elements. next throws
 * NoSuchElementException once both are exhausted, and an element of the wrong type fails its cast
 * with a ClassCastException.
 */
package app.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class MergedIterator implements Iterator {
    public final Iterator firstIterator;
    public final Iterator secondIterator;

    public MergedIterator(ArrayValue owner, Iterator first, Iterator second) {
        this.firstIterator = first;
        this.secondIterator = second;
    }

    @Override
    public final boolean hasNext() {
        return this.firstIterator.hasNext() || this.secondIterator.hasNext();
    }

    @Override
    public final Object next() {
        StringValue value;
        if (this.firstIterator.hasNext()) {
            value = new StringValue(((Integer) this.firstIterator.next()).toString());
        } else {
            if (!this.secondIterator.hasNext()) {
                throw new NoSuchElementException();
            }
            value = new StringValue((String) this.secondIterator.next());
        }
        return value;
    }
}
