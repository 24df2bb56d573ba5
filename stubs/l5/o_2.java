/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: a task: its result, and whether it succeeded.
 */
package l5;

public interface o_2 {
    Object a();

    boolean b();
}
