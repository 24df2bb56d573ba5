/*
 * Carries the tunnel service calls across a Binder. Proxy writes the interface token and the
 * arguments into a Parcel and sends them with a fixed transaction code. Stub.onTransact checks the
 * token, reads the arguments back in the same order, calls the matching method on the implementing
 * service and writes the result. Both sides must agree on each code and on the order of values,
 * and the codes do not follow the method order: setMode is 6 and getLocalPort is 7. Codes 4 and 5
 * are answered inside Stub and have no Proxy method.
 */
package app.vpn2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import shadowsocks.Shadowsocks;

public interface IVpnTunnelService extends IInterface {
  int startTunnel(TunnelRequest request) throws RemoteException;
  
  int stopTunnel(String tunnelId) throws RemoteException;
  
  boolean isTunnelActive(String tunnelId) throws RemoteException;
  
  int getLocalPort() throws RemoteException;
  
  void setMode(int mode) throws RemoteException;
  
  int getErrorCode(String tunnelId) throws RemoteException;
  
  void setErrorCode(int errorCode) throws RemoteException;
  
  public static abstract class Stub extends Binder implements IVpnTunnelService {
    public static final int DEFAULT_FLAGS = 0;
    
    public Stub() {
      // Registering this object under the descriptor lets queryLocalInterface return it to callers
      // in the same process, so those calls skip parceling.
      attachInterface(this, "org.ssvpn.IVpnTunnelService");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // Lets a client ask which descriptor this binder serves; the reply is the same string the
        // proxies write as their token.
        case INTERFACE_TRANSACTION:
          reply.writeString("org.ssvpn.IVpnTunnelService");
          return true;
        case 1: {
          // enforceInterface throws SecurityException when the caller's token differs from this
          // descriptor, so a parcel meant for another interface is rejected before any argument is
          // read.
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          // A non-zero int says a request body follows and zero gives a null request, matching the
          // marker Proxy.startTunnel writes before the body.
          TunnelRequest request = (data.readInt() != 0) ? TunnelRequest.CREATOR.createFromParcel(data) : null;
          int intResult = startTunnel(request);
          reply.writeNoException();
          reply.writeInt(intResult);
          return true;
        }
        case 2: {
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          String tunnelId = data.readString();
          int intResult = stopTunnel(tunnelId);
          reply.writeNoException();
          reply.writeInt(intResult);
          return true;
        }
        case 3: {
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          String tunnelId = data.readString();
          // Booleans travel as ints, 1 for true and 0 for false.
          int boolResult = isTunnelActive(tunnelId) ? 1 : 0;
          reply.writeNoException();
          reply.writeInt(boolResult);
          return true;
        }
        case 4: {
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          String host = data.readString();
          // The host string comes before the port int, so a caller must write them in that order.
          int port = data.readInt();
          // Any failure of the check counts as unreachable.
          int reachable = 0;
          try {
            Shadowsocks.checkServerReachable(host, port);
            reachable = 1;
          } catch (Exception e) {}
          reply.writeNoException();
          reply.writeInt(reachable);
          return true;
        }
        case 5:
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          // The argument is read and ignored.
          data.readString();
          reply.writeNoException();
          return true;
        case 6: {
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          int mode = data.readInt();
          setMode(mode);
          reply.writeNoException();
          return true;
        }
        case 7: {
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          int intResult = getLocalPort();
          reply.writeNoException();
          reply.writeInt(intResult);
          return true;
        }
        case 8: {
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          String tunnelId = data.readString();
          int intResult = getErrorCode(tunnelId);
          reply.writeNoException();
          reply.writeInt(intResult);
          return true;
        }
        case 9: {
          data.enforceInterface("org.ssvpn.IVpnTunnelService");
          int errorCode = data.readInt();
          setErrorCode(errorCode);
          reply.writeNoException();
          return true;
        }
      } 
      // Codes not handled above go to Binder.onTransact, which serves the framework's own codes
      // and returns false for the rest.
      return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }
    
    /**
     * Wraps a binder from another process. Each method obtains a fresh data and reply Parcel and
     * recycles both in finally, also when transact throws.
     */
    public static class Proxy implements IVpnTunnelService {
      public Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return this.remote;
      }

      @Override
      public int startTunnel(TunnelRequest request) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("org.ssvpn.IVpnTunnelService");
          // The marker is written unconditionally and writeToParcel is called directly, so request
          // must not be null.
          _data.writeInt(1);
          request.writeToParcel(_data, 0);
          this.remote.transact(1, _data, _reply, 0);
          // readException rethrows an exception the remote side wrote, and must run before the
          // result is read because it consumes the reply header.
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        } 
      }

      @Override
      public int stopTunnel(String tunnelId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("org.ssvpn.IVpnTunnelService");
          _data.writeString(tunnelId);
          this.remote.transact(2, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        } 
      }

      @Override
      public boolean isTunnelActive(String tunnelId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("org.ssvpn.IVpnTunnelService");
          _data.writeString(tunnelId);
          this.remote.transact(3, _data, _reply, 0);
          _reply.readException();
          // Any non-zero reply counts as true, the counterpart of the 1 or 0 written by Stub.
          return (_reply.readInt() != 0);
        } finally {
          _reply.recycle();
          _data.recycle();
        } 
      }

      @Override
      public int getLocalPort() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("org.ssvpn.IVpnTunnelService");
          this.remote.transact(7, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        } 
      }

      @Override
      public void setMode(int proxyAllMode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("org.ssvpn.IVpnTunnelService");
          _data.writeInt(proxyAllMode);
          // Code 6 here and 7 in getLocalPort must match the cases in onTransact, not the order
          // the methods are declared in.
          this.remote.transact(6, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        } 
      }

      @Override
      public int getErrorCode(String tunnelId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("org.ssvpn.IVpnTunnelService");
          _data.writeString(tunnelId);
          this.remote.transact(8, _data, _reply, 0);
          _reply.readException();
          return _reply.readInt();
        } finally {
          _reply.recycle();
          _data.recycle();
        } 
      }

      @Override
      public void setErrorCode(int errorCode) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken("org.ssvpn.IVpnTunnelService");
          _data.writeInt(errorCode);
          this.remote.transact(9, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      /**
       * asBinder returns this binder, so framework code can compare or link to the remote object.
       */
      public IBinder remote;
    }
  }
}
