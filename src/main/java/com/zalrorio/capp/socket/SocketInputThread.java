/*
 * Reads the socket on its own thread and splits the byte stream into messages, each a 4-byte
 * big-endian length followed by that many bytes. run keeps calling readSocket, which blocks in the
 * client's selector and decrypts each chunk with the receive RC4 key if one is set. It hands every
 * complete message body to the SocketResponse on this thread. Partial messages live in the local
 * buffer, baos and dataCollectLength, so they survive only within one readSocket call, and any
 * exception or end of stream drops them.
 */
package com.zalrorio.capp.socket;

import com.zalrorio.capp.log.CLog;
import com.zalrorio.capp.utils.NetworkUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public class SocketInputThread extends Thread {

    private static String TAG = SocketInputThread.class.getSimpleName();

    private static final int SOCKET_SLEEP_SECOND = 10;
    private TCPClient mTCPClient;
    private SocketResponse<byte[]> mSocketResponse;
    private RC4 mReceivedKey = null;
    private boolean isStart = true;

    public SocketInputThread(TCPClient client, SocketResponse<byte[]> socketResponse) {
        mTCPClient = client;
        mSocketResponse = socketResponse;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    public void setReceivedKey(RC4 key) {
        mReceivedKey = key;
    }

    @Override
    public void run() {
        // When disconnected or offline it waits ten seconds, then still calls readSocket, which
        // returns at once if the client has no selector.
        while (isStart) {
            if (!mTCPClient.isConnect() || !NetworkUtil.instance().isNetworkConnected()) {
                CLog.e(TAG, "TCPClient connet server is fail read thread sleep second " + SOCKET_SLEEP_SECOND);
                try {
                    sleep(SOCKET_SLEEP_SECOND * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            readSocket();
            CLog.show(CLog.CLogType.SOCKET, "TCPClient is connected :  " + mTCPClient.isConnect());

        }
    }


    public void readSocket() {
        Selector selector = mTCPClient.getSelector();
        if (selector == null) {
            return;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        int dataCollectLength = 0;
        try {
            while (selector.select() > 0) {
                for (SelectionKey sk : selector.selectedKeys()) {
                    if (sk.isReadable()) {
                        SocketChannel sc = (SocketChannel) sk.channel();
                        while (true) {
                            int dataLength = -1;
                            try {
                                dataLength = sc.read(buffer);
                            } catch (IOException e) {
                                CLog.handleException(e);
                            }
                            if (dataLength < 0) {
                                // end of stream or reset: close it, else select keeps returning at once
                                sc.close();
                                return;
                            }
                            // Only zero reaches here, meaning the channel is drained. The key is
                            // cleared from the selected set and the outer select waits for more
                            // data.
                            if (dataLength <= 0) {
                                try {
                                    sk.interestOps(SelectionKey.OP_READ);
                                    selector.selectedKeys().remove(sk);
                                } catch (CancelledKeyException e) {
                                    CLog.handleException(e);
                                }
                                break;
                            }
                            // Only the bytes just read are decrypted, starting at position minus
                            // dataLength, because leftover header bytes from the last read may
                            // already sit at the front of the buffer and were decrypted then.
                            if (mReceivedKey != null) {
                                mReceivedKey.crypt(buffer, buffer.position() - dataLength, dataLength);
                            }

                            buffer.flip();
                            dataLength = buffer.remaining();
                            // Example: a 10-byte chunk of 00 00 00 04, four body bytes and two
                            // more sets dataCollectLength to 4 and delivers one message. That
                            // leaves dataLength 2, too short for the next header.
                            while (true) {
                                // dataCollectLength is the body length still owed. If 50 bytes are
                                // owed and only 30 arrived, the loop stops, the leftover step
                                // below moves the 30 into baos, and 20 stay owed.
                                if (dataLength < dataCollectLength) {
                                    break;
                                }
                                if (dataCollectLength == 0) {

                                    if (dataLength >= 4) {
                                        dataCollectLength = buffer.getInt();
                                        dataLength -= 4;
                                        // A negative header aborts the whole read call through the
                                        // IOException handler below, discarding any partial data.
                                        if (dataCollectLength < 0) {
                                            int invalidLength = dataCollectLength;
                                            dataCollectLength = 0;
                                            throw new IOException("Invalid message length: " + invalidLength);
                                        }
                                    } else {
                                        break;
                                    }
                                }
                                if (dataLength >= dataCollectLength) {
                                    byte[] buf = new byte[dataCollectLength];
                                    buffer.get(buf);

                                    dataLength -= dataCollectLength;

                                    // baos may already hold the earlier part of a body split
                                    // across reads, so the full message is that content followed
                                    // by buf.
                                    baos.write(buf);

                                    //这里解析响应
                                    mSocketResponse.onResponse(baos.toByteArray());

                                    dataCollectLength = 0;
                                    baos.reset();

                                    if (dataLength <= 0) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }

                            // 收集遗留数据
                            if (buffer.remaining() > 0) {
                                byte[] buf = new byte[buffer.remaining()];
                                buffer.get(buf);

                                if (dataCollectLength > 0) {
                                    baos.write(buf);

                                    dataCollectLength -= buf.length;

                                    buffer.clear();
                                } else {
                                    buffer.clear();
                                    buffer.put(buf);
                                }
                            } else {
                                buffer.clear();
                            }
                        }
                    }
                }
            }
        } catch (IOException ioException) {
            CLog.handleException(ioException);
        } catch (ClosedSelectorException closedException) {
            CLog.handleException(closedException);
        } catch (CancelledKeyException cancelledException) {
            CLog.handleException(cancelledException);
        } finally {
            try {
                baos.close();
            } catch (Exception e) {
                CLog.handleException(e);
            }
        }
    }
}
