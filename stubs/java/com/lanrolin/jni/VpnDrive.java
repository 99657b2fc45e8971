/*
 * Stand-in for the app's native VPN packet driver (a native library that is not in the first commit and
 * cannot be built here; on a device it relays the tunnel's traffic). It keeps only the contract
 * MyVpnService relies on: startVpn(tunFd, service) returns at once and reads the tunnel on its own
 * thread; for each request read from it (an IPv4 TCP connection's SYN, a UDP datagram) it asks
 * service.isRequestBreak(url, uid) (1 = drop); for a request let through it opens the socket the
 * request would go out on and hands its descriptor to service.protectSocket(fd), so that it bypasses
 * the tunnel. It relays no data. stopVpn() ends the loop before the service closes its descriptor.
 * The two callbacks are found by name, as native code finds them through JNI.
 */
package com.lanrolin.jni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.lanrolin.utils.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;

public class VpnDrive {
    private static final String TAG = "VpnDrive";
    private static Loop loop;

    public static synchronized void startVpn(int tunFd, VpnService service) {
        stopVpn();
        loop = new Loop(tunFd, service);
        new Thread(loop, "vpn-drive").start();
    }

    public static synchronized void stopVpn() {
        if (loop != null) {
            loop.close();
            loop = null;
        }
    }

    private static final class Loop implements Runnable {
        private final int tunFd;
        private final VpnService service;
        private volatile boolean running = true;
        private ParcelFileDescriptor tun;

        Loop(int tunFd, VpnService service) {
            this.tunFd = tunFd;
            this.service = service;
        }

        @Override
        public void run() {
            try {
                Method isRequestBreak = service.getClass().getMethod("isRequestBreak", String.class, int.class);
                Method protectSocket = service.getClass().getMethod("protectSocket", int.class);
                synchronized (this) {
                    if (!running) {
                        return;
                    }
                    // A copy of the descriptor, so that the service closing its own is safe.
                    tun = ParcelFileDescriptor.fromFd(tunFd);
                }
                FileInputStream in = new FileInputStream(tun.getFileDescriptor());
                byte[] p = new byte[32767];
                int length;
                while (running && (length = in.read(p)) >= 0) {
                    int ihl = (p[0] & 15) * 4;
                    int protocol = p[9] & 0xff;
                    if (length < ihl + 8 || (p[0] >> 4 & 15) != 4 || (protocol != 6 && protocol != 17)) {
                        continue;
                    }
                    // A TCP connection starts with a SYN without ACK.
                    if (protocol == 6 && (length < ihl + 14 || (p[ihl + 13] & 0x12) != 0x02)) {
                        continue;
                    }
                    InetAddress src = InetAddress.getByAddress(new byte[]{p[12], p[13], p[14], p[15]});
                    InetAddress dst = InetAddress.getByAddress(new byte[]{p[16], p[17], p[18], p[19]});
                    int srcPort = (p[ihl] & 0xff) << 8 | p[ihl + 1] & 0xff;
                    int dstPort = (p[ihl + 2] & 0xff) << 8 | p[ihl + 3] & 0xff;
                    String url = (protocol == 6 ? "tcp://" : "udp://") + dst.getHostAddress() + ":" + dstPort;
                    int uid = uidOf(protocol, new InetSocketAddress(src, srcPort), new InetSocketAddress(dst, dstPort));
                    if ((Integer) isRequestBreak.invoke(service, url, uid) == 0) {
                        try (Closeable socket = protocol == 6 ? SocketChannel.open() : DatagramChannel.open();
                             ParcelFileDescriptor fd = protocol == 6
                                     ? ParcelFileDescriptor.fromSocket(((SocketChannel) socket).socket())
                                     : ParcelFileDescriptor.fromDatagramSocket(((DatagramChannel) socket).socket())) {
                            protectSocket.invoke(service, fd.getFd());
                        }
                    }
                }
            } catch (Throwable t) {
                if (running) {
                    Logger.e(TAG, "tunnel loop ended: " + t);
                }
            } finally {
                close();
            }
        }

        /** Closing the tunnel copy wakes the loop's blocked read. */
        void close() {
            synchronized (this) {
                running = false;
                closeQuietly(tun);
            }
        }

        /** The uid of the app that owns a connection: asked of the system from Android 10, read from /proc before. */
        private int uidOf(int protocol, InetSocketAddress local, InetSocketAddress remote) {
            if (Build.VERSION.SDK_INT >= 29) {
                ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
                return manager.getConnectionOwnerUid(protocol, local, remote);
            }
            String port = String.format(":%04X", local.getPort());
            String name = protocol == 6 ? "tcp" : "udp";
            for (String file : new String[]{"/proc/net/" + name + "6", "/proc/net/" + name}) {
                try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] columns = line.trim().split("\\s+");
                        if (columns.length > 7 && columns[1].endsWith(port)) {
                            return Integer.parseInt(columns[7]);
                        }
                    }
                } catch (IOException | NumberFormatException e) {
                    Logger.d(TAG, "cannot read " + file + ": " + e);
                }
            }
            return -1;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }
}
