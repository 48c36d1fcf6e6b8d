/*
 * Immutable connection settings plus shared constants. A null heartMsg makes CSocket run without a
 * heartbeat thread.
 */
package com.zalrorio.capp.socket;

/**
 * @ 描述 Socket通信的基本配置.
 */
public class SocketConfig {

    public final String SOCKET_SERVER;
    public final int SOCKET_PORT;

    public final SocketResponse<byte[]> SOCKET_RESPONSE;
    public final byte[] HEART_MSG;//心跳包

    public SocketConfig(String server, int port, SocketResponse<byte[]> response, byte[] heartMsg) {
        SOCKET_SERVER = server;
        SOCKET_PORT = port;
        SOCKET_RESPONSE = response;
        HEART_MSG = heartMsg;
    }

    /**
     * SocketHeartThread multiplies this by 1000 for its sleep in milliseconds.
     */
    public static final int SOCKET_HEART_SECOND = 5;//心跳时间
    public static final int SOCKET_TIMOUT = 60000;

    //发出的事件情况
    public static final int MSG_CONNECTION_SUCCESSED = 0;
    public static final int MSG_CONNECTION_FAILED = 1;
    /**
     * The output thread dispatches these two codes under EVENT_NETWORK after each send attempt.
     */
    public static final int MSG_SEND_SUCCESSED = 3;
    public static final int MSG_SEND_FAILED = 4;

    //事件监听
    public static final String EVENT_GLOBAL_MESSAGE = "event_message";
    public static final String EVENT_ROOM_MESSAGE = "event_room_message";
    public static final String EVENT_NETWORK = "event_network";


}
