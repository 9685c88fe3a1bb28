/*
 * Stand-in for the phone's VPN interface: a Robolectric shadow of VpnService.Builder that records
 * the interface's address, routes and DNS servers. establish() returns one end of a UNIX socket
 * pair as the interface's descriptor; the other end (farEnd) is the network side a test reads
 * and writes.
 */
package com.huawei.secoclient.stubs;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    public static String address;
    public static final List<String> routes = new ArrayList<>();
    public static final List<String> dnsServers = new ArrayList<>();
    /** The network side of the last interface established. */
    public static SocketChannel farEnd;
    /** The descriptor establish() gave the app. */
    public static ParcelFileDescriptor interfaceDescriptor;
    /** Kept so that the app's end of the pair stays open while the app uses its descriptor. */
    private static SocketChannel appEnd;

    @RealObject
    private VpnService.Builder builder;

    /** Robolectric does not reset the static state of shadows given in robolectric.properties: tests call this. */
    public static void reset() {
        address = null;
        routes.clear();
        dnsServers.clear();
        farEnd = null;
        appEnd = null;
        interfaceDescriptor = null;
    }

    @Implementation
    protected VpnService.Builder addAddress(String ip, int prefixLength) {
        address = ip + "/" + prefixLength;
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String ip, int prefixLength) {
        routes.add(ip + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String ip) {
        dnsServers.add(ip);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        Path dir = Files.createTempDirectory("vnet");
        Path socket = dir.resolve("tun");
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(UnixDomainSocketAddress.of(socket));
            appEnd = SocketChannel.open(UnixDomainSocketAddress.of(socket));
            farEnd = server.accept();
        } finally {
            Files.deleteIfExists(socket);
            Files.deleteIfExists(dir);
        }
        FileDescriptor fd = ReflectionHelpers.getField(appEnd, "fd");
        interfaceDescriptor = ReflectionHelpers.callConstructor(ParcelFileDescriptor.class,
                ClassParameter.from(FileDescriptor.class, fd));
        return interfaceDescriptor;
    }
}
