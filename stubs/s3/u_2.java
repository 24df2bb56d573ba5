/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * an unmodifiable list. There is no Play Store here: nothing is ever paid for.
 */
package s3;

import java.util.AbstractList;

public class u_2<E> extends AbstractList<E> {
    public final Object[] items;

    public u_2(Object[] items) {
        this.items = items.clone();
    }

    @SuppressWarnings("unchecked")
    @Override
    public E get(int index) {
        return (E) items[index];
    }

    @Override
    public int size() {
        return items.length;
    }
}
