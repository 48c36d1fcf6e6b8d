/*
 * Implements the RC4 stream cipher. The constructor runs key scheduling on the key string's bytes,
 * and crypt XORs bytes in place with the keystream.
 */
package com.zalrorio.capp.socket;

import java.nio.ByteBuffer;

/**
 *RC4加密
 */
public class RC4 {
    private int x = 0;
    private int y = 0;
    private byte[] box;

    public RC4(String RC4Key) {
        init(RC4Key);
    }

    private void init(String RC4Key) {
        byte[] key = RC4Key.getBytes();
        this.box = new byte[256];
        int keyIdx = 0;
        int sidx = 0;
        for (int i = 0; i < 256; i++) {
            this.box[i] = (byte) i;
        }
        for (int i = 0; i < 256; i++) {
            sidx = sidx + (box[i] & 0xff) + (key[keyIdx] & 0xff) & 0xff;

            byte tmp = this.box[i];
            this.box[i] = this.box[sidx];
            this.box[sidx] = tmp;
            keyIdx++;
            if (keyIdx >= key.length) {
                keyIdx = 0;
            }
        }
    }

    /**
     * Encrypting and decrypting are the same call. x, y and box persist between calls, so the
     * keystream continues where it stopped and both ends must process the same bytes in the same
     * order. Absolute get and put leave the buffer's position and limit untouched.
     */
    public void crypt(ByteBuffer byteBuffer, int offset, int count) {
        int xorIdx;
        for (int i = 0; i < count; i++) {
            x = (x + 1) & 0xff;
            y = (y + (box[x] & 0xff)) & 0xff;
            byte tmp = box[x];
            box[x] = box[y];
            box[y] = tmp;
            xorIdx = ((box[x] & 0xff) + (box[y] & 0xff)) & 0xff;
            byteBuffer.put(offset, (byte) (byteBuffer.get(offset) ^ box[xorIdx]));
            offset++;
        }
    }
}
