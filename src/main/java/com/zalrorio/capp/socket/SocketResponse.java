/*
 * Callback receiving each complete, decrypted message body from the input thread.
 */
package com.zalrorio.capp.socket;

public abstract class SocketResponse<T> {

    public abstract void onResponse(T msg);

}
