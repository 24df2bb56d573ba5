/*
 * Encrypts config text to Base64 here and leaves decryption to AppConfigHandler under the same
 * key. Text encrypted by one can only be read back by the other while both use this key.
 */
package crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.config.AppConfigHandler;

/**
 * Cipher of the saved config (prefs "saved_servers_v4" and the bundled asset
 * 1_server_encryptded.txt): AES/ECB/PKCS5Padding under a 16-character key, as Base64 text.
 */
public class CryptoUtil {
    public static final String KEY = "paivpn_conf_v4_k";

    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is its 16 UTF-8 bytes, which selects AES-128.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("utf-8"), "AES"));
            // Base64.DEFAULT breaks long output into lines.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes("utf-8")), Base64.DEFAULT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when the text does not decrypt.
     */
    public static String decrypt(String encrypted) {
        return AppConfigHandler.decryptConfig(encrypted, KEY);
    }
}
