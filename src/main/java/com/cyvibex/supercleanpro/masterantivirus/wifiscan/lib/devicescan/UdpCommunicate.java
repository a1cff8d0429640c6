/*
 * Subclasses supply the peer address, port and bytes; send connects the socket to that peer and
 * sends, and receive blocks until an answer or the timeout. The socket opens in the constructor
 * and stays open until close, so one instance can send and receive many times.
 */
package com.cyvibex.supercleanpro.masterantivirus.wifiscan.lib.devicescan;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * A UDP exchange with one peer: sends the subclass's content to its address and port, and waits
 * at most Constant.UDP_TIMEOUT ms for each answer.
 */
public abstract class UdpCommunicate {

    private final DatagramSocket mSocket;

    public UdpCommunicate() throws SocketException {
        mSocket = new DatagramSocket();
        mSocket.setSoTimeout(Constant.UDP_TIMEOUT);
    }

    public abstract String getPeerIp();

    public abstract int getPort();

    public abstract byte[] getSendContent();

    /** Sends the content; only the peer's answers are received afterwards. */
    public void send() throws IOException {
        // Connecting on each send resolves the name each time; the packet below carries no address
        // because the socket is connected.
        mSocket.connect(InetAddress.getByName(getPeerIp()), getPort());
        byte[] content = getSendContent();
        mSocket.send(new DatagramPacket(content, content.length));
    }

    /** Waits for the peer's answer; throws SocketTimeoutException when none comes in time. */
    public DatagramPacket receive() throws IOException {
        // A fresh 1024-byte buffer per call, so packets returned earlier keep their data; a longer
        // datagram is cut to 1024 bytes.
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        mSocket.receive(packet);
        return packet;
    }

    public void close() {
        mSocket.close();
    }
}
