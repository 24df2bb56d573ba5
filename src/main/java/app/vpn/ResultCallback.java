/*
 * A callback pair for status changes: one reports an error code, the other a protocol with its new
 * state.
 */
package app.vpn;

/**
 *
 * 状态变化回调
 */
public interface ResultCallback {
	void onError(int errorCode);
	void onResult(VpnType protocol, VpnState state);
}
