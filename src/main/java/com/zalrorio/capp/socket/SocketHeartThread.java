/*
 * Queues the heartbeat message on the output thread every five seconds until stopped, so
 * heartbeats are encrypted and sent like any other outgoing message.
 */
package com.zalrorio.capp.socket;

import com.zalrorio.capp.log.CLog;

class SocketHeartThread extends Thread {

    static SocketHeartThread INSTANCE;

    private final byte[] HEART_MSG;

    volatile boolean isStop = false;
    private SocketOutputThread mOutputThread;
    boolean mIsConnectSocketSuccess = false;


    public SocketHeartThread(SocketOutputThread outputThread, byte[] heartMsg) {
        mOutputThread = outputThread;
        HEART_MSG = heartMsg;
    }

    public void stopThread() {
        isStop = true;
    }

    @Override
    public void run() {
        // isStop is checked only here, so after stopThread the loop may still sleep up to five
        // seconds, and an interrupt only shortens that sleep.
        while (!isStop) {
            mOutputThread.addMsgToSendList(HEART_MSG);
            CLog.show(CLog.CLogType.SOCKET, "heart");

            try {
                Thread.sleep(SocketConfig.SOCKET_HEART_SECOND * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
