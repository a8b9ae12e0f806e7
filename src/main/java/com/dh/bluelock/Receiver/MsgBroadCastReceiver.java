package com.dh.bluelock.Receiver;

import android.content.BroadcastReceiver;

/**
 * Base of the SDK's receivers for the board service's broadcasts.
 */
public abstract class MsgBroadCastReceiver extends BroadcastReceiver {
}
