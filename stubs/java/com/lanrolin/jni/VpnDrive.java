/*
 * Stand-in for the app's native VPN driver (a native library that is not in the first commit and
 * cannot be built here). It keeps the contract MyVpnService expects: startVpn(tunFd, service) returns
 * at once and runs the loop on its own thread; for each new TCP connection or UDP flow read from the
 * tunnel it asks service.isRequestBreak(url, uid) (1 = drop); each flow it forwards gets a socket whose
 * descriptor goes to service.protectSocket(fd), so that it bypasses the tunnel, and the traffic is
 * relayed both ways; stopVpn() ends the loop before the service closes its descriptor. Only IPv4 is
 * carried (the tunnel has an IPv4 address and route only). The two callbacks are found by name, as
 * native code finds them through JNI.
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
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class VpnDrive {
    private static final String TAG = "VpnDrive";
    private static final int FIN = 1, SYN = 2, RST = 4, PSH = 8, ACK = 16;
    private static final long MASK = 0xffffffffL;
    private static final int SEGMENT_SIZE = 1400;
    private static final int UDP_IDLE_MS = 60_000;
    private static Tunnel tunnel;

    public static synchronized void startVpn(int tunFd, VpnService service) {
        stopVpn();
        tunnel = new Tunnel(tunFd, service);
        new Thread(tunnel, "vpn-drive").start();
    }

    public static synchronized void stopVpn() {
        if (tunnel != null) {
            tunnel.shutdown();
            tunnel = null;
        }
    }

    private static final class Tunnel implements Runnable {
        private final int tunFd;
        private final VpnService service;
        private final Map<String, TcpFlow> tcpFlows = new ConcurrentHashMap<>();
        private final Map<String, UdpFlow> udpFlows = new ConcurrentHashMap<>();
        private final Random random = new Random();
        private final Object outLock = new Object();
        private Method protectSocket;
        private Method isRequestBreak;
        private ParcelFileDescriptor tun;
        private FileChannel in;
        private FileChannel out;
        private boolean running = true;

        Tunnel(int tunFd, VpnService service) {
            this.tunFd = tunFd;
            this.service = service;
        }

        @Override
        public void run() {
            try {
                protectSocket = service.getClass().getMethod("protectSocket", int.class);
                isRequestBreak = service.getClass().getMethod("isRequestBreak", String.class, int.class);
                synchronized (this) {
                    if (!running) {
                        return;
                    }
                    // A copy of the descriptor, so that the service closing its own is safe.
                    tun = ParcelFileDescriptor.fromFd(tunFd);
                    in = new FileInputStream(tun.getFileDescriptor()).getChannel();
                    out = new FileOutputStream(tun.getFileDescriptor()).getChannel();
                }
                ByteBuffer buffer = ByteBuffer.allocate(32767);
                while (isRunning()) {
                    buffer.clear();
                    int length = in.read(buffer);
                    if (length < 0) {
                        break;
                    }
                    try {
                        onPacket(buffer.array(), length);
                    } catch (RuntimeException e) {
                        Logger.d(TAG, "malformed packet dropped: " + e);
                    }
                }
            } catch (Throwable t) {
                if (isRunning()) {
                    Logger.e(TAG, "tunnel loop ended: " + t);
                }
            } finally {
                shutdown();
            }
        }

        synchronized boolean isRunning() {
            return running;
        }

        /** Closing the tunnel channel wakes the loop's blocked read. */
        void shutdown() {
            synchronized (this) {
                running = false;
                closeQuietly(in);
                closeQuietly(out);
                closeQuietly(tun);
            }
            for (TcpFlow flow : new ArrayList<>(tcpFlows.values())) {
                flow.close();
            }
            for (UdpFlow flow : new ArrayList<>(udpFlows.values())) {
                flow.close();
            }
        }

        private void onPacket(byte[] p, int length) {
            int ihl = (p[0] & 15) * 4;
            if (length < 20 || (p[0] >> 4 & 15) != 4 || ihl < 20) {
                return;
            }
            int total = Math.min(length, u16(p, 2));
            int protocol = p[9] & 0xff;
            byte[] src = Arrays.copyOfRange(p, 12, 16);
            byte[] dst = Arrays.copyOfRange(p, 16, 20);
            if (protocol == 6 && total >= ihl + 20) {
                onTcp(p, ihl, total, src, dst);
            } else if (protocol == 17 && total >= ihl + 8) {
                onUdp(p, ihl, total, src, dst);
            }
        }

        private void onTcp(byte[] p, int ihl, int total, byte[] src, byte[] dst) {
            int srcPort = u16(p, ihl);
            int dstPort = u16(p, ihl + 2);
            long seq = u32(p, ihl + 4);
            long ack = u32(p, ihl + 8);
            int dataStart = ihl + (p[ihl + 12] >> 4 & 15) * 4;
            int flags = p[ihl + 13] & 0x3f;
            int window = u16(p, ihl + 14);
            String key = flowKey(dst, dstPort, srcPort);
            TcpFlow flow = tcpFlows.get(key);
            if ((flags & SYN) != 0 && (flags & ACK) == 0) {
                if (flow != null) {
                    return;
                }
                if (isBreak(6, src, srcPort, dst, dstPort)) {
                    writeTcp(dst, dstPort, src, srcPort, 0, (seq + 1) & MASK, RST | ACK, null, 0, 0);
                } else {
                    flow = new TcpFlow(key, src, srcPort, dst, dstPort, (seq + 1) & MASK, window);
                    tcpFlows.put(key, flow);
                    new Thread(flow, "vpn-tcp").start();
                }
            } else if (flow != null) {
                flow.onSegment(p, seq, ack, flags, window, dataStart, total - dataStart);
            } else if ((flags & RST) == 0 && (total > dataStart || (flags & FIN) != 0)) {
                writeTcp(dst, dstPort, src, srcPort, ack, 0, RST, null, 0, 0);
            }
        }

        private void onUdp(byte[] p, int ihl, int total, byte[] src, byte[] dst) {
            int srcPort = u16(p, ihl);
            int dstPort = u16(p, ihl + 2);
            String key = flowKey(dst, dstPort, srcPort);
            UdpFlow flow = udpFlows.get(key);
            if (flow == null) {
                if (isBreak(17, src, srcPort, dst, dstPort)) {
                    return;
                }
                try {
                    flow = new UdpFlow(key, src, srcPort, dst, dstPort);
                } catch (IOException e) {
                    Logger.d(TAG, "udp flow " + key + " not opened: " + e);
                    return;
                }
                udpFlows.put(key, flow);
                new Thread(flow, "vpn-udp").start();
            }
            flow.send(p, ihl + 8, total - ihl - 8);
        }

        private boolean isBreak(int protocol, byte[] src, int srcPort, byte[] dst, int dstPort) {
            String url = (protocol == 6 ? "tcp://" : "udp://") + address(dst) + ":" + dstPort;
            try {
                int uid = uidOf(protocol, src, srcPort, dst, dstPort);
                return (Integer) isRequestBreak.invoke(service, url, uid) == 1;
            } catch (Exception e) {
                Logger.e(TAG, "isRequestBreak failed for " + url + ": " + e);
                return false;
            }
        }

        /** The uid of the app that owns a connection: asked of the system from Android 10, read from /proc before. */
        private int uidOf(int protocol, byte[] src, int srcPort, byte[] dst, int dstPort) throws IOException {
            if (Build.VERSION.SDK_INT >= 29) {
                ConnectivityManager manager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
                return manager.getConnectionOwnerUid(protocol,
                        new InetSocketAddress(InetAddress.getByAddress(src), srcPort),
                        new InetSocketAddress(InetAddress.getByAddress(dst), dstPort));
            }
            String name = protocol == 6 ? "tcp" : "udp";
            String port = String.format(":%04X", srcPort);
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

        private void protect(ParcelFileDescriptor socket) throws IOException {
            try {
                if (!(Boolean) protectSocket.invoke(service, socket.getFd())) {
                    throw new IOException("protectSocket refused");
                }
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
        }

        void writeTcp(byte[] from, int fromPort, byte[] to, int toPort, long seq, long ack, int flags,
                      byte[] data, int offset, int length) {
            byte[] segment = new byte[20 + length];
            put16(segment, 0, fromPort);
            put16(segment, 2, toPort);
            put32(segment, 4, seq);
            put32(segment, 8, ack);
            segment[12] = 0x50;
            segment[13] = (byte) flags;
            put16(segment, 14, 0xffff);
            if (length > 0) {
                System.arraycopy(data, offset, segment, 20, length);
            }
            writeIp(6, from, to, segment);
        }

        void writeUdp(byte[] from, int fromPort, byte[] to, int toPort, byte[] data, int length) {
            byte[] segment = new byte[8 + length];
            put16(segment, 0, fromPort);
            put16(segment, 2, toPort);
            put16(segment, 4, segment.length);
            System.arraycopy(data, 0, segment, 8, length);
            writeIp(17, from, to, segment);
        }

        /** Wraps a TCP or UDP segment in an IPv4 header, fills in both checksums and writes it to the tunnel. */
        private void writeIp(int protocol, byte[] from, byte[] to, byte[] segment) {
            long sum = sum(segment, segment.length, sum(to, 4, sum(from, 4, protocol + segment.length)));
            int checksum = fold(sum);
            put16(segment, protocol == 6 ? 16 : 6, protocol == 17 && checksum == 0 ? 0xffff : checksum);
            byte[] packet = new byte[20 + segment.length];
            packet[0] = 0x45;
            put16(packet, 2, packet.length);
            put16(packet, 6, 0x4000);
            packet[8] = 64;
            packet[9] = (byte) protocol;
            System.arraycopy(from, 0, packet, 12, 4);
            System.arraycopy(to, 0, packet, 16, 4);
            put16(packet, 10, fold(sum(packet, 20, 0)));
            System.arraycopy(segment, 0, packet, 20, segment.length);
            try {
                synchronized (outLock) {
                    out.write(ByteBuffer.wrap(packet));
                }
            } catch (IOException e) {
                Logger.d(TAG, "tunnel write failed: " + e);
            }
        }

        /** One TCP connection of an app, relayed through a protected socket. */
        private final class TcpFlow implements Runnable {
            private final String key;
            private final byte[] local;
            private final byte[] remote;
            private final int localPort;
            private final int remotePort;
            private SocketChannel channel;
            // Held while the flow lives: the wrapper shares the socket's descriptor and would close it when finalized.
            private ParcelFileDescriptor channelFd;
            private long mySeq;
            private long appNext;
            private long appAcked;
            private int appWindow;
            private boolean connected;
            private boolean finSent;
            private boolean finReceived;
            private boolean closed;

            TcpFlow(String key, byte[] local, int localPort, byte[] remote, int remotePort, long appNext, int window) {
                this.key = key;
                this.local = local;
                this.localPort = localPort;
                this.remote = remote;
                this.remotePort = remotePort;
                this.appNext = appNext;
                this.appWindow = window;
                this.mySeq = random.nextInt() & MASK;
                this.appAcked = mySeq;
            }

            @Override
            public void run() {
                try {
                    SocketChannel opened = SocketChannel.open();
                    synchronized (this) {
                        channel = opened;
                        if (closed) {
                            closeQuietly(channel);
                            return;
                        }
                    }
                    channelFd = ParcelFileDescriptor.fromSocket(channel.socket());
                    protect(channelFd);
                    channel.connect(new InetSocketAddress(InetAddress.getByAddress(remote), remotePort));
                    synchronized (this) {
                        connected = true;
                        send(SYN | ACK, null, 0);
                        mySeq = (mySeq + 1) & MASK;
                    }
                    ByteBuffer buffer = ByteBuffer.allocate(SEGMENT_SIZE);
                    while (true) {
                        buffer.clear();
                        int n = channel.read(buffer);
                        synchronized (this) {
                            if (closed) {
                                return;
                            }
                            if (n < 0) {
                                send(FIN | ACK, null, 0);
                                mySeq = (mySeq + 1) & MASK;
                                finSent = true;
                                if (finReceived) {
                                    close();
                                }
                                return;
                            }
                            // Stays within the window the app last advertised.
                            while (!closed && ((mySeq - appAcked) & MASK) + n > appWindow) {
                                wait(1000);
                            }
                            if (closed) {
                                return;
                            }
                            send(ACK | PSH, buffer.array(), n);
                            mySeq = (mySeq + n) & MASK;
                        }
                    }
                } catch (Exception e) {
                    synchronized (this) {
                        if (!closed) {
                            send(RST | ACK, null, 0);
                            close();
                        }
                    }
                }
            }

            synchronized void onSegment(byte[] p, long seq, long ack, int flags, int window, int dataStart, int dataLength) {
                if (closed) {
                    return;
                }
                if ((flags & RST) != 0) {
                    close();
                    return;
                }
                if ((flags & ACK) != 0) {
                    appAcked = ack;
                    appWindow = window;
                    notifyAll();
                }
                if (!connected) {
                    return;
                }
                if (dataLength > 0) {
                    if (seq == appNext) {
                        try {
                            ByteBuffer data = ByteBuffer.wrap(p, dataStart, dataLength);
                            while (data.hasRemaining()) {
                                channel.write(data);
                            }
                        } catch (IOException e) {
                            send(RST | ACK, null, 0);
                            close();
                            return;
                        }
                        appNext = (appNext + dataLength) & MASK;
                    }
                    send(ACK, null, 0);
                }
                if ((flags & FIN) != 0 && !finReceived && ((seq + dataLength) & MASK) == appNext) {
                    finReceived = true;
                    appNext = (appNext + 1) & MASK;
                    send(ACK, null, 0);
                    try {
                        channel.socket().shutdownOutput();
                    } catch (IOException e) {
                        Logger.d(TAG, "shutdownOutput: " + e);
                    }
                    if (finSent) {
                        close();
                    }
                }
            }

            private void send(int flags, byte[] data, int length) {
                writeTcp(remote, remotePort, local, localPort, mySeq, appNext, flags, data, 0, length);
            }

            synchronized void close() {
                if (!closed) {
                    closed = true;
                    tcpFlows.remove(key);
                    closeQuietly(channel);
                    notifyAll();
                }
            }
        }

        /** One UDP flow of an app, relayed through a protected socket until it is idle for a minute. */
        private final class UdpFlow implements Runnable {
            private final String key;
            private final byte[] local;
            private final byte[] remote;
            private final int localPort;
            private final int remotePort;
            private final DatagramSocket socket;
            // Held while the flow lives: the wrapper shares the socket's descriptor and would close it when finalized.
            private final ParcelFileDescriptor socketFd;

            UdpFlow(String key, byte[] local, int localPort, byte[] remote, int remotePort) throws IOException {
                this.key = key;
                this.local = local;
                this.localPort = localPort;
                this.remote = remote;
                this.remotePort = remotePort;
                socket = new DatagramSocket();
                socketFd = ParcelFileDescriptor.fromDatagramSocket(socket);
                try {
                    protect(socketFd);
                    socket.connect(new InetSocketAddress(InetAddress.getByAddress(remote), remotePort));
                    socket.setSoTimeout(UDP_IDLE_MS);
                } catch (IOException e) {
                    socket.close();
                    throw e;
                }
            }

            void send(byte[] p, int offset, int length) {
                try {
                    socket.send(new DatagramPacket(p, offset, length));
                } catch (IOException e) {
                    close();
                }
            }

            @Override
            public void run() {
                byte[] buffer = new byte[65507];
                try {
                    while (true) {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        writeUdp(remote, remotePort, local, localPort, buffer, packet.getLength());
                    }
                } catch (IOException e) {
                    Logger.d(TAG, "udp flow " + key + " ended: " + e);
                } finally {
                    close();
                }
            }

            void close() {
                udpFlows.remove(key, this);
                socket.close();
            }
        }
    }

    private static String flowKey(byte[] remote, int remotePort, int localPort) {
        return address(remote) + ":" + remotePort + "/" + localPort;
    }

    private static String address(byte[] a) {
        return (a[0] & 0xff) + "." + (a[1] & 0xff) + "." + (a[2] & 0xff) + "." + (a[3] & 0xff);
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xff) << 8 | (b[i + 1] & 0xff);
    }

    private static long u32(byte[] b, int i) {
        return ((long) u16(b, i) << 16 | u16(b, i + 2)) & MASK;
    }

    private static void put16(byte[] b, int i, int v) {
        b[i] = (byte) (v >> 8);
        b[i + 1] = (byte) v;
    }

    private static void put32(byte[] b, int i, long v) {
        put16(b, i, (int) (v >> 16) & 0xffff);
        put16(b, i + 2, (int) v & 0xffff);
    }

    /** Adds the bytes as 16-bit big-endian words (the internet checksum), the odd last byte padded. */
    private static long sum(byte[] b, int length, long sum) {
        for (int i = 0; i + 1 < length; i += 2) {
            sum += u16(b, i);
        }
        if ((length & 1) != 0) {
            sum += (b[length - 1] & 0xff) << 8;
        }
        return sum;
    }

    private static int fold(long sum) {
        while ((sum >>> 16) != 0) {
            sum = (sum & 0xffff) + (sum >>> 16);
        }
        return (int) (~sum & 0xffff);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.d(TAG, "close: " + e);
            }
        }
    }
}
