/*
 * Holds the parameters of one lock operation, sends the matching command once service discovery
 * succeeds, and then handles the device's replies. Callers set the operation code and its fields
 * through the constructors and setters before discovery, and servicefoundCallBack reads them to
 * choose one BlueLockPub method. Most reply callbacks disconnect the device and set the device
 * field to null, so an instance serves a single exchange unless setDevice is called again. A
 * device-info reply is followed by a time-setting frame, and key reads page through the entries
 * one index at a time.
 */
package com.dh.bluelock.pub;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.service.BluetoothBoardService;
import com.dh.bluelock.util.FrameUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class DeviceOperationCallback implements BlueLockPubCallBack {

	final BlueLockPub pub;
	private LEDevice device;
	private String password;
	private String userId;
	private int keyIndex;
	private String extInfo;
	private int signIndex;
	private int keyType;
	private String keyData;
	private int startTime;
	private int endTime;
	private int permission;
	private int operation; // 服务发现后要执行的操作，见 servicefoundCallBack
	private int mode;
	private int delay;
	private int ledTime;
	private int buzzerTime;
	private int doorUserId;
	private String newPassword;
	private String newName;
	private int heartBeatInterval;
	private int heartBeatTimeout;

	/**
	 * keyOffset and totalCount hold the paging position for OP_READ_KEYS, and each
	 * readPaswdAndCardKeyCallBack reply overwrites them.
	 */
	private int keyOffset = 0;
	private int totalCount = 0;
	/**
	 * Gates readDeviceInfoCallBack. While false, which is the default, the reply causes a
	 * disconnect instead of a time frame, and only setReadSucceeded changes it.
	 */
	private boolean readSucceeded;
	private int flashIndex;
	/**
	 * Passed as is to flashAddKey for OP_FLASH_ADD_KEY. This class neither reads nor copies the
	 * elements.
	 */
	private List cardKeyList;
	private List pinKeyList;
	private String keyCode;
	private Date clockTime;
	// 服务器设置
	private int[] serverIp;
	private int serverPort;
	private String serverHost;
	// iBeacon
	private int ibeaconMajor;
	private int ibeaconMinor;
	private int ibeaconTxPower;
	private int ibeaconInterval;
	private String ibeaconUuid;

	public void setReadSucceeded(boolean readSucceeded) {
		this.readSucceeded = readSucceeded;
	}

	public DeviceOperationCallback(BlueLockPub pub,
			LEDevice device, String password) {
		this.pub = pub;
		this.device = device;
		this.password = password;
		// The short constructor always queues a device-info read.
		this.operation = BlueLockPub.OP_READ_DEVICE_INFO;
		resetProgress();
	}

	/**
	 * Fields that this constructor does not take stay at Java defaults (0, false or null) until
	 * their setters are called.
	 */
	public DeviceOperationCallback(BlueLockPub pub,
			LEDevice device, String password, String userId, String extInfo,
			int operation) {
		this.pub = pub;
		this.device = device;
		this.password = password;
		this.userId = userId;
		this.extInfo = extInfo;
		this.operation = operation;
		resetProgress();
	}

	/**
	 * Restarts key paging so that OP_READ_KEYS reads from offset 0.
	 */
	private void resetProgress() {
		keyOffset = 0;
		totalCount = 0;
	}

	@Override
	public void onBleInit(int status) {

	}

	@Override
	public void scanDeviceCallBack(LEDevice device, int status,
			int lockFlag) {

	}

	@Override
	public void scanDeviceEndCallBack(int status) {

	}

	@Override
	public void connectDeviceCallBack(int status, int type) {

	}

	@Override
	public void connectingDeviceCallBack(int status) {

	}

	@Override
	public void disconnectDeviceCallBack(int status, int type) {
		// Runs on every disconnect, whatever the status or type, removing pub.oneKeyTask before
		// pub.onDisconnected is called.
		pub.removeResultCallBack(pub.oneKeyTask);
		pub.onDisconnected();
	}

	@Override
	public void servicefoundCallBack(int status, int found) {
		// Commands are sent only when status is 0 and found is 1. Any other service-found report
		// leaves the link open with nothing sent.
		if (status == 0 && found == 1) {
			Calendar cal;

			// The operation code selects one command, and each case reads only the fields that
			// command needs, so those fields must be set beforehand. device must be non-null here.
			// An unknown code falls through to default and sends nothing.
			switch (operation) {
			case BlueLockPub.OP_OPEN:
				pub.openDevice(device, device.getDeviceId(), password);
				break;
			case BlueLockPub.OP_OPEN_USER_ID:
				pub.openDeviceUserId(device, device.getDeviceId(), password,
						userId);
				break;
			case BlueLockPub.OP_OPEN_EXT:
				pub.openDeviceExt(device, userId, extInfo);
				break;
			case BlueLockPub.OP_READ_DEVICE_INFO:
				pub.readDeviceInfo(device, password);
				break;
			case BlueLockPub.OP_ADD_KEY:
				pub.addPaswdAndCardKey(device, device.getDeviceId(), password,
						keyType, userId, keyData, startTime, endTime,
						permission);
				break;
			// Key reads pass the device's stored password from getDevicePsw instead of the
			// password field. They start at keyOffset, which is 0 after construction.
			case BlueLockPub.OP_READ_KEYS:
				pub.readPaswdAndCardKey(device, device.getDeviceId(),
						device.getDevicePsw(), keyOffset);
				break;
			case BlueLockPub.OP_DELETE_KEY:
				pub.deletePaswdAndCardKey(device, device.getDeviceId(),
						password, keyIndex, userId);
				break;
			case BlueLockPub.OP_MODIFY_PASSWORD:
				pub.modifyDevicePassword(device, device.getDeviceId(),
						password, newPassword);
				break;
			case BlueLockPub.OP_MODIFY_NAME:
				pub.modifyDeviceName(device, device.getDeviceId(), password,
						newName);
				break;
			case BlueLockPub.OP_OPEN_WITH_SIGN:
				pub.openLockWithUserSign(device, extInfo, signIndex);
				break;
			case BlueLockPub.OP_SET_DEVICE_CONFIG:
				pub.setDeviceConfig(device, device.getDeviceId(), password,
						mode, delay, ledTime, buzzerTime);
				break;
			case BlueLockPub.OP_CLOSE:
				pub.closeDevice(device, device.getDeviceId(), password);
				break;
			case BlueLockPub.OP_READ_VER:
				pub.readVerInfo(device);
				break;
			case BlueLockPub.OP_WIFI_HEARTBEAT:
				pub.configWifiHeartBeat(device, device.getDeviceId(), password,
						heartBeatInterval, heartBeatTimeout);
				break;
			// Uses the openDevice overload that takes doorUserId as a fourth argument, unlike
			// OP_OPEN.
			case BlueLockPub.OP_OPEN_DOOR_USER:
				pub.openDevice(device, device.getDeviceId(), password,
						doorUserId);
				break;
			case BlueLockPub.OP_FLASH_ADD_KEY:
				pub.flashAddKey(device, device.getDeviceId(), password,
						flashIndex, cardKeyList, pinKeyList);
				break;
			// OP_FLASH_READ_KEY sends no command.
			case BlueLockPub.OP_FLASH_READ_KEY:
				break;
			case BlueLockPub.OP_FLASH_DELETE_KEY:
				pub.flashDeleteKey(device, device.getDeviceId(), password,
						flashIndex, keyCode);
				break;
			case BlueLockPub.OP_READ_IBEACON_CONFIG:
				pub.readIbeaconConfig(device, device.getDeviceId(),
						password);
				break;
			case BlueLockPub.OP_SET_IBEACON_CONFIG:
				pub.setIbeaconConfig(device, device.getDeviceId(),
						password, ibeaconMajor, ibeaconMinor, ibeaconTxPower,
						ibeaconInterval);
				break;
			case BlueLockPub.OP_SET_IBEACON_UUID:
				pub.setIbeaconUUID(device, device.getDeviceId(), password, ibeaconUuid);
				break;
			case BlueLockPub.OP_READ_DEVICE_CONFIG:
				pub.readDeviceConfig(device, device.getDeviceId(), password);
				break;
			case BlueLockPub.OP_READ_CLOCK:
				pub.readClock(device, device.getDeviceId(), password);
				break;
			case BlueLockPub.OP_SET_CLOCK:
				// Calendar.MONTH counts from zero, so March is sent as 2 + 1 = 3. clockTime must
				// be set before OP_SET_CLOCK runs.
				cal = Calendar.getInstance();
				cal.setTime(clockTime);
				pub.setClock(device, device.getDeviceId(), password, 
						cal.get(Calendar.YEAR), 
						cal.get(Calendar.MONTH) + 1, 
						cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE), 
						cal.get(Calendar.SECOND));
				break;
			case BlueLockPub.OP_SET_DEFAULT_DEVICE:
				pub.setDefaultDevice(device, device.getDeviceId());
				break;
			case BlueLockPub.OP_CONFIG_SERVER:
				pub.configServer(device, device.getDeviceId(), password, serverPort, serverIp[0], serverIp[1], serverIp[2], serverIp[3], serverHost);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void readDeviceInfoCallBack(int status, String deviceId, int batteryPercent) {
		// Status and battery level are not checked, so only readSucceeded decides between a
		// disconnect and the time write.
		if (readSucceeded == false) {
			pub.disconnectDevice(this.device);
			return;
		}
		BluetoothBoardService service = pub.boardService;
		if (service == null) {
			return;
		}
		// The frame is written only while the service reports connection state 2; any other state
		// skips the write without a disconnect. It carries the phone's current local time and the
		// deviceId from this reply, not from the device field, and is built as hex text before
		// conversion to bytes.
		if (2 == service.getConnectionState()) {
			Calendar calendar = Calendar.getInstance();
			byte[] deviceTimeFrame = FrameUtils.hexToBytes(FrameUtils.buildDeviceTimeFrame(deviceId,
					password, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND)));
			service.writeData(deviceTimeFrame);
		}
	}

	@Override
	public void readDeviceConfigCallBack(int status, int mode, int errorDelay,
			int ledTime, int buzzerTime) {
		// Reported values replace what the setters stored only on status 0. The device is
		// disconnected whatever the status.
		if (status == 0) {
			this.delay = errorDelay;
			this.ledTime = ledTime;
			this.buzzerTime = buzzerTime;
			this.mode = mode;
		}
		// The null check and the reset mean that only the first reply disconnects, and later
		// duplicate replies do nothing.
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public void setDeviceConfigCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	@Override
	public void modifyDevicePasswordCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	@Override
	public void modifyDeviceNamCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public void readInputStatusCallBack(int status, int inputStatus) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	@Override
	public void openCloseDeviceCallBack(int status, int type, String... args) {
		// For device type 2 the link is left open after an open or close result. The type string
		// must parse as an integer. A result after the device is cleared does nothing.
		if (device != null && 2 == Integer.parseInt(device.getDeviceType())) {
			return;
		}
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public void resetDeviceCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	@Override
	public void registeDeviceCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	/**
	 * Example: a reply with size 5 and i 2 stores offset 2 and total 5, then requests index 3. The
	 * reply carrying i 5 reaches the total and disconnects. A size of 0 means there are no keys
	 * and disconnects at once. Unlike most callbacks, this one keeps device so that the next
	 * request can use it.
	 */
	@Override
	public void readPaswdAndCardKeyCallBack(int status, int size, int i,
			String flag, int num) {
		if (size == 0) {
			pub.disconnectDevice(this.device);
			return;
		}
		keyOffset = i;
		totalCount = size;
		if (keyOffset >= totalCount) {
			pub.disconnectDevice(this.device);
			return;
		}
		// If the service is gone or not in state 2, paging stops without any disconnect call, and
		// the link stays as it is.
		BluetoothBoardService service = pub.boardService;
		if (service == null) {
			return;
		}
		if (2 == service.getConnectionState()) {
			pub.readPaswdAndCardKey(this.device, this.device.getDeviceId(),
					this.device.getDevicePsw(), keyOffset + 1);
		}
	}

	@Override
	public void addPaswdAndCardKeyCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	@Override
	public void deletePaswdAndCardKeyCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	@Override
	public void readClockCallBack(int status, int year, int month, int day,
			int hour, int minute, int second) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public void setClockCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	/**
	 * Setters only store values. They take effect the next time servicefoundCallBack sees a
	 * successful discovery, so they must be called before that.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setKeyIndex(int keyIndex) {
		this.keyIndex = keyIndex;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

	public void setSignIndex(int signIndex) {
		this.signIndex = signIndex;
	}

	public void setKeyType(int keyType) {
		this.keyType = keyType;
	}

	public void setKeyData(String keyData) {
		this.keyData = keyData;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	public void setDevice(LEDevice device) {
		this.device = device;
	}

	/**
	 * Changing the operation after discovery does nothing until another report with status 0 and
	 * found 1 arrives.
	 */
	public void setOperation(int operation) {
		this.operation = operation;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setLedTime(int ledTime) {
		this.ledTime = ledTime;
	}

	public void setBuzzerTime(int buzzerTime) {
		this.buzzerTime = buzzerTime;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public void setHeartBeatInterval(int heartBeatInterval) {
		this.heartBeatInterval = heartBeatInterval;
	}

	public void setHeartBeatTimeout(int heartBeatTimeout) {
		this.heartBeatTimeout = heartBeatTimeout;
	}

	public void setDoorUserId(int doorUserId) {
		this.doorUserId = doorUserId;
	}

	@Override
	public void readVerInfoCallBack(int status, String firmwareVersion, String hardwareVersion,
			int deviceType) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	@Override
	public void configWifiCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}

	}

	@Override
	public void configServerCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	@Override
	public void configWifiHeartBeatCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
	}

	public void setFlashIndex(int flashIndex) {
		this.flashIndex = flashIndex;
	}

	public void setCardKeyList(List cardKeyList) {
		this.cardKeyList = cardKeyList;
	}

	public void setPinKeyList(List pinKeyList) {
		this.pinKeyList = pinKeyList;
	}

	public void setKeyCode(String keyCode) {
		this.keyCode = keyCode;
	}

	public void setClockTime(Date clockTime) {
		this.clockTime = clockTime;
	}

	public void setServerIp(int[] serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public void setIbeaconMajor(int ibeaconMajor) {
		this.ibeaconMajor = ibeaconMajor;
	}

	public void setIbeaconMinor(int ibeaconMinor) {
		this.ibeaconMinor = ibeaconMinor;
	}

	public void setIbeaconTxPower(int ibeaconTxPower) {
		this.ibeaconTxPower = ibeaconTxPower;
	}

	public void setIbeaconInterval(int ibeaconInterval) {
		this.ibeaconInterval = ibeaconInterval;
	}

	public void setIbeaconUuid(String ibeaconUuid) {
		this.ibeaconUuid = ibeaconUuid;
	}

	/**
	 * The flash key replies do not disconnect, so after a flash operation the link stays open
	 * until something else closes it.
	 */
	@Override
	public void flashAddKeyCallBack(int status) {
		
	}

	@Override
	public void flashReadKeyWithIndexCallBack(int status) {
		
	}

	@Override
	public void flashDeleteKeyCallBack(int status) {
		
	}

	@Override
	public void setDefaultDeviceCallBack(int status) {
		if (device != null) {
			pub.disconnectDevice(device);
			device = null;
		}
		
	}
}
