/*
 * Appends a string's length modulo i, so length 13 with i of 10 appends 3.
 */
package app.vpn;

public final class BuildFieldAppender {
    public static void appendLengthMod(String str, int i, StringBuilder sb) {
        sb.append(str.length() % i);
    }
}
