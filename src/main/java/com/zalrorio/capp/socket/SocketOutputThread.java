/*
 * Sends queued byte arrays through the TCPClient on its own thread, RC4-encrypting each copy with
 * the send key when one is set. It reports each outcome through CEventCenter and, on failure, the
 * listener. addMsgToSendList and setStart notify this object's monitor, which wakes the loop from
 * its wait on an empty queue.
 */
package com.zalrorio.capp.socket;

import com.zalrorio.capp.log.CLog;
import com.zalrorio.event.CEventCenter;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SocketOutputThread extends Thread {

    private List<byte[]> sendMsgList;
    private TCPClient mTCPClient;
    private RC4 mSendKey = null;
    private volatile boolean isStart = true;

    private final OnSendFailedListener mOnSendFailedListener;

    public SocketOutputThread(TCPClient client, OnSendFailedListener onSendFailedListener) {
        mTCPClient = client;
        sendMsgList = new CopyOnWriteArrayList<>();
        mOnSendFailedListener = onSendFailedListener;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
        synchronized (this) {
            this.notify();
        }
    }

    public void setSendKey(RC4 key) {
        mSendKey = key;
    }

    public void addMsgToSendList(byte[] msg) {
        synchronized (this) {
            sendMsgList.add(msg);
            this.notify();
        }
    }

    @Override
    public void run() {
        while (isStart) {
            synchronized (sendMsgList) {
                for (byte[] msg : sendMsgList) {
                    try {
                        // The copy is encrypted rather than the caller's array, so a shared array
                        // such as the heartbeat message stays unaltered, while the RC4 state still
                        // advances for every byte.
                        ByteBuffer buffer = ByteBuffer.wrap(msg.clone());
                        if (mSendKey != null) {
                            mSendKey.crypt(buffer, 0, buffer.limit());
                        }
                        mTCPClient.sendMsg(buffer);
                        CEventCenter.dispatchEvent(SocketConfig.EVENT_NETWORK, SocketConfig.MSG_SEND_SUCCESSED, 0, null);
                    } catch (Exception e) {
                        CLog.handleException(e);
                        mOnSendFailedListener.onSendFailed();
                        CEventCenter.dispatchEvent(SocketConfig.EVENT_NETWORK, SocketConfig.MSG_SEND_FAILED, 0, null);

                    } finally {
                        // Each message is removed whether or not it was sent, so a failed message
                        // is dropped, not retried. The copy-on-write list lets this removal happen
                        // during the loop.
                        sendMsgList.remove(msg);
                    }
                }
            }
            synchronized (this) {
                try {
                    // Waiting only on an empty list means a message added during the drain is sent
                    // on the next pass instead of sleeping.
                    if (isStart && sendMsgList.isEmpty()) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    CLog.handleException(e);
                }
            }
        }
    }
}
