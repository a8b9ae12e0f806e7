package com.dh.bluelock.pub;

import android.os.Handler;
import android.os.Message;

final class HeartbeatHandler extends Handler {
    final BlueLockPub pub;

    HeartbeatHandler(BlueLockPub pub) {
        super();
        this.pub = pub;
    }

    /**
     * Only DISCONNECT_CODE acts: it stops the board service if one is set. Every other code is
     * ignored.
     */
    public final void handleMessage(Message message) {
        switch (message.what) {
            case BlueLockPub.DISCONNECT_CODE:
                if (this.pub.boardService != null)
                    this.pub.boardService.stop();
                break;
            default:
                break;
        }
    }
}
