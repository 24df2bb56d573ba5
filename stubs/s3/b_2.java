/*
 * Stand-in for the Play Billing library (not served by any registry), under the name the app calls:
 * the empty unmodifiable list, t. There is no Play Store here: nothing is ever paid for.
 */
package s3;

public class b_2<E> extends u_2<E> {
    public static final u_2 t = new b_2<>(new Object[0]);

    public b_2(Object[] items) {
        super(items);
    }
}
