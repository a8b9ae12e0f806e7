package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import com.dh.bluelock.Receiver.MsgBroadCastReceiver;

/**
 * Turns service broadcasts and the adapter's state changes into BlueLockPub calls. The action selects the handler, and unknown
 * actions are treated as arrived data.
 */
final class ServiceBroadcastReceiver extends MsgBroadCastReceiver {
	
	final BlueLockPub pub;

	ServiceBroadcastReceiver(BlueLockPub pub) {
		this.pub = pub;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A null action, missing extras or a non-numeric connect status is caught and printed, so
		// onReceive never throws.
		try {
			String action = intent.getAction();
			if (action.equals("scanDevice")) {
				// scan results are not handled here
			} else if (action.equals("connDevice")) {
				int value = Integer.parseInt(intent.getExtras().getString(
						"dataArg1"));
				pub.onDeviceConnStatus(value);

			} else if (action.equals("serviceAction")) {

				String msgStr = intent.getExtras().getString(
						"dataArg1");
				pub.onServiceAction(msgStr);

			} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				pub.onBleStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR));

			} else {
				String dataType = intent.getExtras().getString(
						"dataType");
				String msgStr = intent.getExtras().getString(
						"dataArg1");
				pub.onDataArrived(dataType, msgStr);
			}				
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
