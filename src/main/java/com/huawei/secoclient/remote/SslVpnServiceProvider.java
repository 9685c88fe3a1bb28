package com.huawei.secoclient.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hand-written Binder interface; the service side and client side must agree on DESCRIPTOR and the
 * transaction codes.
 */
public interface SslVpnServiceProvider extends IInterface {
    /**
     * 获取配置数据
     */
    public String queryConfig(String tag) throws RemoteException;

    /**
     * 断开VPN连接
     */
    public void disconnect() throws RemoteException;

    /**
     * 获取证书
     */
    public String getCertificate(String tag) throws RemoteException;

    /**
     * 获取用户名
     */
    public String getUserName(String tag) throws RemoteException;

    /**
     * 获取服务器地址
     */
    public String getServerAddress(String tag) throws RemoteException;

    /**
     * 获取token
     */
    public String getToken(String tag) throws RemoteException;

    /**
     * 获取密码
     */
    public String getPassword(String tag) throws RemoteException;

    /**
     * 设置Dns服务器地址
     */
    public void setDnsServer(String tag) throws RemoteException;

    /**
     * Service-side base: the implementer supplies the methods and onTransact unpacks each call and
     * dispatches it to them.
     */
    public abstract static class Stub extends Binder implements SslVpnServiceProvider {
        /**
         * Written as the interface token by the proxy and checked by enforceInterface; changing it
         * on one side only makes every call fail.
         */
        private static final String DESCRIPTOR = "com.huawei.secoclient.aidl.SslVpnServiceProvider";

        /**
         * Codes are declared out of numeric order; each value, not its position here, is part of
         * the wire contract and must match on both sides.
         */
        static final int TRANSACTION_GET_CONFIG = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_DISCONNECT = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_GET_CERTIFICATE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_GET_SERVER_ADDRESS = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_GET_USER_NAME = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_GET_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_GET_PASSWORD = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_SET_DNS_SERVER = IBinder.FIRST_CALL_TRANSACTION + 7;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an SslVpnServiceProvider interface,
         * generating a proxy if needed.
         */
        public static SslVpnServiceProvider asInterface(IBinder obj)
        {
            if ((obj == null)) {
                return null;
            }
            // In the same process the stub itself is returned, so calls skip parceling; otherwise
            // a Proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof SslVpnServiceProvider))) {
                return ((SslVpnServiceProvider)iin);
            }
            return new SslVpnServiceProvider.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
                // Standard descriptor query sent by the framework; it must answer with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_GET_CONFIG: {
                    // Every case reads its arguments in the same order the proxy writes them: the
                    // token first, then the tag.
                    data.enforceInterface(DESCRIPTOR);
                    String _tag = data.readString();
                    String _result = this.queryConfig(_tag);
                    // writeNoException must come before the result, because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_GET_CERTIFICATE: {
                    data.enforceInterface(DESCRIPTOR);
                    String _tag = data.readString();
                    String _result = this.getCertificate(_tag);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_GET_USER_NAME: {
                    data.enforceInterface(DESCRIPTOR);
                    String _tag = data.readString();
                    String _result = this.getUserName(_tag);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_GET_SERVER_ADDRESS: {
                    data.enforceInterface(DESCRIPTOR);
                    String _tag = data.readString();
                    String _result = this.getServerAddress(_tag);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_GET_TOKEN: {
                    data.enforceInterface(DESCRIPTOR);
                    String _tag = data.readString();
                    String _result = this.getToken(_tag);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_GET_PASSWORD: {
                    data.enforceInterface(DESCRIPTOR);
                    String _tag = data.readString();
                    String _result = this.getPassword(_tag);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_DISCONNECT: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SET_DNS_SERVER: {
                    data.enforceInterface(DESCRIPTOR);
                    String _tag = data.readString();
                    this.setDnsServer(_tag);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling, which covers framework transactions.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side stub that marshals each call into Parcels and sends it over the remote
         * binder.
         */
        private static class Proxy implements SslVpnServiceProvider
        {
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public String queryConfig(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);
                    // Flag 0 makes a synchronous call that blocks until the service replies.
                    remote.transact(TRANSACTION_GET_CONFIG, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }


            }

            @Override
            public void disconnect() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_DISCONNECT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this, so asInterface on it still finds the
                // remote object.
                return remote;
            }

            @Override
            public String getCertificate(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);

                    remote.transact(TRANSACTION_GET_CERTIFICATE, data, reply, 0);
                    // Rethrows here any exception the service side wrote into the reply.
                    reply.readException();
                    // The result is copied out before finally recycles reply, since a recycled
                    // Parcel must not be read.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getUserName(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);

                    remote.transact(TRANSACTION_GET_USER_NAME, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getServerAddress(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);

                    remote.transact(TRANSACTION_GET_SERVER_ADDRESS, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getToken(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);

                    remote.transact(TRANSACTION_GET_TOKEN, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getPassword(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);

                    remote.transact(TRANSACTION_GET_PASSWORD, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void setDnsServer(String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(tag);

                    // Blocks even with no return value, so service-side exceptions still reach the
                    // caller.
                    remote.transact(TRANSACTION_SET_DNS_SERVER, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
