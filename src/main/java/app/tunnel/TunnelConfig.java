/*
 * Carries one tunnel's host, port, password and cipher method across a Parcel. writeToParcel and
 * CREATOR are the two halves of the same field layout.
 */
package app.tunnel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server settings of one tunnel, written and read in the order host, port, password, method.
 */
public class TunnelConfig implements Parcelable {
    public String host;
    public int port;
    public String password;
    public String method;

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Any change to this order must be made in createFromParcel too, or fields are read into
        // the wrong slots.
        out.writeString(host);
        out.writeInt(port);
        out.writeString(password);
        out.writeString(method);
    }

    public static final Parcelable.Creator<TunnelConfig> CREATOR = new Parcelable.Creator<TunnelConfig>() {
        @Override
        public TunnelConfig createFromParcel(Parcel in) {
            TunnelConfig config = new TunnelConfig();
            // Reads in exactly the order written; a String written as null comes back as null.
            config.host = in.readString();
            config.port = in.readInt();
            config.password = in.readString();
            config.method = in.readString();
            return config;
        }

        @Override
        public TunnelConfig[] newArray(int size) {
            return new TunnelConfig[size];
        }
    };
}
