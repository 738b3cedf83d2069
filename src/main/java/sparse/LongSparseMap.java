/*
 * Maps long keys to objects with two parallel arrays sorted by key and binary searched over the
 * first size entries. delete and removeAt shift nothing: they put a shared tombstone in the slot
 * and set gcPending. The next size, keyAt, valueAt or indexOfKey call then runs compact(), so
 * indexes are dense again. put overwrites an existing key, reuses a tombstone at the insertion
 * point, or shifts the tail to insert, growing both arrays together.
 */
package sparse;

public class LongSparseMap<E> implements Cloneable {

    private static final Object tombstone = new Object();

    private int size;
    private boolean gcPending = false;
    private long[] keys;
    private Object[] values;

    public LongSparseMap() {
        this(10);
    }
    
    /**
     * Zero shares the empty arrays from SparseArrayUtils; any other request is sized through
     * idealLongArraySize.
     */
    public LongSparseMap(int initialCapacity) {
        if (initialCapacity == 0) {
            keys = SparseArrayUtils.EMPTY_LONGS;
            values = SparseArrayUtils.EMPTY_OBJECTS;
        } else {
            int capacity = SparseArrayUtils.idealLongArraySize(initialCapacity);
            keys = new long[capacity];
            values = new Object[capacity];
        }
    }

    /**
     * One pass that keeps key order: each live entry moves down to dst and its old value slot is
     * nulled. With values [tombstone, a, b], a moves to 0, b to 1, and size becomes 2.
     */
    private void compact() {
        final int N = size;
        final long[] keys = this.keys;
        final Object[] values = this.values;
        int dst = 0;

        for (int src = 0; src < N; src++) {
            final Object value = values[src];
            if (value != tombstone) {
                if (src != dst) {
                    keys[dst] = keys[src];
                    values[dst] = value;
                    values[src] = null;
                }
                dst++;
            }
        }
        gcPending = false;
        size = dst;
    }

    public void clear() {
        final int N = size;
        final Object[] values = this.values;
        // Only values are nulled; stale keys beyond the new size of 0 are never searched.
        for (int i = 0; i < N; i++) {
            values[i] = null;
        }
        size = 0;
        gcPending = false;
    }

    @Override
    public LongSparseMap<E> clone() {
        try {
            final LongSparseMap<E> clone = (LongSparseMap<E>) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public boolean containsKey(long key) {
        // Goes through indexOfKey, which compacts first, so a deleted key reports false.
        return indexOfKey(key) >= 0;
    }

    public E get(long key) {
        return get(key, null);
    }

    public E get(long key, E valueIfKeyNotFound) {
        final int i = SparseArrayUtils.binarySearchLongs(keys, size, key);
        // get does not compact; a deleted key is still found by the search, but its tombstone
        // turns it into a miss.
        if (i < 0 || values[i] == tombstone) {
            return valueIfKeyNotFound;
        }
        return (E) values[i];
    }

    public int indexOfKey(long key) {
        if (gcPending) {
            compact();
        }

        // A negative result means absent; because compaction ran first, a found index matches
        // keyAt and valueAt.
        return SparseArrayUtils.binarySearchLongs(keys, size, key);
    }

    public long keyAt(int index) {
        if (gcPending) {
            compact();
        }

        return keys[index];
    }

    public void put(long key, E value) {
        int i = SparseArrayUtils.binarySearchLongs(keys, size, key);
        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;
            // A key deleted and then put again lands back in its own tombstoned slot with no
            // shifting.
            if (i < size && values[i] == tombstone) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compaction moves entries, so the insertion point has to be searched again before
            // inserting.
            if (gcPending && size >= keys.length) {
                compact();
                i = SparseArrayUtils.binarySearchLongs(keys, size, key);
                i = ~i;
            }

            if (size >= keys.length) {
                int n = SparseArrayUtils.idealLongArraySize(size + 1);
                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);
                keys = nkeys;
                values = nvalues;
            }

            // Moves entries i through size-1 one step right; skipped when inserting at the end.
            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }
            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    public void delete(long key) {
        final int i = SparseArrayUtils.binarySearchLongs(keys, size, key);
        if (i >= 0) {
            // Deleting an absent or already deleted key changes nothing and leaves gcPending as it
            // was.
            if (values[i] != tombstone) {
                values[i] = tombstone;
                gcPending = true;
            }
        }
    }

    public void removeAt(int index) {
        // The index is taken as a raw slot in the current arrays; no compaction runs first.
        if (values[index] != tombstone) {
            values[index] = tombstone;
            gcPending = true;
        }
    }

    public int size() {
        if (gcPending) {
            compact();
        }

        return size;
    }

    public E valueAt(int index) {
        if (gcPending) {
            compact();
        }

        return (E) values[index];
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        // Reading size directly is consistent here because size() above already compacted, so
        // keyAt and valueAt find gcPending false.
        for (int i=0; i<size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            long key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
