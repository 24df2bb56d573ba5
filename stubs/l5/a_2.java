/*
 * Stand-in for the Play in-app review library (not served by any registry), under the names the app
 * calls: the task completion listener.
 */
package l5;

public interface a_2 {
    void a(o_2 task);
}
