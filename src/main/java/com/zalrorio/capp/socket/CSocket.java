/*
 * Wires one TCPClient to an input thread, an output thread and an optional heartbeat thread, all
 * built from a SocketConfig. The constructor only creates the threads. The client is initialised
 * and the threads started on a background thread, so sendMsg may be called at once and simply
 * queues until the output thread runs. Outgoing bytes go through the output queue, and incoming
 * messages go to the config's SocketResponse. RC4 keys for either direction can be set at any
 * time.
 */
package com.zalrorio.capp.socket;

import com.zalrorio.capp.core.CThreadUtils;
import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.NetworkUtil;

public class CSocket {

    private SocketHeartThread mHeartThread;
    private SocketInputThread mInputThread;
    private SocketOutputThread mOutThread;

    private TCPClient mTCPClient;
    private SocketConfig mSocketConfig;

    public CSocket(final SocketConfig config) {
        mSocketConfig = config;
        mTCPClient = new TCPClient(mSocketConfig.SOCKET_SERVER, mSocketConfig.SOCKET_PORT);
        // mOnSendFailedListener is already assigned here, because field initialisers run before
        // the constructor body.
        mOutThread = new SocketOutputThread(mTCPClient, mOnSendFailedListener);
        mInputThread = new SocketInputThread(mTCPClient, config.SOCKET_RESPONSE);
        if (config.HEART_MSG != null) {
            mHeartThread = new SocketHeartThread(mOutThread, config.HEART_MSG);
        }
        CThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                // init completes before startThreads, so no thread runs against an uninitialised
                // client.
                mTCPClient.init();
                startThreads();
            }
        });

    }

    private void startThreads() {
        if (mHeartThread != null) {
            mHeartThread.start();
        }
        mInputThread.start();
        mOutThread.start();
    }

    public void stopThreads() {
        if (mHeartThread != null) {
            mHeartThread.stopThread();
        }
        mInputThread.setStart(false);
        mOutThread.setStart(false);
    }

    public void release() {
        stopThreads();
        // in the background: while connecting, close waits for init
        CThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                mTCPClient.close();
            }
        });
    }

    public void setReceivedKey(RC4 key) {
        mInputThread.setReceivedKey(key);
    }

    public void setSendKey(RC4 key) {
        mOutThread.setSendKey(key);
    }

    public void sendMsg(byte[] entity) {
        mOutThread.addMsgToSendList(entity);
    }

    private OnSendFailedListener mOnSendFailedListener = new OnSendFailedListener() {
        @Override
        void onSendFailed() {
            CLog.show(CLog.CLogType.SOCKET, "Socket connect failed.");
            // A failed send reconnects only while the network is up. Otherwise every loop is told
            // to stop, and nothing here starts them again.
            if (NetworkUtil.instance().isNetworkConnected()) {
                mTCPClient.reConnect();
                CLog.show(CLog.CLogType.SOCKET, "Socket reconnect.");
            } else {
                stopThreads();
                CLog.show(CLog.CLogType.SOCKET, "Network is broken.");
            }

        }
    };

}
