/*
 * Maps int keys to objects with two parallel arrays kept sorted by key, so lookups binary search
 * the first size entries. A slot holding the shared tombstone counts as absent. While gcPending is
 * set, size, keyAt, valueAt and indexOfValue run compact() first, so the indexes they use are
 * dense; get and put work on the raw arrays. put overwrites a key, reuses a tombstone, or shifts
 * the tail to insert, growing both arrays together. append is the shortcut for a key above the
 * last one.
 */
package sparse;

public class IntSparseMap<E> implements Cloneable {
    /**
     * Sentinel compared by identity; a slot holding it is treated as empty and can be reused in
     * place by put.
     */
    private static final Object tombstone = new Object();
    private int size;
    /**
     * True when tombstones may sit among the first size slots; index-based accessors compact
     * before reading so indexes skip them.
     */
    private boolean gcPending = false;
    private int[] keys;
    private Object[] values;

    public IntSparseMap() {
        this(10);
    }

    /**
     * Slides each live entry down to the next free slot in one pass, keeping key order, and nulls
     * the old value slot so no stale reference stays. Example: values [a, tombstone, b] become [a,
     * b, null] with size 2. Keys past the new size keep stale numbers but sit outside the searched
     * range.
     */
    private void compact() {
        final int N = size;
        final int[] keys = this.keys;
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
        this.gcPending = false;
        this.size = dst;
    }
    
    public void append(int key, E value) {
        // A key not above the current last key cannot simply go at the end, so the sorted insert
        // in put handles it, including replacing an equal key.
        if (this.size != 0 && key <= this.keys[this.size-1]) {
            put(key, value);
            return;
        }
        // Compacting only when the arrays are full may free a slot and avoid a reallocation.
        if (this.gcPending && this.size >= this.keys.length) {
            compact();
        }
        int pos = this.size;
        if (pos >= this.keys.length) {
            // Both arrays grow to the same length so keys[i] and values[i] stay paired.
            int n = SparseArrayUtils.idealIntArraySize(pos + 1);
            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        this.keys[pos] = key;
        this.values[pos] = value;
        this.size = pos + 1;
    }

    public void clear() {
        final int N = this.size;
        final Object[] values = this.values;
        for (int i = 0; i < N; i++) {
            // Only values are nulled so they can be collected; keys are left because size 0 hides
            // them.
            values[i] = null;
        }
        this.size = 0;
        this.gcPending = false;
    }

    @Override
    public IntSparseMap<E> clone() {
        try {
            final IntSparseMap<E> clone = (IntSparseMap<E>) super.clone();
            // Copying the arrays lets the clone and this map change independently; the stored
            // values themselves are shared.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public E get(int key) {
        return get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        final int i = SparseArrayUtils.binarySearchInts(this.keys, this.size, key);
        // A tombstone slot means the key was removed, so it returns the default exactly like a
        // miss.
        if (i < 0 || this.values[i] == tombstone) {
            return valueIfKeyNotFound;
        }
        return (E) this.values[i];
    }

    public int indexOfValue(E value) {
        if (this.gcPending) {
            compact();
        }

        for (int i = 0; i < this.size; i++) {
            // Compares by identity, not equals(), so an equal but distinct object gives -1; the
            // index is in compacted order.
            if (this.values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int keyAt(int index) {
        if (this.gcPending) {
            compact();
        }
        return this.keys[index];
    }

    public void put(int key, E value) {
        // A negative search result is the complement of the insertion point, which ~i recovers:
        // searching 7 in keys [3, 9] gives ~1, so i becomes 1.
        int i = SparseArrayUtils.binarySearchInts(this.keys, this.size, key);
        if (i >= 0) {
            this.values[i] = value;
        } else {
            i = ~i;
            // Reusing a tombstone at the insertion point keeps order, because the key belongs
            // between the same neighbours, and avoids any shifting.
            if (i < this.size && this.values[i] == tombstone) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            // Compaction moves entries, so the insertion point found earlier is stale and must be
            // searched again.
            if (this.gcPending && this.size >= this.keys.length) {
                compact();
                i = SparseArrayUtils.binarySearchInts(this.keys, this.size, key);
                i = ~i;
            }

            if (this.size >= this.keys.length) {
                int n = SparseArrayUtils.idealIntArraySize(this.size + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shifts entries i through size-1 one step right to open slot i; when i equals size
            // nothing moves.
            if (this.size - i != 0) {
                System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
                System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size++;
        }
    }

    public int size() {
        if (this.gcPending) {
            compact();
        }
        return this.size;
    }

    public E valueAt(int index) {
        if (this.gcPending) {
            compact();
        }
        return (E) this.values[index];
    }

    @Override
    public String toString() {
        if (size() <= 0) {
            return "{}";
        }

        // 28 characters per entry is only an initial capacity guess for the builder.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }

            int key = keyAt(i);
            buffer.append(key);
            buffer.append('=');
            Object value = valueAt(i);
            // Appending the map itself would recurse into toString, so a self-reference prints as
            // a marker.
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }

        buffer.append('}');
        return buffer.toString();
    }

    public IntSparseMap(int initialCapacity) {
        // A zero request shares the empty arrays from SparseArrayUtils instead of allocating; the
        // first insert grows them.
        if (initialCapacity == 0) {
            this.keys = SparseArrayUtils.EMPTY_INTS;
            this.values = SparseArrayUtils.EMPTY_OBJECTS;
            return;
        }

        // Capacity comes from idealIntArraySize rather than the raw request, and both arrays get
        // the same length.
        int capacity = SparseArrayUtils.idealIntArraySize(initialCapacity);
        this.keys = new int[capacity];
        this.values = new Object[capacity];
    }
}
