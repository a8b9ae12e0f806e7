/*
 * Acts as the single entry point of a Bluetooth LE lock SDK: bleLockInit builds one shared
 * instance, wires a scanner, two handlers and a broadcast receiver, and starts the board service
 * that commands are written to. Most command methods arm a timeout message, check that the board
 * service exists (and in many methods that it is ready) and is in connection state 2, then write a
 * frame built by FrameUtils; if a check fails they report a negative result code at once. Replies
 * reach onDataArrived as a two-character command code plus data, are parsed by FrameUtils and
 * passed to resultCallBack and to every enabled listener in callBackMap, after all pending
 * timeouts are cancelled. The one-key methods reuse one DeviceOperationCallback, load it with the
 * request's parameters, set operateState to MODE_ONE_KEY, register it as a listener and start a
 * connection, so service discovery goes only to that task until resetOperateState runs.
 */
package com.dh.bluelock.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.dh.bluelock.callback.BlueLockPubCallBack;
import com.dh.bluelock.callback.ServiceDataReadCallBack;
import com.dh.bluelock.imp.BlueLockPubImp;
import com.dh.bluelock.imp.IBeaconInterface;
import com.dh.bluelock.imp.OneKeyInterface;
import com.dh.bluelock.imp.ProximityLockMode;
import com.dh.bluelock.imp.ScanLockMode;
import com.dh.bluelock.object.LEDevice;
import com.dh.bluelock.scan.BleScanner;
import com.dh.bluelock.service.BluetoothBoardService;
import com.dh.bluelock.util.FrameUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BlueLockPub implements ServiceDataReadCallBack,
		BlueLockPubImp, IBeaconInterface, OneKeyInterface {

	private String className = BlueLockPub.class.getName();

	/**
	 * Singleton filled by the first bleLockInit call and kept afterwards; bleLockUnInit releases
	 * its receiver, service and listeners but leaves this reference set, so a later bleLockInit
	 * reuses the same object and skips its construction block.
	 */
	private static BlueLockPub instance = null;
	/**
	 * Always an application context, taken in the constructor, so keeping it in a static singleton
	 * does not hold on to an Activity.
	 */
	private Context context;

	private final boolean enabledFlag = true;
	private final boolean disabledFlag = false;

	/**
	 * Adapter from the system BluetoothManager, read once in bleLockInit; it is checked there for
	 * being enabled and its address feeds getBleSerial.
	 */
	BluetoothAdapter bluetoothAdapter;

	private IntentFilter scanIntentFilter;
	private IntentFilter stateIntentFilter;

	/**
	 * One receiver object serves both intent filters; receiverRegistered records whether it is
	 * currently registered so bleLockInit does not register it twice and bleLockUnInit unregisters
	 * it only once.
	 */
	private ServiceBroadcastReceiver connectionReceiver;
	private boolean receiverRegistered = false;

	/**
	 * Receives the DISCONNECT_CODE message that disconnectDevice posts with a 200 ms delay.
	 */
	private Handler messageHandler;
	/**
	 * Receives the delayed CMD_* timeout messages from scheduleTimeout; cancelAllTimeouts clears
	 * them when a reply, a connection status or a service discovery arrives first.
	 */
	private Handler timeoutHandler;

	/**
	 * Bound board service used for every write. Within this class it is only read and cleared by
	 * bleLockUnInit; while it is null, connectDevice binds the service and most command methods
	 * report -1.
	 */
	BluetoothBoardService boardService;
	/**
	 * Set by connectDevice when it binds the service; bleLockUnInit unbinds with it only while
	 * boardService is also non-null.
	 */
	private BoardServiceConnection boardConnection;

	/**
	 * Scanner from BleScanner.getInstance; it is given resultCallBack and callBackMap so scan
	 * results reach the same listeners as command replies.
	 */
	private BleScanner bleController;

	/** 结果回调集合 */
	BlueLockPubCallBack resultCallBack;
	/**
	 * Listener registry: keys are BlueLockPubCallBack objects, values are Boolean enabled flags.
	 * addResultCallBack puts or re-enables with true, removeResultCallBack only flips the flag to
	 * false, and removeDisabledCallBacks, run from bleLockInit, deletes the false entries. Each
	 * notification loop skips disabled entries. The map stays null when the phone lacks BLE
	 * support.
	 */
	HashMap callBackMap;

	/**
	 * Message codes posted to timeoutHandler by scheduleTimeout; each request method arms the code
	 * for its own request. cancelAllTimeouts removes each of them by name, so a new code has to be
	 * added there as well.
	 */
	static final int CMD_CONNECT = 1;
	static final int CMD_DISCONNECT = 2;
	static final int CMD_READ_VER = 3;
	static final int CMD_READ_DEVICE_INFO = 4;
	static final int CMD_READ_DEVICE_CONFIG = 5;
	static final int CMD_SET_DEVICE_CONFIG = 6;
	static final int CMD_MODIFY_PASSWORD = 7;
	static final int CMD_MODIFY_NAME = 8;
	static final int CMD_OPEN_DEVICE = 9;
	static final int CMD_CLOSE_DEVICE = 10;
	static final int CMD_RESET_DEVICE = 11;
	static final int CMD_OPEN_DEVICE_USER = 12;
	static final int CMD_OPEN_DEVICE_EXT = 13;
	static final int CMD_CLOSE_DEVICE_USER = 14;
	static final int CMD_READ_PASSWORD_CARD = 15;
	static final int CMD_ADD_PASSWORD_CARD = 16;
	static final int CMD_DELETE_PASSWORD_CARD = 17;
	static final int CMD_READ_CLOCK = 18;
	static final int CMD_SET_CLOCK = 19;
	static final int CMD_OPEN_WITH_SIGN = 20;
	static final int CMD_WIFI_SSID = 21;
	static final int CMD_WIFI_PASSWORD = 22;
	static final int CMD_SERVER_CONFIG = 23;
	static final int CMD_RESERVED = 24;
	static final int CMD_WIFI_HEARTBEAT_CONFIG = 25;
	/**
	 * Values jump from 25 to 32 here; no constant in this block takes 26 to 31.
	 */
	static final int CMD_FLASH_ADD_KEY = 32;
	static final int CMD_SET_DEFAULT_DEVICE_SLOT = 33;
	static final int CMD_FLASH_DELETE_KEY = 34;
	static final int CMD_IBEACON_READ = 35;
	static final int CMD_IBEACON_SET = 36;
	static final int CMD_IBEACON_UUID = 37;
	static final int CMD_SET_DEFAULT_DEVICE = 38;
	
	/**
	 * Same value as CMD_WIFI_HEARTBEAT_CONFIG, but it is posted to messageHandler rather than
	 * timeoutHandler, so the two never meet and cancelAllTimeouts does not remove a pending
	 * disconnect.
	 */
	static final int DISCONNECT_CODE = 25;
	

	/**
	 * Delay before a timeout message fires: 5000 ms for every request except CMD_CONNECT, which
	 * gets LONG_TIMEOUT_MS, 8000 ms.
	 */
	private final int DEFAULT_TIMEOUT_MS = 5000;
	private final int LONG_TIMEOUT_MS = 8000;

	/** 一键操作任务 */
	DeviceOperationCallback oneKeyTask;

	/**
	 * Created by setLockMode(1, ...) and registered as a listener; oneKeyOpenDevice and
	 * oneKeyOpenDeviceUserId ask it for the target device while lockMode is 1. Null before that
	 * and after a mode other than 1 or 3 tears it down.
	 */
	private ProximityLockMode proximityLockMode;
	/**
	 * Created by setLockMode(3, ...) and registered as a listener; the lockMode 3 open paths hand
	 * the open to it. Null before that and after a mode other than 1 or 3 tears it down.
	 */
	private ScanLockMode scanLockMode;

	/** 正常模式 */
	private static final int MODE_NORMAL = 1;
	/** 一键操作 */
	private static final int MODE_ONE_KEY = 2;
	/**
	 * Every one-key method sets this to MODE_ONE_KEY. While it is so, connectDevice and
	 * notifyServiceFound report service discovery only to oneKeyTask. resetOperateState puts it
	 * back to MODE_NORMAL.
	 */
	int operateState = MODE_NORMAL;
	/**
	 * Holds the value last passed to setLockMode, stored even when it is not 1, 2 or 3;
	 * bleLockInit sets 2. The oneKeyOpen methods switch on it to choose where the target device
	 * comes from.
	 */
	private int lockMode;

	/**
	 * Operation codes handed to oneKeyTask through its constructor and setOperation to select the
	 * one-key request it carries.
	 */
	static final int OP_OPEN = 1;
	static final int OP_OPEN_USER_ID = 2;
	static final int OP_OPEN_EXT = 3;
	static final int OP_READ_DEVICE_INFO = 4;
	static final int OP_ADD_KEY = 5;
	static final int OP_READ_KEYS = 6;
	static final int OP_DELETE_KEY = 7;
	static final int OP_MODIFY_PASSWORD = 8;
	static final int OP_MODIFY_NAME = 9;
	static final int OP_OPEN_WITH_SIGN = 10;
	static final int OP_SET_DEVICE_CONFIG = 11;
	static final int OP_CLOSE = 12;
	static final int OP_DISCONNECT = 13;
	static final int OP_READ_VER = 14;
	static final int OP_WIFI_HEARTBEAT = 15;
	static final int OP_OPEN_DOOR_USER = 16;
	static final int OP_FLASH_ADD_KEY = 17;
	static final int OP_FLASH_READ_KEY = 18;
	static final int OP_FLASH_DELETE_KEY = 19;
	static final int OP_READ_IBEACON_CONFIG = 20;
	static final int OP_SET_IBEACON_CONFIG = 21;
	static final int OP_SET_IBEACON_UUID = 22;
	static final int OP_READ_DEVICE_CONFIG = 23;
	static final int OP_READ_CLOCK = 24;
	static final int OP_SET_CLOCK = 25;
	/**
	 * Values jump from 25 to 32 here.
	 */
	static final int OP_CONFIG_SERVER = 32;
	static final int OP_SET_DEFAULT_DEVICE = 33;


	/**
	 * Proximity mode is checked first, so when both mode objects exist its device is returned;
	 * null when neither mode has been set up.
	 */
	@Override
	public LEDevice getOperateLEDevice() {
		if(proximityLockMode!=null){
			return proximityLockMode.getLeDevice();
		}
		if(scanLockMode!=null){
			return scanLockMode.getLeDevice();
		}
		return null;
	}

	/**
	 * 初始化蓝牙锁SDK
	 * 
	 * <pre>
	 * 在使用其他API前必须先调用此方法
	 * </pre>
	 * 
	 * @param context
	 *            上下文
	 * @return 手机蓝牙锁组件
	 */
	public static BlueLockPub bleLockInit(Context context) {
		// Normalised to the application context before anything else, so neither the feature check
		// nor the singleton keeps a shorter-lived context.
		context = context.getApplicationContext();
		boolean isSupportBLE = isBleSupported(context);
		// Only the first call builds the instance; later calls go straight to receiver
		// registration and the purge of disabled listeners.
		if (instance == null) {
			instance = new BlueLockPub(context);
			// Without BLE support the instance is returned holding only its context: no map,
			// scanner, handlers, receiver or filters are created, and because instance is then
			// non-null this block is skipped on every later call too.
			if (!isSupportBLE) {
				return instance;
			}

			// The map is created before the scanner is wired, so setCallbackMap receives the same
			// map object that addResultCallBack fills later.
			instance.callBackMap = new HashMap();
			instance.bleController = BleScanner.getInstance(instance.context);
			instance.bleController
					.setCallback(instance.resultCallBack);
			instance.bleController.setCallbackMap(instance.callBackMap);
			// Both handlers take this instance: the timeout handler receives the CMD_* codes from
			// scheduleTimeout and the other receives DISCONNECT_CODE from disconnectDevice.
			instance.timeoutHandler = new CallbackHandler(instance);
			instance.messageHandler = new HeartbeatHandler(instance);
			instance.connectionReceiver = new ServiceBroadcastReceiver(
					instance);
			BluetoothManager bluetoothManager = (BluetoothManager) instance.context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			instance.bluetoothAdapter = bluetoothManager.getAdapter();
			// The first filter carries the four custom action strings and the second the adapter's
			// ACTION_STATE_CHANGED; both go to the same receiver below.
			instance.scanIntentFilter = new IntentFilter();
			instance.scanIntentFilter
					.addAction("scanDevice");
			instance.scanIntentFilter
					.addAction("connDevice");
			instance.scanIntentFilter
					.addAction("dataArrive");
			instance.scanIntentFilter
					.addAction("serviceAction");
			instance.stateIntentFilter = new IntentFilter();
			instance.stateIntentFilter
					.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			// Default mode 2 makes the one-key open paths use the device passed by the caller
			// until setLockMode picks another mode.
			instance.lockMode = 2;
			// If Bluetooth is off, EnableTask is started on a new thread and initialisation
			// carries on without waiting for it.
			if (!instance.bluetoothAdapter.isEnabled()) {
				new Thread(new EnableTask(instance)).start();
			}

			// The board service is started here but not bound; binding happens in connectDevice
			// while boardService is still null.
			instance.context.startService(new Intent(instance.context,
					BluetoothBoardService.class));
		}

		// Runs on every call, including repeat ones, as long as BLE is supported.
		if (isSupportBLE) {
			// The flag keeps the receiver from being registered twice; bleLockUnInit clears it, so
			// an init after an uninit registers again.
			if (!instance.receiverRegistered) {
				instance.context.registerReceiver(
						instance.connectionReceiver,
						instance.scanIntentFilter);
				// The same receiver takes the adapter's state, so one unregisterReceiver ends both.
				instance.context.registerReceiver(
						instance.connectionReceiver,
						instance.stateIntentFilter);
				instance.receiverRegistered = true;
			}

			// Each init call purges the listeners that removeResultCallBack has disabled since the
			// last purge.
			instance.removeDisabledCallBacks();
		}

		return instance;
	}

	/** 移除已停用的回调 */
	private void removeDisabledCallBacks() {
		// A null map means BLE was not supported at init, so there is nothing to purge.
		try {
			if (this.callBackMap == null) {
				return;
			}

			// The walk uses the key set's own iterator, so iterator.remove can drop entries during
			// it without a ConcurrentModificationException.
			Iterator iterator = this.callBackMap.keySet().iterator();
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				// A false flag marks an entry disabled by removeResultCallBack; such entries are
				// deleted and enabled ones stay.
				boolean flag = ((Boolean) this.callBackMap.get(back)).booleanValue();
				if (!flag) {
					iterator.remove();
				}
			}
		} catch (Exception e) {
			// Any exception ends the purge without a report; entries already removed stay removed
			// and later ones stay in the map.
			return;
		}
	}

	public static void bleLockUnInit() {
		// Must run after bleLockInit, since instance is used without a null check. One
		// unregisterReceiver call ends both registrations of connectionReceiver.
		if (instance.receiverRegistered) {
			instance.context.unregisterReceiver(instance.connectionReceiver);
			instance.receiverRegistered = false;
		}

		// The service is unbound only when connectDevice created a connection object and
		// boardService was filled.
		if (instance.boardConnection != null
				&& instance.boardService != null) {
			instance.context.unbindService(instance.boardConnection);
		}

		// Stops the service, drops pending timeout messages so none fire after teardown, and
		// clears boardService so the next connectDevice binds again.
		if (instance.boardService != null) {
			instance.boardService.stopSelf();
			// Timeouts are only cancelled when a service existed; with no service any armed
			// timeout message stays queued.
			instance.cancelAllTimeouts();
			instance.boardService = null;
		}

		try {
			if (instance.callBackMap == null) {
				return;
			}

			// Listeners are removed, but the map object survives, so the scanner that was given it
			// keeps the same, now empty, map.
			instance.callBackMap.clear();
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Private so instances come only from bleLockInit.
	 */
	private BlueLockPub(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Asks the package manager for the BLE system feature; both bleLockInit and bleInit gate on
	 * it.
	 */
	private static boolean isBleSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}
	

	/**
	 * Synchronized with stopScanDevice so a start and a stop on the scanner do not interleave on
	 * this object; scanPeriod is passed to the scanner unchanged.
	 */
	private synchronized void startScan(int scanPeriod) {
		this.bleController.setScanning(true, scanPeriod);
	}

	@Override
	public synchronized void stopScanDevice() {
		this.bleController.stopScan();
	}

	/**
	 * 注册业务结果回调接口
	 * 
	 * @param callBack
	 *            结果回调接口
	 */
	@Override
	public void setResultCallBack(BlueLockPubCallBack callBack) {
		// The field is always updated; the scanner is updated only when it exists, which it does
		// not on a phone without BLE support.
		this.resultCallBack = callBack;
		if (this.bleController != null) {
			this.bleController.setCallback(callBack);
		}
	}

	/**
	 * 设置开锁模式
	 * 
	 * @param lockMode
	 *            1 触碰锁，2 一键开锁，3 扫描锁
	 * @param deviceList
	 *            蓝牙锁List
	 * 
	 * @param needCmpRssi
	 *            是否需要比较信号强度
	 */
	@Override
	public void setLockMode(int lockMode, List deviceList, boolean needCmpRssi) {
		// The mode is stored before the switch, so an unknown value still becomes lockMode even
		// though it only tears down the mode objects.
		this.lockMode = lockMode;
		switch (lockMode) {
		// Touch mode: the first call creates, registers and starts ProximityLockMode; later calls
		// replace its device list and RSSI flag and start it again.
		case 1:
			if (this.proximityLockMode == null) {
				this.proximityLockMode = new ProximityLockMode(this.context,
						deviceList, needCmpRssi);
				addResultCallBack(this.proximityLockMode);
				this.proximityLockMode.start();
			} else {
				this.proximityLockMode.setDeviceList(deviceList);
				this.proximityLockMode.setNeedCmpRssi(needCmpRssi);
				this.proximityLockMode.start();
			}
			break;
		// Scan mode: created and registered as a listener like mode 1, but not started here; the
		// lockMode 3 open calls drive it through openDevice.
		case 3:
			if (this.scanLockMode == null) {
				this.scanLockMode = new ScanLockMode(this.context, deviceList,
						needCmpRssi);
				addResultCallBack(this.scanLockMode);
			} else {
				this.scanLockMode.setDeviceList(deviceList);
				this.scanLockMode.setNeedCmpRssi(needCmpRssi);
			}
			break;
		// Any other value, 2 included, stops both mode objects, disables them in callBackMap and
		// drops the references, so getOperateLEDevice returns null afterwards. Disabled entries
		// stay in the map until the next bleLockInit purges them.
		default:
			if (this.proximityLockMode != null) {
				this.proximityLockMode.stop();
				removeResultCallBack(this.proximityLockMode);
				this.proximityLockMode = null;
			}
			if (this.scanLockMode != null) {
				this.scanLockMode.stop();
				removeResultCallBack(this.scanLockMode);
				this.scanLockMode = null;
			}

		}

	}

	/**
	 * 检查手机蓝牙状态
	 * 
	 * @return 0 正常；-4 不支持蓝牙功能；-5 蓝牙未打开
	 */
	@Override
	public int bleInit(Context context) {
		// Independent of the singleton: it checks the context it is given and returns -4 before
		// looking at the adapter at all.
		if (!isBleSupported(context)) {
			return -4;
		}
		// -5 is the same code onBleStateChanged reports when the adapter turns off, and 0 the code
		// it reports when it turns on.
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (!bluetoothManager.getAdapter().isEnabled()) {
			return -5;
		}
		return 0;
	}

	/**
	 * 扫描蓝牙设备
	 * 
	 * @param scanPeriod
	 *            扫描时间
	 */
	@Override
	public void scanDevice(int scanPeriod) {
		// Goes through the static instance rather than this; with the singleton they are the same
		// object.
		instance.startScan(scanPeriod);
	}

	@Override
	public void scanBeaconDevice(int scanPeriod, boolean flag) {
		// Both arguments are passed to the scanner unchanged; unlike scanDevice and stopScanDevice
		// this call is not synchronized.
		this.bleController.startScan(scanPeriod, flag);
	}

	/**
	 * 连接设备
	 * 
	 * <pre>
	 * 服务已就绪时直接通过{@link BlueLockPubCallBack#servicefoundCallBack(int,int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝牙锁设备信息，不可为空
	 */
	@Override
	public void connectDevice(LEDevice device) {
		try {
			// Three paths: service bound and ready, service bound but not ready, or no service
			// yet.
			if (this.boardService != null) {
				// Already ready: no new connection is made and no timeout is armed; service
				// discovery is reported straight away as result 0 with status 1.
				if (this.boardService.isReady()) {
					// In one-key mode only the task is told; each one-key method creates
					// oneKeyTask before it sets this state and calls connectDevice.
					if (operateState == MODE_ONE_KEY) {
						oneKeyTask.servicefoundCallBack(0, 1);
						return;
					}
					if (this.resultCallBack != null) {
						this.resultCallBack.servicefoundCallBack(0, 1);
					}
					// Outside one-key mode resultCallBack and then each enabled map entry get the
					// same (0, 1) report.
					for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
						if ((Boolean) this.callBackMap.get(back)) {
							back.servicefoundCallBack(0, 1);
						}
					}
					return;
				}
				// Bound but not ready: the service is asked to connect by address, and control
				// falls through to arm the 8000 ms connect timeout.
				this.boardService.connect(device.getDeviceAddr());
			} else {
				Intent intent = new Intent(this.context,
						BluetoothBoardService.class);
				// With no service yet, bind and create it. The connection
				// object carries the device.
				this.boardConnection = new BoardServiceConnection(this, device);
				this.context.bindService(intent, this.boardConnection, Context.BIND_AUTO_CREATE);
			}

			// Reached on both connect paths; scheduleTimeout first clears any other pending
			// timeout, so a connect replaces an earlier request's timeout.
			this.scheduleTimeout(CMD_CONNECT);
		} catch (Exception e) {
			// Any exception here is dropped and no listener is told.
			;
		}
	}

	/**
	 * 断开连接
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void disconnectDevice(LEDevice device) {
		// The timeout is armed even when no service exists; in that case nothing else happens and
		// only the timeout message can follow.
		this.scheduleTimeout(CMD_DISCONNECT);
		if (this.boardService != null) {
			// Nothing is disconnected here directly. A DISCONNECT_CODE message is posted to
			// messageHandler 200 ms later; removing first collapses repeated calls into one
			// pending message.
			this.messageHandler.removeMessages(DISCONNECT_CODE);
			this.messageHandler.sendEmptyMessageDelayed(DISCONNECT_CODE, 200L);
		}

	}

	/**
	 * 蓝牙锁设备识别
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#readDeviceInfoCallBack(int,String, int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void readDeviceInfo(LEDevice device, String password) {
		// The 5000 ms timeout is armed before the checks, so it is still pending when a failure is
		// reported at once.
		this.scheduleTimeout(CMD_READ_DEVICE_INFO);
		BluetoothBoardService service = this.boardService;
		// Placeholder id sent to listeners on the two failure paths.
		String emptyId = "00000000";
		try {
			// Writing needs a bound, ready service in connection state 2; the frame is built from
			// the password alone and the device argument is not read.
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildReadDeviceInfoFrame(password));
					return;
				}
				// Ready but not in state 2 gives result -2 with the placeholder id and 0.
				if (this.resultCallBack != null) {
					this.resultCallBack.readDeviceInfoCallBack(-2, emptyId, 0);
				}
				for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
					if ((Boolean) this.callBackMap.get(back)) {
						back.readDeviceInfoCallBack(-2, emptyId, 0);
					}
				}
				return;
			}
			// No service, or a service that is not ready, gives result -1.
			if (this.resultCallBack != null) {
				this.resultCallBack.readDeviceInfoCallBack(-1, emptyId, 0);
			}
			for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
				if ((Boolean) this.callBackMap.get(back)) {
					back.readDeviceInfoCallBack(-1, emptyId, 0);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void onDataArrived(String cmd, String data) {
		// One iterator, taken before dispatch, serves whichever branch runs; in each branch
		// resultCallBack is told first and then the enabled map entries.
		Iterator iterator = this.callBackMap.keySet().iterator();
		// Any arriving reply, recognised or not, clears every pending timeout.
		this.cancelAllTimeouts();
		// cmd is matched against fixed two-character uppercase hex codes; a code not listed here
		// is dropped after the timeouts are cleared.
		if (cmd.equals("7A")) {
			try {
				List fields = FrameUtils.parseVersionFields(data);
				// The SDK version string is a fixed prefix joined to FrameUtils.getCommandCode();
				// the firmware version is field 2 and field 3 is converted with parseHexInt.
				String sdkVersion = "V1.1 2016-04-04:" + FrameUtils.getCommandCode();
				if (this.resultCallBack != null) {
					this.resultCallBack.readVerInfoCallBack(0, (String) fields.get(2), sdkVersion,
							FrameUtils.parseHexInt((String) fields.get(3)));
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readVerInfoCallBack(0, (String) fields.get(2), sdkVersion,
								FrameUtils.parseHexInt((String) fields.get(3)));
					}
				}
			} catch (Exception e) {
				// A parse failure reports -3 with empty version strings and 0.
				if (this.resultCallBack != null) {
					this.resultCallBack.readVerInfoCallBack(-3, "", "", 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readVerInfoCallBack(-3, "", "", 0);
					}
				}
			}
		} else if (cmd.equals("15")) {
			// Field 1 is the result, field 0 the id string and field 2 the extra int; a parse
			// failure reports -3 with an empty id.
			try {
				List fields = FrameUtils.parseReadDeviceInfoReply(data);
				if (this.resultCallBack != null) {
					this.resultCallBack.readDeviceInfoCallBack(FrameUtils.parseHexInt((String) fields.get(1)),
							(String) fields.get(0), FrameUtils.parseHexInt((String) fields.get(2)));
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readDeviceInfoCallBack(FrameUtils.parseHexInt((String) fields.get(1)),
								(String) fields.get(0), FrameUtils.parseHexInt((String) fields.get(2)));
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readDeviceInfoCallBack(-3, "", 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readDeviceInfoCallBack(-3, "", 0);
					}
				}
			}
		} else if (cmd.equals("16")) {
			// Only field 1, the result, is used; a parse failure reports -3.
			try {
				List fields = FrameUtils.parseSetDeviceConfigReply(data);
				if (this.resultCallBack != null) {
					this.resultCallBack.setDeviceConfigCallBack(FrameUtils.parseHexInt((String) fields.get(1)));
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.setDeviceConfigCallBack(FrameUtils.parseHexInt((String) fields.get(1)));
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.setDeviceConfigCallBack(-3);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.setDeviceConfigCallBack(-3);
					}
				}
			}
		} else if (cmd.equals("17")) {
			// These defaults are reported if parsing fails: result 1 with mode, delay, LED and
			// buzzer times 0. Fields parsed before the failure keep their parsed values, so a
			// partly readable reply reports a mix of real and default values.
			int result = 1;
			int mode = 0;
			int delay = 0;
			int ledTime = 0;
			int buzzerTime = 0;
			try {
				List fields = FrameUtils.parseReadDeviceConfigReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				mode = FrameUtils.parseHexInt((String) fields.get(2));
				delay = FrameUtils.parseHexInt((String) fields.get(3));
				ledTime = FrameUtils.parseHexInt((String) fields.get(4));
				buzzerTime = FrameUtils.parseHexInt((String) fields.get(5));
				if (this.resultCallBack != null) {
					this.resultCallBack.readDeviceConfigCallBack(result, mode, delay, ledTime, buzzerTime);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readDeviceConfigCallBack(result, mode, delay, ledTime, buzzerTime);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readDeviceConfigCallBack(result, mode, delay, ledTime, buzzerTime);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readDeviceConfigCallBack(result, mode, delay, ledTime, buzzerTime);
					}
				}
			}
		} else if (cmd.equals("18")) {
			// Failure here reports the preset result 1 or the parsed result, instead of a negative
			// code as in the branches above.
			int result = 1;
			try {
				List fields = FrameUtils.parseModifyPasswordReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.modifyDevicePasswordCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.modifyDevicePasswordCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.modifyDevicePasswordCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.modifyDevicePasswordCallBack(result);
					}
				}
			}
		} else if (cmd.equals("19")) {
			int result = 1;
			try {
				List fields = FrameUtils.parseModifyNameReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.modifyDeviceNamCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.modifyDeviceNamCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.modifyDeviceNamCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.modifyDeviceNamCallBack(result);
					}
				}
			}
		} else if (cmd.equals("1A")) {
			int result = 1;
			// status starts at -1, so a reply that cannot be parsed reports (1, -1); if only the
			// status field fails, the parsed result is kept with -1.
			int status = -1;
			try {
				List fields = FrameUtils.parseReadInputStatusReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				status = FrameUtils.parseHexInt((String) fields.get(2));
				if (this.resultCallBack != null) {
					this.resultCallBack.readInputStatusCallBack(result, status);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readInputStatusCallBack(result, status);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readInputStatusCallBack(result, status);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readInputStatusCallBack(result, status);
					}
				}
			}
		} else if (cmd.equals("1B") || cmd.equals("20") || cmd.equals("21") || cmd.equals("30")) {
			// Replies for four open variants share one parser; fields 1 and 2 are result and lock
			// state and field 0 the id string. A parse failure in this branch notifies nobody.
			try {
				List fields = FrameUtils.parseOpenDeviceReply(data);
				int result = FrameUtils.parseHexInt((String) fields.get(1));
				int state = FrameUtils.parseHexInt((String) fields.get(2));
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(result, state, (String) fields.get(0));
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(result, state, (String) fields.get(0));
					}
				}
			} catch (Exception e) {
				;
			}
		} else if (cmd.equals("1C")) {
			// Close reply; on a parse failure the two-argument callback is used, as there is no id
			// field to pass.
			int result = 1;
			int state = 0;
			try {
				List fields = FrameUtils.parseCloseDeviceReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				state = FrameUtils.parseHexInt((String) fields.get(2));
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(result, state, (String) fields.get(0));
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(result, state, (String) fields.get(0));
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(result, state);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(result, state);
					}
				}
			}
		} else if (cmd.equals("1E") || cmd.equals("1F")) {
			// User-id open and close replies share parseUserIdOpenCloseReply and the same
			// two-argument fallback as the close reply.
			int result = 1;
			int state = 0;
			try {
				List fields = FrameUtils.parseUserIdOpenCloseReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				state = FrameUtils.parseHexInt((String) fields.get(2));
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(result, state, (String) fields.get(0));
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(result, state, (String) fields.get(0));
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(result, state);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(result, state);
					}
				}
			}
		} else if (cmd.equals("7F")) {
			// Reset reply; a failure reports the preset 1, or the result if it was parsed first.
			int result = 1;
			try {
				List fields = FrameUtils.parseResetDeviceReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.resetDeviceCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.resetDeviceCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.resetDeviceCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.resetDeviceCallBack(result);
					}
				}
			}
		} else if (cmd.equals("7E")) {
			// Register reply, handled the same way with default 1.
			int result = 1;
			try {
				List fields = FrameUtils.parseRegisterDeviceReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.registeDeviceCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.registeDeviceCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.registeDeviceCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.registeDeviceCallBack(result);
					}
				}
			}
		} else if (cmd.equals("22")) {
			// Key read: fields 1, 2, 3 and 5 are converted to ints and field 4 is passed as the
			// key string; a failure reports -8 with zeros and an empty string.
			try {
				List fields = FrameUtils.parseKeyReply(data);
				int result = FrameUtils.parseHexInt((String) fields.get(1));
				int keyIndex = FrameUtils.parseHexInt((String) fields.get(2));
				int keyType = FrameUtils.parseHexInt((String) fields.get(3));
				int keyStatus = FrameUtils.parseHexInt((String) fields.get(5));
				if (this.resultCallBack != null) {
					this.resultCallBack.readPaswdAndCardKeyCallBack(result, keyIndex, keyType, (String) fields.get(4),
							keyStatus);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readPaswdAndCardKeyCallBack(result, keyIndex, keyType, (String) fields.get(4), keyStatus);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readPaswdAndCardKeyCallBack(-8, 0, 0, "", 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readPaswdAndCardKeyCallBack(-8, 0, 0, "", 0);
					}
				}
			}
		} else if (cmd.equals("23")) {
			// Add-key reply uses the shared parseKeyReply and reads only field 1.
			int result = 1;
			try {
				List fields = FrameUtils.parseKeyReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.addPaswdAndCardKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.addPaswdAndCardKeyCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.addPaswdAndCardKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.addPaswdAndCardKeyCallBack(result);
					}
				}
			}
		} else if (cmd.equals("27")) {
			// Flash add-key reply; default 1 on failure.
			int result = 1;
			try {
				List fields = FrameUtils.parseFlashAddKeyReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.flashAddKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.flashAddKeyCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.flashAddKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.flashAddKeyCallBack(result);
					}
				}
			}
		} else if (cmd.equals("26")) {
			// Flash read reply; only the result reaches the listeners.
			int result = 1;
			try {
				List fields = FrameUtils.parseFlashReadKeyReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.flashReadKeyWithIndexCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.flashReadKeyWithIndexCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.flashReadKeyWithIndexCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.flashReadKeyWithIndexCallBack(result);
					}
				}
			}
		} else if (cmd.equals("21")) {
			int result = 1;
			try {
				List fields = FrameUtils.parseKeyReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.addPaswdAndCardKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.addPaswdAndCardKeyCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.addPaswdAndCardKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					((Boolean) this.callBackMap.get(back)).booleanValue();
				}
			}
		} else if (cmd.equals("24")) {
			// Delete-key reply shares parseKeyReply with the read and add replies.
			int result = 1;
			try {
				List fields = FrameUtils.parseKeyReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.deletePaswdAndCardKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.deletePaswdAndCardKeyCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.deletePaswdAndCardKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.deletePaswdAndCardKeyCallBack(result);
					}
				}
			}
		} else if (cmd.equals("28")) {
			// Flash delete reply; default 1 on failure.
			int result = 1;
			try {
				List fields = FrameUtils.parseFlashDeleteKeyReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.flashDeleteKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.flashDeleteKeyCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.flashDeleteKeyCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.flashDeleteKeyCallBack(result);
					}
				}
			}
		} else if (cmd.equals("7C")) {
			// Clock read: fields 1 to 7 are result, year, month, day, hour, minute and second;
			// each defaults to 1 or 0 and keeps its parsed value if a later field fails.
			int result = 1;
			int year = 0;
			int month = 0;
			int day = 0;
			int hour = 0;
			int minute = 0;
			int second = 0;
			try {
				List fields = FrameUtils.parseTimestampFields(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				year = FrameUtils.parseHexInt((String) fields.get(2));
				month = FrameUtils.parseHexInt((String) fields.get(3));
				day = FrameUtils.parseHexInt((String) fields.get(4));
				hour = FrameUtils.parseHexInt((String) fields.get(5));
				minute = FrameUtils.parseHexInt((String) fields.get(6));
				second = FrameUtils.parseHexInt((String) fields.get(7));
				if (this.resultCallBack != null) {
					this.resultCallBack.readClockCallBack(result, year, month, day, hour, minute, second);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readClockCallBack(result, year, month, day, hour, minute, second);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readClockCallBack(result, year, month, day, hour, minute, second);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readClockCallBack(result, year, month, day, hour, minute, second);
					}
				}
			}
		} else if (cmd.equals("7D")) {
			// Set-clock reply; default 1 on failure.
			int result = 1;
			try {
				List fields = FrameUtils.parseSetClockReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.setClockCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.setClockCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.setClockCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.setClockCallBack(result);
					}
				}
			}
		} else if (cmd.equals("02")) {
			// Server-config reply; default 1 on failure.
			int result = 1;
			try {
				List fields = FrameUtils.parseConfigServerReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.configServerCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configServerCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.configServerCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configServerCallBack(result);
					}
				}
			}
		} else if (cmd.equals("0B")) {
			// Wi-Fi config reply, reported through configWifiCallBack, the same callback
			// configWifiSSID and configWifiPassword use for their failures.
			int result = 1;
			try {
				List fields = FrameUtils.parseConfigWifiReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.configWifiCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configWifiCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.configWifiCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configWifiCallBack(result);
					}
				}
			}
		} else if (cmd.equals("07")) {
			// Wi-Fi heartbeat reply; default 1 on failure.
			int result = 1;
			try {
				List fields = FrameUtils.parseWifiHeartBeatReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.configWifiHeartBeatCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configWifiHeartBeatCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.configWifiHeartBeatCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configWifiHeartBeatCallBack(result);
					}
				}
			}
		} else if (cmd.equals("79")) {
			// Default-device reply; default 1 on failure.
			int result = 1;
			try {
				List fields = FrameUtils.parseSetDefaultDeviceReply(data);
				result = FrameUtils.parseHexInt((String) fields.get(1));
				if (this.resultCallBack != null) {
					this.resultCallBack.setDefaultDeviceCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.setDefaultDeviceCallBack(result);
					}
				}
			} catch (Exception e) {
				if (this.resultCallBack != null) {
					this.resultCallBack.setDefaultDeviceCallBack(result);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.setDefaultDeviceCallBack(result);
					}
				}
			}
		}
	}

	/**
	 * The adapter's new state, reported with bleInit's codes: 0 when on, -5 when off. Other states
	 * report nothing.
	 */
	void onBleStateChanged(int state) {
		int result;
		if (state == BluetoothAdapter.STATE_ON) {
			result = 0;
		} else if (state == BluetoothAdapter.STATE_OFF) {
			result = -5;
		} else {
			return;
		}
		if (this.resultCallBack != null) {
			this.resultCallBack.onBleInit(result);
		}
		// Enabled map entries hear the same code after resultCallBack; unlike the reply paths, no
		// timeout is touched here.
		for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
			if ((Boolean) this.callBackMap.get(back)) {
				back.onBleInit(result);
			}
		}
	}

	@Override
	public void onDeviceConnStatus(int status) {
		// Every status clears pending timeouts first; statuses 1 and 2 then re-arm the connect
		// timeout, which gives a fresh 8000 ms on each of them.
		this.cancelAllTimeouts();
		Iterator iterator = this.callBackMap.keySet().iterator();
		switch (status) {
		// Status 0 is reported through both connectDeviceCallBack and disconnectDeviceCallBack,
		// and no timeout is re-armed.
		case 0:
			if (this.resultCallBack != null) {
				this.resultCallBack.connectDeviceCallBack(0, status);
				this.resultCallBack.disconnectDeviceCallBack(0, status);
			}

			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.connectDeviceCallBack(0, status);
					back.disconnectDeviceCallBack(0, status);
				}
			}
			break;
		// Status 1 adds connectingDeviceCallBack(0) to the connect report. Example: status 1 at 0
		// ms arms CMD_CONNECT for 8000 ms; a status 2 at 3000 ms replaces it with one due at 11000
		// ms.
		case 1:
			this.scheduleTimeout(CMD_CONNECT);
			if (this.resultCallBack != null) {
				this.resultCallBack.connectDeviceCallBack(0, status);
				this.resultCallBack.connectingDeviceCallBack(0);
			}

			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.connectDeviceCallBack(0, status);
					back.connectingDeviceCallBack(0);
				}
			}
			return;
		// Status 2 re-arms the timeout and reports only connectDeviceCallBack.
		case 2:
			this.scheduleTimeout(CMD_CONNECT);
			if (this.resultCallBack != null) {
				this.resultCallBack.connectDeviceCallBack(0, status);
			}

			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.connectDeviceCallBack(0, status);
				}
			}
			return;
		// Any other status notifies nobody, though the timeouts were already cleared above.
		default:
			break;
		}
	}

	/**
	 * 获取BLE设备连接状态
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息
	 * @return 服务未启动时为0，否则为服务的连接状态
	 */
	@Override
	public int getDeviceStatus(LEDevice device) {
		// The device argument is not read; the one bound service is asked. 0 is returned when no
		// service is bound.
		if (this.boardService == null) {
			return 0;
		}
		return this.boardService.getConnectionState();
	}

	/**
	 * 读取BLE设备配置信息
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#readDeviceConfigCallBack(int, int, int, int, int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void readDeviceConfig(LEDevice device, String password, String keyCode) {
		// Same shape as readDeviceInfo: -1 with no service or not ready, -2 when ready but not in
		// state 2, otherwise a frame from password and keyCode.
		Iterator iterator = this.callBackMap.keySet().iterator();
		this.scheduleTimeout(CMD_READ_DEVICE_CONFIG);
		BluetoothBoardService service = this.boardService;
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildReadDeviceConfigFrame(password, keyCode));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.readDeviceConfigCallBack(-2, 0, 0, 0, 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readDeviceConfigCallBack(-2, 0, 0, 0, 0);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.readDeviceConfigCallBack(-1, 0, 0, 0, 0);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.readDeviceConfigCallBack(-1, 0, 0, 0, 0);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 设置BLE设备配置信息
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#setDeviceConfigCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void setDeviceConfig(LEDevice device, String password, String keyCode,
			int mode, int delay, int ledTime, int buzzerTime) {
		// The config values go into the frame unchanged; failures report -1 or -2 through
		// setDeviceConfigCallBack.
		Iterator iterator = this.callBackMap.keySet().iterator();
		this.scheduleTimeout(CMD_SET_DEVICE_CONFIG);
		BluetoothBoardService service = this.boardService;
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildSetDeviceConfigFrame(password, keyCode,
							mode, delay, ledTime, buzzerTime));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.setDeviceConfigCallBack(-2);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.setDeviceConfigCallBack(-2);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.setDeviceConfigCallBack(-1);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.setDeviceConfigCallBack(-1);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 修改BLE设备密码
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#modifyDevicePasswordCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void modifyDevicePassword(LEDevice device, String password, String keyCode,
			String newPassword) {
		// The frame carries password, keyCode and newPassword; failures report -1 or -2 through
		// modifyDevicePasswordCallBack.
		Iterator iterator = this.callBackMap.keySet().iterator();
		this.scheduleTimeout(CMD_MODIFY_PASSWORD);
		BluetoothBoardService service = this.boardService;
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildModifyPasswordFrame(password, keyCode, newPassword));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.modifyDevicePasswordCallBack(-2);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.modifyDevicePasswordCallBack(-2);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.modifyDevicePasswordCallBack(-1);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.modifyDevicePasswordCallBack(-1);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 修改BLE设备名
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#modifyDeviceNamCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void modifyDeviceName(LEDevice device, String password, String keyCode,
			String newName) {
		// Same flow as modifyDevicePassword with newName in the frame.
		Iterator iterator = this.callBackMap.keySet().iterator();
		this.scheduleTimeout(CMD_MODIFY_NAME);
		BluetoothBoardService service = this.boardService;
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildModifyNameFrame(password, keyCode, newName));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.modifyDeviceNamCallBack(-2);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.modifyDeviceNamCallBack(-2);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.modifyDeviceNamCallBack(-1);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.modifyDeviceNamCallBack(-1);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 开锁
	 * 
	 * <pre>
	 * 发送开锁指令给到BLE设备上，成功失败会通过{@link BlueLockPubCallBack#openCloseDeviceCallBack(int, int, String)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 * @param keyCode
	 *            动态匙串
	 */
	@Override
	public void openDevice(LEDevice device, String password, String keyCode) {
		// The three failure cases get distinct codes here: -1 with no service, -10 when not ready,
		// -2 when not in state 2; the password is passed as the callback's string argument.
		this.scheduleTimeout(CMD_OPEN_DEVICE);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-1, 0, password);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-1, 0, password);
					}
				}
				return;
			}
			if (!service.isReady()) {
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-10, 0, password);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-10, 0, password);
					}
				}
				return;
			}
			// The frame uses the device id and keyCode; the password is not part of it.
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildOpenDeviceFrame(device.getDeviceId(), keyCode));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.openCloseDeviceCallBack(-2, 0, password);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.openCloseDeviceCallBack(-2, 0, password);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 开锁
	 *
	 * <pre>
	 * 发送开锁指令给到BLE设备上，成功失败会通过{@link BlueLockPubCallBack#openCloseDeviceCallBack(int, int, String)}通知
	 * </pre>
	 *
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 * @param keyCode
	 *            动态匙串
	 */
	@Override
	public void openDevice(LEDevice device, String password, String keyCode, int userId) {
		// Same checks and codes as the three-argument openDevice; userId goes into a delayed-open
		// frame with the device id and keyCode.
		this.scheduleTimeout(CMD_OPEN_DEVICE);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-1, 0, password);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-1, 0, password);
					}
				}
				return;
			}
			if (!service.isReady()) {
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-10, 0, password);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-10, 0, password);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildOpenDeviceDelayedFrame(device.getDeviceId(), keyCode, userId));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.openCloseDeviceCallBack(-2, 0, password);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.openCloseDeviceCallBack(-2, 0, password);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 关锁
	 * 
	 * <pre>
	 * 发送关锁指令给到BLE设备上，成功失败会通过{@link BlueLockPubCallBack#openCloseDeviceCallBack(int, int, String)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 * @param keyCode
	 *            动态匙串
	 */
	@Override
	public void closeDevice(LEDevice device, String password, String keyCode) {
		// No readiness check here: a bound service goes straight to the connection-state test, so
		// only -1 and -2 can be reported.
		this.scheduleTimeout(CMD_CLOSE_DEVICE);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-1, 0, password);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-1, 0, password);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildCloseDeviceFrame(device.getDeviceId(), keyCode));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.openCloseDeviceCallBack(-2, 0, password);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.openCloseDeviceCallBack(-2, 0, password);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 读取门磁状态
	 * 
	 * <pre>
	 * 成功失败会通过{@link BlueLockPubCallBack#readInputStatusCallBack(int,int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 * @param keyCode
	 *            动态匙串
	 */
	@Override
	public void readInputStatus(LEDevice device, String password, String keyCode) {
		// No timeout is armed for this request, so only a reply or an immediate failure report
		// ends it.
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildReadInputStatusFrame(device.getDeviceId(), keyCode));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.readInputStatusCallBack(-2, -1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readInputStatusCallBack(-2, -1);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.readInputStatusCallBack(-1, -1);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.readInputStatusCallBack(-1, -1);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 复位设备
	 * 
	 * <pre>
	 * 成功失败会通过{@link BlueLockPubCallBack#resetDeviceCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 * @param keyCode
	 *            动态匙串
	 */
	@Override
	public void resetDevice(LEDevice device, String password, String keyCode) {
		// Failures report -1 or -2 through resetDeviceCallBack; the frame uses the device id and
		// keyCode.
		this.scheduleTimeout(CMD_RESET_DEVICE);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildResetDeviceFrame(device.getDeviceId(), keyCode));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.resetDeviceCallBack(-2);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.resetDeviceCallBack(-2);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.resetDeviceCallBack(-1);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.resetDeviceCallBack(-1);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 读取版本信息
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#readVerInfoCallBack(int,String, String, int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void readVerInfo(LEDevice device) {
		// No service and not ready both give -1 here; -2 means ready but not in state 2.
		this.scheduleTimeout(CMD_READ_VER);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null || !service.isReady()) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readVerInfoCallBack(-1, "", "", 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readVerInfoCallBack(-1, "", "", 0);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				// The version frame takes no arguments from the caller.
				service.writeCommand(FrameUtils.buildReadVersionFrame());
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.readVerInfoCallBack(-2, "", "", 0);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.readVerInfoCallBack(-2, "", "", 0);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 注册蓝锁设备
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#registeDeviceCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void registeDevice(LEDevice device, String password, String keyCode,
			String registerInfo) {
		// No timeout is armed for registration either; the frame is built from password, keyCode
		// and registerInfo.
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildRegisterDeviceFrame(password, keyCode, registerInfo));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.registeDeviceCallBack(-2);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.registeDeviceCallBack(-2);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.registeDeviceCallBack(-1);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.registeDeviceCallBack(-1);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * userId开锁
	 * 
	 * <pre>
	 * 成功失败会通过{@link BlueLockPubCallBack#openCloseDeviceCallBack(int, int, String)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void openDeviceUserId(LEDevice device, String password, String keyCode,
			String userId) {
		// Failure reports carry the password as the callback's string argument.
		this.scheduleTimeout(CMD_OPEN_DEVICE_USER);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					// The user id is prefixed with the fixed string FFFFFFFF, and password and
					// keyCode are joined into one string before framing.
					service.writeCommand(FrameUtils.buildOpenDeviceUserIdFrame(
							"FFFFFFFF" + userId, password + keyCode));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-2, 0, password);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-2, 0, password);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.openCloseDeviceCallBack(-1, 0, password);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.openCloseDeviceCallBack(-1, 0, password);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 扩展开关锁
	 * 
	 * <pre>
	 * 成功失败会通过{@link BlueLockPubCallBack#openCloseDeviceCallBack(int, int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void openDeviceExt(LEDevice device, String password, String keyCode) {
		// Builds its frame with the same builder as openDeviceUserId but from password and keyCode
		// as given; failures use the two-argument callback with no id.
		this.scheduleTimeout(CMD_OPEN_DEVICE_EXT);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildOpenDeviceUserIdFrame(password, keyCode));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-2, 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-2, 0);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.openCloseDeviceCallBack(-1, 0);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.openCloseDeviceCallBack(-1, 0);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * userId关锁
	 * 
	 * <pre>
	 * 成功失败会通过{@link BlueLockPubCallBack#openCloseDeviceCallBack(int, int, String)}通知
	 * </pre>
	 * 
	 * @param device
	 *            {@link LEDevice} 蓝锁设备信息，不可为空
	 */
	@Override
	public void closeDeviceUserId(LEDevice device, String password, String keyCode,
			String userId) {
		// Like closeDevice, no readiness check; the frame takes the device id, keyCode and userId.
		this.scheduleTimeout(CMD_CLOSE_DEVICE_USER);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-1, 0, password);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-1, 0, password);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildCloseDeviceUserIdFrame(device.getDeviceId(), keyCode, userId));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.openCloseDeviceCallBack(-2, 0, password);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.openCloseDeviceCallBack(-2, 0, password);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 添加BLE设备结果监听器
	 * 
	 * @param callBack
	 *            {@link BlueLockPubCallBack} 结果回调函数接口
	 */
	@Override
	public void addResultCallBack(BlueLockPubCallBack callBack) {
		// Matching is by identity (==) in a linear scan, not by map lookup; a listener already
		// present is re-enabled if it was disabled and otherwise left as it is.
		try {
			Iterator iterator = this.callBackMap.keySet().iterator();

			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				boolean enabled = ((Boolean) this.callBackMap.get(back)).booleanValue();
				if (back == callBack) {
					if (!enabled) {
						this.callBackMap.put(back, Boolean.valueOf(true));
					}

					return;
				}
			}

			// New listeners enter enabled. Any exception, for instance a null map when BLE was not
			// supported, is swallowed and the listener is not added.
			this.callBackMap.put(callBack, Boolean.valueOf(true));
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 去除BLE设备结果监听器
	 * 
	 * @param callBack
	 *            {@link BlueLockPubCallBack} 结果回调函数接口
	 */
	@Override
	public void removeResultCallBack(BlueLockPubCallBack callBack) {
		// Disables only: the entry stays in the map with false until the next bleLockInit purges
		// it, and addResultCallBack can turn it back on. A listener not in the map is ignored.
		try {
			Iterator iterator = this.callBackMap.keySet().iterator();

			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				boolean enabled = ((Boolean) this.callBackMap.get(back)).booleanValue();
				if (back == callBack) {
					if (enabled) {
						this.callBackMap.put(back, Boolean.valueOf(false));
					}

					return;
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/** 发送超时消息，连接等待更长时间 */
	private void scheduleTimeout(int what) {
		// Only one timeout is pending at a time, because arming one cancels all others. Example:
		// openDevice arms CMD_OPEN_DEVICE for 5000 ms; readVerInfo called 1000 ms later replaces
		// it with CMD_READ_VER due 5000 ms after that call.
		this.cancelAllTimeouts();
		int delay = DEFAULT_TIMEOUT_MS;
		// CMD_CONNECT waits 8000 ms; everything else waits 5000 ms.
		if (CMD_CONNECT == what) {
			delay = LONG_TIMEOUT_MS;
		}

		// The message's what field carries the CMD_* code, which is how cancelAllTimeouts finds it
		// again.
		this.timeoutHandler.sendEmptyMessageDelayed(what, delay);
	}

	/**
	 * Removes each CMD_* code from timeoutHandler; called from scheduleTimeout, onDataArrived,
	 * onDeviceConnStatus, onServiceAction and bleLockUnInit.
	 */
	final void cancelAllTimeouts() {
		// This must list every code ever handed to scheduleTimeout, or that timeout survives a
		// reply.
		this.timeoutHandler.removeMessages(CMD_CONNECT);
		this.timeoutHandler.removeMessages(CMD_DISCONNECT);
		this.timeoutHandler.removeMessages(CMD_READ_VER);
		this.timeoutHandler.removeMessages(CMD_READ_DEVICE_INFO);
		this.timeoutHandler.removeMessages(CMD_READ_DEVICE_CONFIG);
		this.timeoutHandler.removeMessages(CMD_SET_DEVICE_CONFIG);
		this.timeoutHandler.removeMessages(CMD_MODIFY_PASSWORD);
		this.timeoutHandler.removeMessages(CMD_MODIFY_NAME);
		this.timeoutHandler.removeMessages(CMD_OPEN_DEVICE);
		this.timeoutHandler.removeMessages(CMD_CLOSE_DEVICE);
		this.timeoutHandler.removeMessages(CMD_RESET_DEVICE);
		this.timeoutHandler.removeMessages(CMD_OPEN_DEVICE_USER);
		this.timeoutHandler.removeMessages(CMD_OPEN_DEVICE_EXT);
		this.timeoutHandler.removeMessages(CMD_CLOSE_DEVICE_USER);
		this.timeoutHandler.removeMessages(CMD_READ_PASSWORD_CARD);
		this.timeoutHandler.removeMessages(CMD_ADD_PASSWORD_CARD);
		this.timeoutHandler.removeMessages(CMD_DELETE_PASSWORD_CARD);
		this.timeoutHandler.removeMessages(CMD_READ_CLOCK);
		this.timeoutHandler.removeMessages(CMD_SET_CLOCK);
		this.timeoutHandler.removeMessages(CMD_OPEN_WITH_SIGN);
		this.timeoutHandler.removeMessages(CMD_WIFI_SSID);
		this.timeoutHandler.removeMessages(CMD_WIFI_PASSWORD);
		this.timeoutHandler.removeMessages(CMD_SERVER_CONFIG);
		this.timeoutHandler.removeMessages(CMD_RESERVED);
		this.timeoutHandler.removeMessages(CMD_WIFI_HEARTBEAT_CONFIG);
		this.timeoutHandler.removeMessages(CMD_FLASH_ADD_KEY);
		this.timeoutHandler.removeMessages(CMD_SET_DEFAULT_DEVICE_SLOT);
		this.timeoutHandler.removeMessages(CMD_FLASH_DELETE_KEY);
		this.timeoutHandler.removeMessages(CMD_IBEACON_READ);
		this.timeoutHandler.removeMessages(CMD_IBEACON_SET);
		this.timeoutHandler.removeMessages(CMD_IBEACON_UUID);
		this.timeoutHandler.removeMessages(CMD_SET_DEFAULT_DEVICE);
	}

	/**
	 * 一键开锁
	 * 
	 * @param device
	 * @param password
	 */
	@Override
	public void oneKeyOpenDevice(LEDevice device, String uuid, String password) {
		// Where the device comes from depends on lockMode: 1 takes the proximity mode's target
		// device, 2 uses the arguments, 3 hands the open to the scan mode with id 0, and other
		// values do nothing.
		switch (this.lockMode) {
		case 1:
			try {
				// If setLockMode(1, ...) was never called, proximityLockMode is null, the call
				// throws, the catch below swallows it and no listener is told.
				LEDevice targetDevice = proximityLockMode.getTargetDevice();
				// With no target in range, -9 goes to resultCallBack and enabled listeners, and no
				// connection is started.
				if (targetDevice == null) {
					// 通知客户端当前设备为空。
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-9, 0);
					}
					for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
						if ((Boolean) this.callBackMap.get(back)) {
							back.openCloseDeviceCallBack(-9, 0);
						}
					}
					return;
				}
				// Puts the proximity mode into one-key operation and stops scanning before
				// connecting to the chosen lock.
				proximityLockMode.setOperateLockMode(MODE_ONE_KEY);
				stopScanDevice();
				FrameUtils.logDebug("*************************");

				// The task is created once and reused; the constructor arguments matter only on
				// that first call, since the setters below overwrite device, password and
				// operation every time.
				if (oneKeyTask == null) {
					oneKeyTask = new DeviceOperationCallback(this, device,
							password, "", "", OP_OPEN);
				}
				oneKeyTask.setDevice(targetDevice);
				// In touch mode the password comes from the target device, not from the password
				// argument.
				oneKeyTask.setPassword(targetDevice.getDevicePsw());
				oneKeyTask.setOperation(OP_OPEN);
				// Set before connectDevice, so a service that is already ready reports discovery
				// to the task alone.
				operateState = MODE_ONE_KEY;

				// Registering again is harmless: addResultCallBack re-enables the existing entry
				// instead of adding a second one.
				addResultCallBack(oneKeyTask);
				connectDevice(targetDevice);
			} catch (Exception e) {
				;
			}

			break;
		// Mode 2 uses the given device and password directly.
		case 2:
			if (oneKeyTask == null) {
				oneKeyTask = new DeviceOperationCallback(this, device,
						password, "", "", OP_OPEN);
			}
			oneKeyTask.setDevice(device);
			oneKeyTask.setPassword(password);
			oneKeyTask.setOperation(OP_OPEN);
			operateState = MODE_ONE_KEY;

			addResultCallBack(oneKeyTask);
			connectDevice(device);
			break;
		// Mode 3 leaves oneKeyTask and operateState untouched; the scan mode object performs the
		// open.
		case 3:
			if (scanLockMode != null) {
				scanLockMode.openDevice(0);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 带用户ID 开锁
	 * 
	 * @param device
	 * @param password
	 * @param userId
	 */
	@Override
	public void oneKeyOpenDevice(LEDevice device, String uuid, String password,
			int userId) {

		// Same mode dispatch as the three-argument version; the user id is stored with
		// setDoorUserId, and in mode 3 it is passed to the scan mode instead of 0.
		switch (this.lockMode) {
		case 1:
			try {
				LEDevice targetDevice = proximityLockMode.getTargetDevice();
				if (targetDevice == null) {
					// 通知客户端当前设备为空。
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-9, 0);
					}
					for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
						if ((Boolean) this.callBackMap.get(back)) {
							back.openCloseDeviceCallBack(-9, 0);
						}
					}
					return;
				}
				proximityLockMode.setOperateLockMode(MODE_ONE_KEY);
				stopScanDevice();
				FrameUtils.logDebug("*************************");

				// OP_OPEN_DOOR_USER is the user-id variant of OP_OPEN. startOneKeyOperation also picks
				// it when doorOrUserId > 0.
				if (oneKeyTask == null) {
					oneKeyTask = new DeviceOperationCallback(this, device,
							password, "", "", OP_OPEN_DOOR_USER);
				}
				oneKeyTask.setDevice(targetDevice);
				oneKeyTask.setPassword(targetDevice.getDevicePsw());
				oneKeyTask.setOperation(OP_OPEN_DOOR_USER);
				oneKeyTask.setDoorUserId(userId);
				operateState = MODE_ONE_KEY;

				addResultCallBack(oneKeyTask);

				connectDevice(targetDevice);

			} catch (Exception e) {
				;
			}
			break;

		// Mode 2 sets the same fields from the caller's device and password.
		case 2:
			if (oneKeyTask == null) {
				oneKeyTask = new DeviceOperationCallback(this, device,
						password, "", "", OP_OPEN_DOOR_USER);
			}
			oneKeyTask.setDevice(device);
			oneKeyTask.setPassword(password);
			oneKeyTask.setDoorUserId(userId);
			oneKeyTask.setOperation(OP_OPEN_DOOR_USER);
			operateState = MODE_ONE_KEY;

			addResultCallBack(oneKeyTask);
			connectDevice(device);
			break;
		case 3:
			if (scanLockMode != null) {
				scanLockMode.openDevice(userId);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 一键关锁
	 * 
	 * @param device
	 * @param password
	 */
	@Override
	public void oneKeyCloseDevice(LEDevice device, String uuid, String password) {
		// Ignores lockMode and connects to the given device with the given password.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, password,
					"", "", OP_CLOSE);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(password);
		oneKeyTask.setOperation(OP_CLOSE);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	/**
	 * 一键开锁(用户ID方式)
	 * 
	 * @param device
	 * @param password
	 * @param userId
	 *            用户id
	 */
	@Override
	public void oneKeyOpenDeviceUserId(LEDevice device, String uuid,
			String password, String userId) {

		// Only modes 1 and 2 are handled; with mode 3 or any other value nothing happens.
		switch (this.lockMode) {
		case 1:
			try {

				// 自动获取当前需要操作的device
				LEDevice targetDevice = proximityLockMode.getTargetDevice();
				if (targetDevice == null) {
					// 通知客户端当前设备为空。
					if (resultCallBack != null) {
						resultCallBack.openCloseDeviceCallBack(-9, 0);
					}
					for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
						if ((Boolean) this.callBackMap.get(back)) {
							back.openCloseDeviceCallBack(-9, 0);
						}
					}
					return;
				}

				// 直接操作新获取的锁
				proximityLockMode.setOperateLockMode(MODE_ONE_KEY);
				stopScanDevice();
				FrameUtils.logDebug("*************************");

				if (oneKeyTask == null) {
					oneKeyTask = new DeviceOperationCallback(this, device,
							password, "", "", OP_OPEN_USER_ID);
				}
				oneKeyTask.setDevice(targetDevice);
				oneKeyTask.setPassword(targetDevice.getDevicePsw());
				// userId is a string here, stored with setUserId, unlike the int door user id of
				// oneKeyOpenDevice.
				oneKeyTask.setUserId(userId);
				oneKeyTask.setOperation(OP_OPEN_USER_ID);
				operateState = MODE_ONE_KEY;
				addResultCallBack(oneKeyTask);

				connectDevice(targetDevice);

			} catch (Exception e) {
				;
			}
			break;

		case 2:
			// The constructor receives userId only on first creation; setUserId below covers every
			// later call.
			if (oneKeyTask == null) {
				oneKeyTask = new DeviceOperationCallback(this, device,
						password, userId, "", OP_OPEN_USER_ID);
			}

			oneKeyTask.setOperation(OP_OPEN_USER_ID);
			oneKeyTask.setDevice(device);
			oneKeyTask.setPassword(password);
			oneKeyTask.setUserId(userId);
			operateState = MODE_ONE_KEY;

			addResultCallBack(oneKeyTask);
			connectDevice(device);
			break;

		default:
			break;
		}

	}

	/**
	 * 一键扩展开锁
	 * 
	 * @param device
	 * @param password
	 * @param extInfo
	 */
	@Override
	public void oneKeyOpenDeviceEx(LEDevice device, String uuid,
			String password, String extInfo) {

		// Ignores lockMode. The uuid argument is stored as the task's user id and extInfo as its
		// extra info.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, password,
					"", extInfo, OP_OPEN_EXT);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setUserId(uuid);
		oneKeyTask.setExtInfo(extInfo);
		oneKeyTask.setPassword(password);
		oneKeyTask.setOperation(OP_OPEN_EXT);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	/**
	 * 一键读取蓝牙锁设备信息
	 * 
	 * @param device
	 * @param uuid
	 * @param isReadTime
	 */
	@Override
	public void oneKeyReadDeviceInfo(LEDevice device, String uuid,
			boolean isReadTime) {

		// On first use the task is built from the device and uuid alone. The uuid is then stored
		// as the task password and isReadTime through setReadSucceeded.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, uuid);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setOperation(OP_READ_DEVICE_INFO);
		oneKeyTask.setPassword(uuid);
		oneKeyTask.setReadSucceeded(isReadTime);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);

	}

	/**
	 * 一键添加密码或卡
	 * 
	 * @param device
	 * @param password
	 * @param userId
	 *            用户ID
	 * @param cardOrPwd
	 *            卡号或者密码，6位时末尾补"00"
	 * @param keyType
	 *            密码及其类型
	 * @param activeYear
	 * @param activeMonth
	 * @param activeDay
	 */
	@Override
	public void oneKeyAddPaswdAndCardKey(LEDevice device, String password,
			String uuidId, int keyType, String userId, String cardOrPwd,
			int activeYear, int activeMonth, int activeDay) {
		// The task password comes from uuidId, and userId is passed to the constructor and to
		// setUserId.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, uuidId,
					userId, "", OP_ADD_KEY);
		}

		// A six-character card or PIN is padded to eight with "00", so "123456" becomes
		// "12345600"; any other length is passed unchanged.
		if (cardOrPwd.length() == 6) {
			cardOrPwd = cardOrPwd + "00";
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(uuidId);
		oneKeyTask.setKeyType(keyType);
		oneKeyTask.setUserId(userId);
		oneKeyTask.setKeyData(cardOrPwd);
		// activeYear, activeMonth and activeDay are stored through setStartTime, setEndTime and
		// setPermission in that order.
		oneKeyTask.setStartTime(activeYear);
		oneKeyTask.setEndTime(activeMonth);
		oneKeyTask.setPermission(activeDay);
		oneKeyTask.setOperation(OP_ADD_KEY);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);

	}

	/**
	 * 一键删除密码或卡
	 * 
	 * @param device
	 * @param password
	 * @param pwdOrCard
	 *            密码卡 id
	 * @param userId
	 */
	@Override
	public void oneKeyDeletePaswdAndCardKey(LEDevice device, String uuidId,
			String password, int pwdOrCard, String userId) {

		// The password argument becomes the task password, and pwdOrCard is stored as the key
		// index.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, password,
					userId, "", OP_DELETE_KEY);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(password);
		oneKeyTask.setUserId(userId);
		oneKeyTask.setKeyIndex(pwdOrCard);
		oneKeyTask.setOperation(OP_DELETE_KEY);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);

	}

	/**
	 * 一键配置
	 * 
	 * @param device
	 * @param keyCode
	 *            动态匙串
	 * @param mode
	 *            模式
	 * @param delay
	 * @param ledTime
	 * @param buzzerTime
	 */
	@Override
	public void oneKeyConfigDevice(LEDevice device, String password,
			String keyCode, int mode, int delay, int ledTime, int buzzerTime) {
		// keyCode, not password, becomes the task password; the four config values are stored for
		// the config request.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, keyCode, "",
					"", OP_SET_DEVICE_CONFIG);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setMode(mode);
		oneKeyTask.setDelay(delay);
		oneKeyTask.setLedTime(ledTime);
		oneKeyTask.setBuzzerTime(buzzerTime);
		oneKeyTask.setOperation(OP_SET_DEVICE_CONFIG);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);

	}

	/** 一键读取设备配置 */
	@Override
	public void oneKeyReadDeviceConfig(LEDevice device, String password, String keyCode) {
		// keyCode becomes the task password.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, keyCode, "",
					"", OP_READ_DEVICE_CONFIG);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setOperation(OP_READ_DEVICE_CONFIG);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	/** 一键修改设备密码 */
	@Override
	public void oneKeyChangeDevPsw(LEDevice device, String password, String keyCode,
			String newPassword) {
		// keyCode becomes the task password and newPassword is stored with its own setter.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, keyCode, "",
					"", OP_MODIFY_PASSWORD);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setNewPassword(newPassword);
		oneKeyTask.setOperation(OP_MODIFY_PASSWORD);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	/** 一键修改设备名 */
	@Override
	public void oneKeyChangeDevName(LEDevice device, String password, String keyCode,
			String newName) {
		// Same pattern with newName stored through setNewName.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, keyCode, "",
					"", OP_MODIFY_NAME);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setNewName(newName);
		oneKeyTask.setOperation(OP_MODIFY_NAME);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	@Override
	public void readClock(LEDevice params, String password, String keyCode) {
		// Direct read: -1 with no service, -2 when not in state 2, otherwise a frame from the
		// device id and keyCode.
		scheduleTimeout(CMD_READ_CLOCK);
		BluetoothBoardService service = this.boardService;
		if (service == null) {
			if (resultCallBack != null) {
				resultCallBack.readClockCallBack(-1, 0, 0, 0, 0, 0, 0);
			}
			return;
		}
		if (2 == service.getConnectionState()) {
			service.writeCommand(FrameUtils.buildReadClockFrame(
					params.getDeviceId(), keyCode));
			return;
		}
		if (resultCallBack != null) {
			resultCallBack.readClockCallBack(-2, 0, 0, 0, 0, 0, 0);
		}
	}

	@Override
	public void setClock(LEDevice params, String password, String keyCode,
			int year, int month, int day, int hour, int minute, int second) {
		// Both no service and the wrong state report -2 here.
		scheduleTimeout(CMD_SET_CLOCK);
		BluetoothBoardService service = this.boardService;
		try {
			if (service == null) {
				if (resultCallBack != null) {
					resultCallBack.setClockCallBack(-2);
				}
				for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
					if ((Boolean) this.callBackMap.get(back)) {
						back.setClockCallBack(-2);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				// A year above 2000 is sent as its offset from 2000, so 2000 + 7 becomes 7; 2000
				// itself and smaller values go through unchanged.
				if (year > 2000) {
					year = year - 2000;
				}
				service.writeCommand(FrameUtils.buildDeviceTimeFrame(
						password, keyCode, year, month, day,
						hour, minute, second));
				return;
			}
			if (resultCallBack != null) {
				resultCallBack.setClockCallBack(-2);
			}
			for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
				if ((Boolean) this.callBackMap.get(back)) {
					back.setClockCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void addPaswdAndCardKey(LEDevice params, String password,
			String keyCode, int passwardCard, String userId, String keyInfo,
			int activeYear, int activeMonth, int activeDay) {
		// -1 with no service, -2 when not in state 2; there is no readiness check.
		scheduleTimeout(CMD_ADD_PASSWORD_CARD);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.addPaswdAndCardKeyCallBack(-1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.addPaswdAndCardKeyCallBack(-1);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				String cmdData = FrameUtils.buildAddKeyFrame(password,
						keyCode, passwardCard, userId, keyInfo, activeYear,
						activeMonth, activeDay);

				// The built frame and the key parameters are written to the debug log before
				// sending.
				FrameUtils.logDebug("cmdData:" + cmdData);
				String printMessage = "passwordCard: " + passwardCard + " userId:" + userId + " activeYear: "
						+ activeYear + " activeMonth: " + activeMonth + " activeDay: " + activeDay;
				FrameUtils.logDebug(printMessage);

				service.writeCommand(cmdData);
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.addPaswdAndCardKeyCallBack(-2);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.addPaswdAndCardKeyCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void deletePaswdAndCardKey(LEDevice params, String password,
			String keyCode, int passwardCard, String userId) {

		// Frame from password, keyCode, passwardCard and userId; -1 or -2 on failure.
		scheduleTimeout(CMD_DELETE_PASSWORD_CARD);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.deletePaswdAndCardKeyCallBack(-1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.deletePaswdAndCardKeyCallBack(-1);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildDeleteKeyFrame(
						password, keyCode, passwardCard, userId));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.deletePaswdAndCardKeyCallBack(-2);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.deletePaswdAndCardKeyCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}

	}

	@Override
	public void readPaswdAndCardKey(LEDevice params, String password,
			String keyCode, int passwardCard) {

		// Reads one key by passwardCard; failures report the code with zero fields and an empty
		// key string.
		scheduleTimeout(CMD_READ_PASSWORD_CARD);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readPaswdAndCardKeyCallBack(-1, 0, 0,
							"", 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readPaswdAndCardKeyCallBack(-1, 0, 0, "", 0);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildReadKeyFrame(
						password, keyCode, passwardCard));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.readPaswdAndCardKeyCallBack(-2, 0,
						0, "", 0);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.readPaswdAndCardKeyCallBack(-2, 0, 0, "", 0);
				}
			}
		} catch (Exception e) {
			;
		}

	}

	@Override
	public void readIbeaconConfig(LEDevice params, String password,
			String keyCode) {

		// The iBeacon read reports its failures through readDeviceConfigCallBack.
		scheduleTimeout(CMD_IBEACON_READ);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readDeviceConfigCallBack(-1, 0, 0, 0, 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readDeviceConfigCallBack(-1, 0, 0, 0, 0);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildReadIbeaconConfigFrame(
						password, keyCode));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.readDeviceConfigCallBack(-2, 0, 0,
						0, 0);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.readDeviceConfigCallBack(-2, 0, 0, 0, 0);
				}
			}
		} catch (Exception e) {
			;
		}

	}

	@Override
	public void setIbeaconConfig(LEDevice params, String password,
			String keyCode, int major, int minor, int decibel,
			int broadcastPeriod) {

		// Failures for this iBeacon setting are reported through readInputStatusCallBack with
		// status 0.
		scheduleTimeout(CMD_IBEACON_SET);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readInputStatusCallBack(-1, 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readInputStatusCallBack(-1, 0);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildIbeaconConfigFrame(
						password, keyCode, major, minor,
						decibel, broadcastPeriod));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.readInputStatusCallBack(-2, 0);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.readInputStatusCallBack(-2, 0);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void setIbeaconUUID(LEDevice params, String password,
			String keyCode, String uuid) {

		// Same failure reporting as setIbeaconConfig; the frame carries password, keyCode and
		// uuid.
		scheduleTimeout(CMD_IBEACON_UUID);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.readInputStatusCallBack(-1, 0);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.readInputStatusCallBack(-1, 0);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildIbeaconUuidFrame(
						password, keyCode, uuid));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.readInputStatusCallBack(-2, 0);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.readInputStatusCallBack(-2, 0);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 本机蓝牙MAC地址
	 * 
	 * <pre>
	 * 去掉冒号后在左侧补"00"，直到长度不小于16
	 * </pre>
	 */
	@Override
	public String getBleSerial() {
		// Colons are removed and "00" is prepended until the length reaches 16. A 17-character
		// address loses its 5 colons, leaving 12 hex characters, and two insertions make 16.
		StringBuilder builder = new StringBuilder();
		String blueMac = this.bluetoothAdapter.getAddress().replace(":", "");
		builder.append(blueMac);
		while (builder.length() < 16) {
			builder.insert(0, "00");// 补位
		}
		String mac = builder.toString();
		return mac;
	}

	@Override
	public void openLockWithUserSign(LEDevice params, String sign, int userId) {

		// Failure reports use the device id from params as the callback's string argument.
		scheduleTimeout(CMD_OPEN_WITH_SIGN);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildUserSignFrame(
							sign, userId));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.openCloseDeviceCallBack(-2, 0,
							params.getDeviceId());
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.openCloseDeviceCallBack(-2, 0,
								params.getDeviceId());
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.openCloseDeviceCallBack(-1, 0,
						params.getDeviceId());
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.openCloseDeviceCallBack(-1, 0,
							params.getDeviceId());
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/** 一键签名开锁 */
	@Override
	public void oneKeyopenLockWithUserSign(LEDevice params, String sign, int userId) {
		// Ignores lockMode; the device's own password is used, the sign is kept as extra info and
		// userId as the sign index.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, params, "", "",
					sign, OP_OPEN_WITH_SIGN);
		}

		oneKeyTask.setDevice(params);
		oneKeyTask.setPassword(params.getDevicePsw());
		oneKeyTask.setExtInfo(sign);
		oneKeyTask.setSignIndex(userId);
		oneKeyTask.setOperation(OP_OPEN_WITH_SIGN);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(params);
	}

	/**
	 * 设置WIFI SSID
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#configWifiCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            蓝锁设备
	 * @param SSID
	 *            WIFI名称
	 * 
	 * @see BlueLockPubCallBack#configWifiCallBack(int)
	 */
	@Override
	public void configWifiSSID(LEDevice device, String sign, String SSID,
			String pwdorToken) {
		// Needs a ready service: -1 for none or not ready, -2 for the wrong state.
		scheduleTimeout(CMD_WIFI_SSID);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service != null && service.isReady()) {
				if (2 == service.getConnectionState()) {
					service.writeCommand(FrameUtils.buildWifiSsidFrame(
							sign, SSID, pwdorToken));
					return;
				}
				if (this.resultCallBack != null) {
					this.resultCallBack.configWifiCallBack(-2);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configWifiCallBack(-2);
					}
				}
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.configWifiCallBack(-1);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.configWifiCallBack(-1);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 设置WIFI密码
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#configWifiCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            蓝锁设备
	 * 
	 * @see BlueLockPubCallBack#configWifiCallBack(int)
	 */
	@Override
	public void configWifiPassword(LEDevice device, String sign, String SSID,
			String pwdorToken) {
		// Skips the readiness check that configWifiSSID makes; -1 with no service, -2 when not in
		// state 2.
		scheduleTimeout(CMD_WIFI_PASSWORD);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.configWifiCallBack(-1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configWifiCallBack(-1);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildWifiPasswordFrame(
						sign, SSID, pwdorToken));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.configWifiCallBack(-2);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.configWifiCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 设置服务器信息
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#configServerCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            蓝锁设备
	 * @param nPort
	 *            服务器端口
	 * @param nIP1
	 *            服务器IP地址第一位
	 * @param nIP2
	 *            服务器IP地址第二位
	 * @param nIP3
	 *            服务器IP地址第三位
	 * @param nIP4
	 *            服务器IP地址第四位
	 * @param strDomain
	 *            服务器域名
	 * 
	 * @see BlueLockPubCallBack#configServerCallBack(int)
	 */
	@Override
	public void configServer(LEDevice device, String sign, String pwdorToken,
			int nPort, int nIP1, int nIP2, int nIP3, int nIP4, String strDomain) {
		// -1 with no service; otherwise the four octets are each passed to FrameUtils.toPaddedHex
		// with width 2 and joined in order nIP1 to nIP4 before the state check.
		scheduleTimeout(CMD_SERVER_CONFIG);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();

		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.configServerCallBack(-1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configServerCallBack(-1);
					}
				}
				return;
			}
			StringBuilder ipBuilder = new StringBuilder();
			ipBuilder.append(FrameUtils.toPaddedHex(nIP1, 2))
					.append(FrameUtils.toPaddedHex(nIP2, 2))
					.append(FrameUtils.toPaddedHex(nIP3, 2))
					.append(FrameUtils.toPaddedHex(nIP4, 2));
			String strIP = ipBuilder.toString();
			// The frame carries sign, pwdorToken, the joined IP string, nPort and strDomain.
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildConfigServerFrame(
						sign, pwdorToken, strIP, nPort, strDomain));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.configServerCallBack(-2);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.configServerCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 设置WIFI及心跳信息
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#configWifiHeartBeatCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            蓝锁设备
	 * 
	 * @see BlueLockPubCallBack#configWifiHeartBeatCallBack(int)
	 */
	@Override
	public void configWifiHeartBeat(LEDevice device, String sign,
			String pwdorToken, int gatewayCfg, int time) {
		// Frame from sign, pwdorToken, gatewayCfg and time, built before the state check; -1 with
		// no service, -2 when not in state 2.
		scheduleTimeout(CMD_WIFI_HEARTBEAT_CONFIG);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.configWifiHeartBeatCallBack(-1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.configWifiHeartBeatCallBack(-1);
					}
				}
				return;
			}
			String cmdData = FrameUtils.buildWifiHeartBeatFrame(
					sign, pwdorToken, gatewayCfg, time);
			if (2 == service.getConnectionState()) {
				service.writeCommand(cmdData);
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.configWifiHeartBeatCallBack(-2);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.configWifiHeartBeatCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 批量添加权限
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#flashAddKeyCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 *            蓝锁设备
	 * @param password
	 *            设备密码
	 * @param keyCode
	 *            快捷密码
	 * @param startSlot
	 *            初始化插槽序号
	 * @param lstCardOrder
	 *            卡信息列表
	 * @param lstPasswardOrder
	 *            密码信息列表
	 */
	@Override
	public void flashAddKey(LEDevice device, String password, String keyCode,
			int startSlot, List lstCardOrder,
			List lstPasswardOrder) {
		// Frame from the device id, keyCode, the start slot and the two lists, built before the
		// state check.
		scheduleTimeout(CMD_FLASH_ADD_KEY);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.flashAddKeyCallBack(-1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.flashAddKeyCallBack(-1);
					}
				}
				return;
			}
			String cmdData = FrameUtils.buildFlashAddKeyFrame(
					device.getDeviceId(), keyCode, startSlot,
					lstCardOrder, lstPasswardOrder);
			if (2 == service.getConnectionState()) {
				service.writeCommand(cmdData);
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.flashAddKeyCallBack(-2);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.flashAddKeyCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 设置为默认开锁设备
	 * 
	 * <pre>
	 * 结果通过{@link BlueLockPubCallBack#setDefaultDeviceCallBack(int)}通知
	 * </pre>
	 * 
	 * @param device
	 * @param password
	 */
	@Override
	public void setDefaultDevice(LEDevice device, String password) {
		// Frame from the password alone; -1 with no service, -2 when not in state 2.
		scheduleTimeout(CMD_SET_DEFAULT_DEVICE);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.setDefaultDeviceCallBack(-1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.setDefaultDeviceCallBack(-1);
					}
				}
				return;
			}
			String cmdData = FrameUtils
					.buildSetDefaultDeviceFrame(password);
			if (2 == service.getConnectionState()) {
				service.writeCommand(cmdData);
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.setDefaultDeviceCallBack(-2);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.setDefaultDeviceCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 删除权限
	 * 
	 * @param device
	 * @param keyCode
	 * @param slot
	 * @param passwordCard
	 */
	@Override
	public void flashDeleteKey(LEDevice device, String password, String keyCode,
			int slot, String passwordCard) {
		// Frame from password, keyCode, slot and passwordCard.
		scheduleTimeout(CMD_FLASH_DELETE_KEY);
		BluetoothBoardService service = this.boardService;
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (service == null) {
				if (this.resultCallBack != null) {
					this.resultCallBack.flashDeleteKeyCallBack(-1);
				}
				while (iterator.hasNext()) {
					BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
					if ((Boolean) this.callBackMap.get(back)) {
						back.flashDeleteKeyCallBack(-1);
					}
				}
				return;
			}
			if (2 == service.getConnectionState()) {
				service.writeCommand(FrameUtils.buildFlashDeleteKeyFrame(
						password, keyCode, slot, passwordCard));
				return;
			}
			if (this.resultCallBack != null) {
				this.resultCallBack.flashDeleteKeyCallBack(-2);
			}
			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.flashDeleteKeyCallBack(-2);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void oneKeyDisconnectDevice(LEDevice params) {
		// Unlike the other one-key methods, this one disconnects instead of connecting;
		// DISCONNECT_CODE then reaches messageHandler after 200 ms if a service is bound.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, params, "", "", "",
					OP_DISCONNECT);
		}

		oneKeyTask.setDevice(params);
		oneKeyTask.setOperation(OP_DISCONNECT);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		disconnectDevice(params);
	}

	@Override
	public void oneKeyReadVerInfo(LEDevice params) {

		// The device's own password is used both on first construction and on every later call.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, params,
					params.getDevicePsw(), "", "", OP_READ_VER);
		}

		oneKeyTask.setDevice(params);
		oneKeyTask.setPassword(params.getDevicePsw());
		oneKeyTask.setOperation(OP_READ_VER);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(params);

	}

	@Override
	public void oneKeyConfigServer(LEDevice device, String sign, String pwdorToken,
			int nPort, int nIP1, int nIP2, int nIP3, int nIP4, String strDomain) {
		// pwdorToken becomes the task password, and the octets are stored as a four-element array
		// in order nIP1 to nIP4, with host and port stored alongside.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device,
					device.getDevicePsw(), "", "", OP_CONFIG_SERVER);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(pwdorToken);
		oneKeyTask.setOperation(OP_CONFIG_SERVER);
		int[] ip = new int[4];
		ip[0] = nIP1;
		ip[1] = nIP2;
		ip[2] = nIP3;
		ip[3] = nIP4;
		oneKeyTask.setServerIp(ip);
		oneKeyTask.setServerHost(strDomain);
		oneKeyTask.setServerPort(nPort);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	@Override
	public void oneKeyServiceConfigDevice(LEDevice device, String password, String keyCode,
			int serviceMode, int serviceTime) {
		// keyCode becomes the task password; serviceMode is stored as the heartbeat interval and
		// serviceTime as the heartbeat timeout.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device,
					device.getDevicePsw(), "", "", OP_WIFI_HEARTBEAT);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setOperation(OP_WIFI_HEARTBEAT);
		oneKeyTask.setHeartBeatInterval(serviceMode);
		oneKeyTask.setHeartBeatTimeout(serviceTime);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	@Override
	public void oneKeySetDefaultDevice(LEDevice device, String password) {
		// No password setter is called, so the task keeps the password from its construction or
		// from the previous one-key call.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device,
					device.getDevicePsw(), "", "", OP_SET_DEFAULT_DEVICE);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setOperation(OP_SET_DEFAULT_DEVICE);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	@Override
	public void oneKeyFlashAddKey(LEDevice device, String password, String keyCode,
			int startSlot, List lstCardOrder, List lstPasswardOrder) {
		// keyCode becomes the task password; startSlot is stored as the flash index together with
		// the card and PIN lists.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device,
					device.getDevicePsw(), "", "", OP_FLASH_ADD_KEY);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setOperation(OP_FLASH_ADD_KEY);
		oneKeyTask.setFlashIndex(startSlot);
		oneKeyTask.setCardKeyList(lstCardOrder);
		oneKeyTask.setPinKeyList(lstPasswardOrder);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	@Override
	public void oneKeyFlashDeleteKey(LEDevice device, String password, String keyCode,
			int slot, String passwordCard) {
		// keyCode becomes the task password, slot the flash index, and passwordCard is stored with
		// setKeyCode.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device,
					device.getDevicePsw(), "", "", OP_FLASH_DELETE_KEY);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setOperation(OP_FLASH_DELETE_KEY);
		oneKeyTask.setFlashIndex(slot);
		oneKeyTask.setKeyCode(passwordCard);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	@Override
	public void oneKeyReadClock(LEDevice device, String password, String keyCode) {
		// keyCode becomes the task password.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device,
					device.getDevicePsw(), "", "", OP_READ_CLOCK);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setOperation(OP_READ_CLOCK);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	@Override
	public void oneKeySetClock(LEDevice device, String password, String keyCode, Date date) {
		// keyCode becomes the task password and the Date is stored for the set-clock request.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device,
					device.getDevicePsw(), "", "", OP_SET_CLOCK);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setClockTime(date);
		oneKeyTask.setOperation(OP_SET_CLOCK);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		connectDevice(device);
	}

	/**
	 * 一键读取IBeacon配置，设备类型不为20时返回-11
	 */
	@Override
	public void oneKeyReadIbeaconConfig(LEDevice device, String password, String keyCode) {
		// The task is loaded, operateState set and the task registered before the type check, so
		// for a type other than 20 the one-key state stays set with no connection made.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device,
					device.getDevicePsw(), "", "", OP_READ_IBEACON_CONFIG);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setOperation(OP_READ_IBEACON_CONFIG);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		// The device type must parse as an integer equal to 20; a non-numeric type throws
		// NumberFormatException to the caller, and a null type takes the -11 path.
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType()) == 20) {
			connectDevice(device);
			return;
		}
		// Any other type reports -11 through readDeviceConfigCallBack.
		if (resultCallBack != null) {
			resultCallBack.readDeviceConfigCallBack(-11, 0, 0, 0, 0);
		}
		for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
			if ((Boolean) this.callBackMap.get(back)) {
				back.readDeviceConfigCallBack(-11, 0, 0, 0, 0);
			}
		}
	}

	/**
	 * 一键配置IBeacon 参数，设备类型不为20时返回-11
	 * 
	 * @param device
	 * @param keyCode
	 *            动态匙串
	 * @param major
	 *            IBeacon major号
	 * @param minor
	 *            IBeacon minor号
	 * @param decibel
	 *            发射功率
	 * @param broadcastPeriod
	 *            广播周期
	 */
	@Override
	public void oneKeySetIbeaconConfig(LEDevice device, String password,
			String keyCode, int major, int minor, int decibel,
			int broadcastPeriod) {
		// Same type rule as oneKeyReadIbeaconConfig; -11 goes through setDeviceConfigCallBack.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, device.getDevicePsw(), "",
					"", OP_SET_IBEACON_CONFIG);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setIbeaconMajor(major);
		oneKeyTask.setIbeaconMinor(minor);
		oneKeyTask.setIbeaconTxPower(decibel);
		oneKeyTask.setIbeaconInterval(broadcastPeriod);
		oneKeyTask.setOperation(OP_SET_IBEACON_CONFIG);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType()) == 20) {
			connectDevice(device);
			return;
		}
		if (resultCallBack != null) {
			resultCallBack.setDeviceConfigCallBack(-11);
		}
		for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
			if ((Boolean) this.callBackMap.get(back)) {
				back.setDeviceConfigCallBack(-11);
			}
		}

	}

	/**
	 * 一键配置IBeacon UUID，设备类型不为20时返回-11
	 * 
	 * @param device
	 * @param keyCode
	 *            动态匙串
	 * @param uuid
	 *            IBeacon UUID
	 */
	@Override
	public void oneKeySetIbeaconUUID(LEDevice device, String password,
			String keyCode, String uuid) {
		// Same type rule; -11 goes through readInputStatusCallBack.
		if (oneKeyTask == null) {
			oneKeyTask = new DeviceOperationCallback(this, device, device.getDevicePsw(), "",
					"", OP_SET_IBEACON_UUID);
		}

		oneKeyTask.setDevice(device);
		oneKeyTask.setPassword(keyCode);
		oneKeyTask.setIbeaconUuid(uuid);
		oneKeyTask.setOperation(OP_SET_IBEACON_UUID);
		operateState = MODE_ONE_KEY;

		addResultCallBack(oneKeyTask);
		if (device.getDeviceType() != null && Integer.parseInt(device.getDeviceType()) == 20) {
			connectDevice(device);
			return;
		}
		if (resultCallBack != null) {
			resultCallBack.readInputStatusCallBack(-11, 0);
		}
		for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) this.callBackMap.keySet()) {
			if ((Boolean) this.callBackMap.get(back)) {
				back.readInputStatusCallBack(-11, 0);
			}
		}

	}

	/**
	 * 生成访客密码
	 *
	 * @param password
	 * @param phoneMacNo
	 * @param timeSlot
	 *            限制在15~1440之间
	 */
	@Override
	public String generateVisitPassword(String password, String phoneMacNo,
			int timeSlot) {
		// Clamped to 15..1440: 10 becomes 15, 2000 becomes 1440 and 60 stays 60.
		if (timeSlot < 15) {
			timeSlot = 15;
		} else if (timeSlot > 1440) {
			timeSlot = 1440;
		}
		String visitPassword = FrameUtils.buildTimedPassword(
				password, phoneMacNo, timeSlot);
		return visitPassword;
	}

	/**
	 * 通知无可操作设备
	 */
	public final void notifyNoOperateDevice() {
		// Same -9 report the touch-mode paths give when no target device exists; any exception is
		// swallowed.
		Iterator iterator = this.callBackMap.keySet().iterator();
		try {
			if (this.resultCallBack != null) {
				this.resultCallBack.openCloseDeviceCallBack(-9, 0);
			}

			while (iterator.hasNext()) {
				BlueLockPubCallBack back = (BlueLockPubCallBack) iterator.next();
				if ((Boolean) this.callBackMap.get(back)) {
					back.openCloseDeviceCallBack(-9, 0);
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * 开始开锁操作
	 */
	public final void startOneKeyOperation(LEDevice params, String password,
			int doorOrUserId) {
		// Ignores lockMode and connects to params directly, with the password taken from the
		// argument.
		try {
			if (oneKeyTask == null) {
				oneKeyTask = new DeviceOperationCallback(this, params, password,
						"", "", OP_OPEN);
			}
			oneKeyTask.setDevice(params);
			oneKeyTask.setPassword(password);
			oneKeyTask.setDoorUserId(doorOrUserId);
			// A positive id selects the user-id open OP_OPEN_DOOR_USER; zero or a negative id
			// selects OP_OPEN.
			if (doorOrUserId > 0) {
				oneKeyTask.setOperation(OP_OPEN_DOOR_USER);
			} else {
				oneKeyTask.setOperation(OP_OPEN);
			}
			operateState = MODE_ONE_KEY;

			addResultCallBack(oneKeyTask);
			connectDevice(params);
		} catch (Exception e) {
			;
		}
	}

	/** 服务发现结果：一键操作时只通知一键任务，否则通知全部回调 */
	static void notifyServiceFound(BlueLockPub pub, String status) {
		// Every listener receives result 0 with the status parsed from the string; the ready path
		// of connectDevice sends status 1 without going through here.
		try {
			// While operateState is MODE_ONE_KEY only oneKeyTask is told, so it must be non-null
			// then. status must parse as an int. Either failure is swallowed and nobody is notified.
			if (MODE_ONE_KEY == pub.operateState) {
				pub.oneKeyTask.servicefoundCallBack(0, Integer.parseInt(status));
				return;
			}
			if (pub.resultCallBack != null) {
				pub.resultCallBack.servicefoundCallBack(0, Integer.parseInt(status));
			}
			// In normal mode resultCallBack and each enabled map entry are told.
			for (BlueLockPubCallBack back : (Set<BlueLockPubCallBack>) pub.callBackMap.keySet()) {
				if ((Boolean) pub.callBackMap.get(back)) {
					back.servicefoundCallBack(0, Integer.parseInt(status));
				}
			}
		} catch (Exception e) {
			;
		}
	}

	@Override
	public void onServiceAction(String status) {
		// Service discovery answers the connect, so the connect timeout ends here.
		this.cancelAllTimeouts();
		notifyServiceFound(this, status);
	}

	/** 一键操作的连接已断开 */
	void onDisconnected() {
		// Only the one-key flag is reset; oneKeyTask stays registered and keeps its parameters
		// until the next one-key call overwrites them.
		resetOperateState(this);
	}

	static void resetOperateState(BlueLockPub pub) {
		pub.operateState = MODE_NORMAL;
	}
}
