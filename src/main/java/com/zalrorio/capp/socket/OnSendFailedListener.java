/*
 * Callback the output thread invokes each time sending a queued message throws.
 */
package com.zalrorio.capp.socket;

abstract class OnSendFailedListener {

    abstract void onSendFailed();
}
