/*
 * Owns one TCP connection to a fixed host and port. init connects with a timeout, switches the
 * channel to non-blocking and registers it with a new Selector for reads, then announces the
 * outcome through CEventCenter. isConnect, getSelector and sendMsg read the volatile fields
 * without the lock, while init, reConnect and close change them under it.
 */
package com.zalrorio.capp.socket;

import com.zalrorio.capp.log.CLog;
import com.zalrorio.event.CEventCenter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * The TCP connection of CSocket: a non-blocking SocketChannel registered with a Selector for
 * reads (SocketInputThread waits on it), written to by SocketOutputThread. init and reConnect
 * dispatch MSG_CONNECTION_SUCCESSED or MSG_CONNECTION_FAILED on EVENT_NETWORK.
 */
public class TCPClient {

    private final String mHost;
    private final int mPort;

    private volatile SocketChannel mChannel;
    private volatile Selector mSelector;

    public TCPClient(String host, int port) {
        mHost = host;
        mPort = port;
    }

    /** Connects, waiting at most SocketConfig.SOCKET_TIMOUT ms; on failure isConnect() stays false. */
    public synchronized void init() {
        try {
            mSelector = Selector.open();
            mChannel = SocketChannel.open();
            // The connect runs while the channel is still blocking, so the timeout applies. A
            // Selector accepts only non-blocking channels, hence the switch before register.
            mChannel.socket().connect(new InetSocketAddress(mHost, mPort), SocketConfig.SOCKET_TIMOUT);
            mChannel.configureBlocking(false);
            mChannel.register(mSelector, SelectionKey.OP_READ);
            // Listeners run on this thread while this object's lock is held.
            CEventCenter.dispatchEvent(SocketConfig.EVENT_NETWORK, SocketConfig.MSG_CONNECTION_SUCCESSED, 0, null);
        } catch (IOException e) {
            CLog.handleException(e);
            close();
            CEventCenter.dispatchEvent(SocketConfig.EVENT_NETWORK, SocketConfig.MSG_CONNECTION_FAILED, 0, null);
        }
    }

    public boolean isConnect() {
        // Reads the field once, so a concurrent close cannot null it between the check and the
        // call.
        SocketChannel channel = mChannel;
        return channel != null && channel.isConnected();
    }

    /** null when not connected */
    public Selector getSelector() {
        return isConnect() ? mSelector : null;
    }

    /** Writes all the buffer's bytes; throws when not connected or when writing fails. */
    public void sendMsg(ByteBuffer buffer) throws IOException {
        SocketChannel channel = mChannel;
        if (channel == null || !channel.isConnected()) {
            throw new IOException("TCPClient is not connected");
        }
        // A non-blocking write may take part of the buffer or nothing, so it repeats until the
        // position reaches the limit.
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    /** Closes the connection and connects again. */
    public synchronized void reConnect() {
        close();
        init();
    }

    /**
     * Both fields are nulled even when closing throws, so isConnect() turns false.
     */
    synchronized void close() {
        try {
            if (mChannel != null) {
                mChannel.close();
            }
            if (mSelector != null) {
                mSelector.close();
            }
        } catch (IOException e) {
            CLog.handleException(e);
        }
        mChannel = null;
        mSelector = null;
    }
}
