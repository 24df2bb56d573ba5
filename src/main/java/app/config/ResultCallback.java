/*
 * Receives a request's boolean outcome or an integer status. FindPasswordHandler and
 * MessageHandler call only onResult.
 */
package app.config;

public interface ResultCallback {
	public void onResult(boolean success);
	public void onStatus(int status);
}
