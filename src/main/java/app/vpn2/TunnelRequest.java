/*
 * Holds one tunnel start request and writes it to a Parcel behind a size prefix. The written
 * order, tunnelId, product, selectedPackages, then a flag and the optional config, must match the
 * order createFromParcel reads.
 */
package app.vpn2;

import android.os.Parcel;
import android.os.Parcelable;

import app.tunnel.TunnelConfig;

public class TunnelRequest implements Parcelable {
  public String tunnelId;
  public String product;
  public TunnelConfig config;
  public String selectedPackages;
  
  @Override
  public int describeContents() {
    return 0;
  }

  // The leading int is rewritten with the total size once all fields are written.
  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int startPos = out.dataPosition();
    out.writeInt(0);
    out.writeString(this.tunnelId);
    out.writeString(this.product);
    out.writeString(this.selectedPackages);
    if (this.config != null) {
      out.writeInt(1);
      this.config.writeToParcel(out, 0);
    } else {
      out.writeInt(0);
    } 
    int endPos = out.dataPosition();
    out.setDataPosition(startPos);
    // The size counts the 4-byte prefix itself: if the fields after it take 60 bytes, the prefix
    // becomes 64, and the reader compares its offsets from startPos against that.
    out.writeInt(endPos - startPos);
    out.setDataPosition(endPos);
  }
  
  public static final Parcelable.Creator<TunnelRequest> CREATOR = new Parcelable.Creator<TunnelRequest>()
    {
      @Override
      public TunnelRequest createFromParcel(Parcel in) {
        TunnelRequest result = new TunnelRequest();
        int startPos = in.dataPosition();
        int length = in.readInt();
        if (length < 0) {
          return result;
        }
        try {
          result.tunnelId = in.readString();
          // Each further field is read only while the bytes consumed are below the size, so a
          // shorter record leaves the remaining fields null.
          if (in.dataPosition() - startPos < length) {
            result.product = in.readString();
            if (in.dataPosition() - startPos < length) {
              result.selectedPackages = in.readString();
              if (in.dataPosition() - startPos < length) {
                result.config = (in.readInt() != 0) ? TunnelConfig.CREATOR.createFromParcel(in) : null;
              } 
            } 
          } 
          return result;
        } finally {
          // Jumping to startPos plus size skips trailing fields this reader does not know and
          // leaves the parcel positioned for whatever follows.
          in.setDataPosition(startPos + length);
        } 
      }

      @Override
      public TunnelRequest[] newArray(int size) {
        return new TunnelRequest[size];
      }
    };
}
