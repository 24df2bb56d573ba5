package openconnect;

/**
 * Manager of the OpenConnect (game) mode. The connect tab only creates it: its presence marks that
 * mode as chosen.
 */
public class OpenConnectManager {
}
