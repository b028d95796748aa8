// Stand-in for the device's VPN, which Robolectric, the Android host here, does not give. Its
// Builder takes numeric addresses through the JVM (Android's own parser is not in the JVM) and
// hands out a pipe in place of the tun interface that a device would open; a socket is
// protected at once, as there is no tunnel to keep it out of. Registered for every Robolectric
// run in src/test/resources/robolectric.properties.
package com.prilerex.netmaster;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVpnService;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;

@Implements(VpnService.class)
public class ShadowVpn extends ShadowVpnService {

    @Implementation
    protected boolean protect(DatagramSocket socket) {
        return true;
    }

    @Implements(VpnService.Builder.class)
    public static class ShadowBuilder {
        @RealObject
        private VpnService.Builder realBuilder;

        @Implementation
        protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
            return realBuilder.addAddress(InetAddress.getByName(address), prefixLength);
        }

        @Implementation
        protected VpnService.Builder addDnsServer(String address) throws IOException {
            return realBuilder.addDnsServer(InetAddress.getByName(address));
        }

        @Implementation
        protected ParcelFileDescriptor establish() throws IOException {
            return ParcelFileDescriptor.createPipe()[0];
        }
    }
}
