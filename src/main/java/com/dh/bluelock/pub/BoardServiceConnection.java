/*
 * Binds BlueLockPub to the board service. On connect it stores the service on pub and initializes
 * it, then starts a connection when a device with a non-empty address was supplied. On disconnect
 * it closes the service, cancels pub's pending timeouts and clears the shared reference.
 */
package com.dh.bluelock.pub;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BoardBinder;

final class BoardServiceConnection implements ServiceConnection {

	private final String logTag = "ServiceConn";
	private LEDevice device;
	final BlueLockPub pub;

	public BoardServiceConnection(BlueLockPub pub,
			LEDevice device) {
		this.pub = pub;
		this.device = device;
	}

	@Override
	public void onServiceConnected(final ComponentName componentName,
			final IBinder binder) {
		pub.boardService = ((BoardBinder) binder).getService();

		// A failed initialization is only logged, and the connect attempt below still goes ahead.
		if (!pub.boardService.initialize()) { // initialize Bluetooth
			Log.e(logTag, "Unable to initialize Bluetooth");
		}
		if (device == null || device.getDeviceAddr() == null
				|| device.getDeviceAddr().isEmpty()) {
			// 无效设备信息
			return;
		}

		pub.boardService.connect(device.getDeviceAddr());

	}

	@Override
	public void onServiceDisconnected(final ComponentName componentName) {
		if (pub.boardService != null) {
			pub.boardService.close();
		}
		pub.cancelAllTimeouts();
		// Cleared last, after close() has used it, so code that reads pub.boardService, such as
		// readDeviceInfoCallBack, has to check it for null.
		pub.boardService = null;
	}

}
