/*
 * Stand-in for the Google Mobile Ads SDK (AdMob; not served by any registry), under the obfuscated
 * name the app calls: a reward: its type and amount. Only the members the app calls; no ad is ever served.
 */
package m3;

public class n7 {
    public final String type;
    public final int amount;

    public n7(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public int c() {
        return amount;
    }

    public String d() {
        return type;
    }
}
