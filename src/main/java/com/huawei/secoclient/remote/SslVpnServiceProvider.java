/*
 * Defines a Binder interface in the layout that AIDL tools produce, with eight calls. Six send a
 * JSON string and return a string; disconnect and setDnsServer return nothing. Stub is the serving
 * side: it extends Binder, decodes each incoming transaction code, calls the matching abstract
 * method and writes the reply. Proxy is the calling side: it writes the interface token and the
 * argument into a Parcel, makes a blocking transact, then reads back the exception status and the
 * result. asInterface chooses between the local Stub and a Proxy, and both sides must agree on
 * DESCRIPTOR and every transaction code.
 */
package com.huawei.secoclient.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method declares RemoteException because a Proxy call crosses processes and can fail at the
 * Binder level.
 */
public interface SslVpnServiceProvider extends IInterface {
    /**
     * 首次连接网关
     */
    public String firstConnect(String json) throws RemoteException;

    /**
     * 断开VPN连接
     */
    public void disconnect() throws RemoteException;

    /**
     * 选路连接
     */
    public String linkSelectConnect(String json) throws RemoteException;

    /**
     * 修改密码
     */
    public String modifyPassword(String json) throws RemoteException;

    /**
     * 登录
     */
    public String login(String json) throws RemoteException;

    /**
     * 注销
     */
    public String logout(String json) throws RemoteException;

    /**
     * 开启网络扩展
     */
    public String startNem(String json) throws RemoteException;

    /**
     * 设置Dns服务器地址
     */
    public void setDnsServer(String dns) throws RemoteException;

    /**
     * Abstract because a subclass in the serving process supplies the eight operations; as a
     * Binder, an instance can be handed to clients as an IBinder.
     */
    public abstract static class Stub extends Binder implements SslVpnServiceProvider {
        /**
         * The Proxy writes this as the interface token, each case checks it with enforceInterface,
         * and it is the key for attachInterface and queryLocalInterface, so it must be identical
         * in both processes.
         */
        private static final String DESCRIPTOR = "com.huawei.secoclient.aidl.SslVpnServiceProvider";

        /**
         * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 to 8: firstConnect 1,
         * linkSelectConnect 2, modifyPassword 3, login 4, logout 5, startNem 6, disconnect 7,
         * setDnsServer 8. They follow neither the interface's declaration order nor this list, and
         * changing one breaks any peer built with the old value.
         */
        static final int TRANSACTION_FIRST_CONNECT = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_DISCONNECT = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_LINK_SELECT_CONNECT = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_LOGIN = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_MODIFY_PASSWORD = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_LOGOUT = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_START_NEM = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_SET_DNS_SERVER = IBinder.FIRST_CALL_TRANSACTION + 7;

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub()
        {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface in the same process returns it without a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an SslVpnServiceProvider interface,
         * generating a proxy if needed.
         */
        public static SslVpnServiceProvider asInterface(IBinder obj)
        {
            // A null binder, such as one from before a service connection exists, yields null
            // rather than a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the object is returned as is, so calls run directly on the
            // caller's thread with no Parcel.
            if (((iin != null) && (iin instanceof SslVpnServiceProvider))) {
                return ((SslVpnServiceProvider)iin);
            }
            // Otherwise a new Proxy wraps the binder, and each asInterface call builds a fresh
            // one.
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
            // For calls from another process this runs on a Binder thread of the serving process,
            // so the abstract methods may run concurrently.
            switch (code)
            {
                // Answers the standard interface query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_FIRST_CONNECT: {
                    // Every case reads its arguments in the same order the proxy writes them: the
                    // token first, then the JSON request.
                    data.enforceInterface(DESCRIPTOR);
                    String _json = data.readString();
                    String _result = this.firstConnect(_json);
                    // The reply is an exception header followed by the result string; the Proxy
                    // calls readException and then readString, so the two orders must stay
                    // matched.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_LINK_SELECT_CONNECT: {
                    data.enforceInterface(DESCRIPTOR);
                    String _json = data.readString();
                    String _result = this.linkSelectConnect(_json);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_MODIFY_PASSWORD: {
                    data.enforceInterface(DESCRIPTOR);
                    String _json = data.readString();
                    String _result = this.modifyPassword(_json);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_LOGIN: {
                    data.enforceInterface(DESCRIPTOR);
                    String _json = data.readString();
                    String _result = this.login(_json);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_LOGOUT: {
                    data.enforceInterface(DESCRIPTOR);
                    String _json = data.readString();
                    String _result = this.logout(_json);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_START_NEM: {
                    data.enforceInterface(DESCRIPTOR);
                    String _json = data.readString();
                    String _result = this.startNem(_json);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                // No argument and no result: the reply holds only the exception header.
                case TRANSACTION_DISCONNECT: {
                    data.enforceInterface(DESCRIPTOR);
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_SET_DNS_SERVER: {
                    data.enforceInterface(DESCRIPTOR);
                    // The DNS value is the only argument, and nothing is written back after the
                    // header.
                    String _dns = data.readString();
                    this.setDnsServer(_dns);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling instead of being treated as an error
            // here.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Calling-side implementation. Each method obtains a request Parcel and a reply Parcel,
         * writes the token and the argument, and transacts synchronously. It then checks for a
         * remote exception, reads the result and recycles both parcels in finally.
         */
        private static class Proxy implements SslVpnServiceProvider
        {
            /**
             * The serving object's binder, through which every call is forwarded.
             */
            private IBinder remote;

            Proxy(IBinder remote)
            {
                this.remote = remote;
            }

            @Override
            public String firstConnect(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);
                    // Flags 0 makes a two-way call, so this thread blocks until the service has
                    // written its reply; a dead service surfaces as a RemoteException.
                    remote.transact(TRANSACTION_FIRST_CONNECT, data, reply, 0);
                    // Rethrows any exception the service recorded in the reply, before the result
                    // is read.
                    reply.readException();
                    // The string is read before the finally block recycles the reply.
                    return reply.readString();
                } finally {
                    // Recycling returns both parcels to the pool on success and on failure;
                    // neither may be used afterwards.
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
                    // Only the interface token is sent.
                    remote.transact(TRANSACTION_DISCONNECT, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // The Proxy's binder is the remote one, whereas Stub.asBinder returns the stub
                // itself.
                return remote;
            }

            @Override
            public String linkSelectConnect(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);

                    remote.transact(TRANSACTION_LINK_SELECT_CONNECT, data, reply, 0);
                    reply.readException();
                    // Same steps as firstConnect, but the result is held in a local and returned
                    // after finally has recycled the parcels.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String modifyPassword(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);

                    // Code 3, which the Stub dispatches to modifyPassword.
                    remote.transact(TRANSACTION_MODIFY_PASSWORD, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String login(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);

                    // Code 4, which must equal TRANSACTION_LOGIN on the serving side.
                    remote.transact(TRANSACTION_LOGIN, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String logout(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);

                    remote.transact(TRANSACTION_LOGOUT, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String startNem(String json) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(json);

                    // Same JSON-in, string-out exchange, under code 6.
                    remote.transact(TRANSACTION_START_NEM, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void setDnsServer(String dns) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dns);

                    remote.transact(TRANSACTION_SET_DNS_SERVER, data, reply, 0);
                    // Only the exception status is read, because setDnsServer returns nothing.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
