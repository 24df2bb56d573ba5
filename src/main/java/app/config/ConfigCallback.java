/*
 * A single signal that config loading has finished; it carries no result.
 */
package app.config;

public interface ConfigCallback {
    void onLoadComplete();
}
