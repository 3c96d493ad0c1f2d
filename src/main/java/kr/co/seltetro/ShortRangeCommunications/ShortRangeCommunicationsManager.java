/*
 * Connects native code to Android's short-range radios: NFC, classic Bluetooth and Bluetooth Low
 * Energy. Native code calls the static Jni* methods, which forward to one shared instance. init
 * records the context and which radios the device supports. selectMode then builds a worker for
 * the chosen mode, and the start methods run it. Worker events come back through interface
 * callbacks that call the native methods, queued onto the GL thread when a GLSurfaceView is set.
 * The combined advertise-and-scan mode drives two workers and starts them only after the user is
 * asked to enable Bluetooth and the result returns through onActivityResult.
 */
package kr.co.seltetro.ShortRangeCommunications;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyScanner;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothAdvertiserWithBLE;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.classic.ClassicBluetoothScanner;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCAdvertiser;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCManager;
import kr.co.seltetro.ShortRangeCommunications.nfc.N2NFCScanner;

/**
 * Mode codes run 0 to 4 for advertising, 100 to 102 for scanning and 204 for the combined mode;
 * MODE_ADVERTISE and MODE_SCAN are group markers that select no worker.
 */
public class ShortRangeCommunicationsManager
{
	//no worker
	public static final int MODE_NONE = -1;

	//advertise base
	public static final int MODE_ADVERTISE = 0;

	//scan payload from Advertise
	public static final int MODE_SCAN = 100;


	//Advertise : NFC
	public static final int MODE_ADVERTISE_NFC = 1;

	//Advertise : Bluetooth
	public static final int MODE_ADVERTISE_CLASSIC = 2;
	//Advertise : Bluetooth Low Energy
	public static final int MODE_ADVERTISE_LOW_ENERGY = 3;
	// Advertise : Bluetooth Classic With Bluetooth Low Energy
	public static final int MODE_ADVERTISE_CLASSIC_WITH_BLE = 4;

	//Scan : Bluetooth
	public static final int MODE_SCAN_CLASSIC = 101;
	//Scan : Bluetooth Low Energy
	public static final int MODE_SCAN_LOW_ENERGY = 102;

	//Advertise : Bluetooth Classic With Bluetooth Low Energy, Scan : Bluetooth Classic
	public static final int MODE_ADVERTISE_AND_SCAN = 204;

	/**
	 * Request code passed to startActivityForResult in startAdvertisingAndScan and matched in
	 * onActivityResult, where RESULT_OK starts the advertise/scan pair.
	 */
	public static final int MODE_BLUETOOTH_ENABLE = 0x1000;

	/**
	 * Implemented in native code; every event callback below ends in one of these calls, either
	 * directly or queued on the GL thread.
	 */
	public static native void nativeOnStart();
	public static native void nativeOnStop();
	public static native void nativeScannedPayload(String receviedPayload);
	public static native void nativeBluetoothDenied();
	public static native void nativeNeverAskPermissionAccessCoarseLocation();
	
	/**
	 * The Jni* wrappers create the singleton if it does not exist yet, but the capability flags
	 * stay false until init has run, so a call before init reports no support.
	 */
	public static boolean JniIsSupportedBluetooth(){
		return getInstance().isSupportedBluetooth();
	}

	public static boolean JniIsSupportedBluetoothLowEnergy(){
		return getInstance().isSupportedBluetoothLowEnergy();
	}

	public static boolean JniIsSupportedScanBluetoothLowEnergy(){
		return getInstance().isSupportedScanBluetoothLowEnergy();
	}

	public static boolean JniIsSupportedAdvertiseBluetoothLowEnergy(){
		return getInstance().isSupportedAdvertiseBluetoothLowEnergy();
	}

	public static boolean JniIsSupportedNFC(){
		return getInstance().isSupportedNFC();
	}

	public static String JniGetNFCPayload(){
		return getInstance().getNFCPayload();
	}

	public static void JniRemoveNFCPayload(){
		getInstance().removeNFCPayload();
	}

	public static void JniSelectMode(int mode){
		getInstance().selectMode(mode);
	}

	/**
	 * The service name and the action duration are only stored here; selectMode copies them into
	 * the worker it builds, so set them before JniSelectMode for them to take effect.
	 */
	public static void JniSetServiceName(String serviceName){
		getInstance().setServiceName(serviceName);
	}

	public static void JniSetActionDuration(int actionDuration){
		getInstance().setActionDuration(actionDuration);
	}

	public static void JniStop(){
		getInstance().stop();
	}

	public static void JniStartScan(){
		getInstance().startScan();
	}

	public static void JniStartAdvertising(String payload){
		getInstance().startAdvertising(payload);
	}

    public static void JniStartAdvertisingAndScan(String payload){
        getInstance().startAdvertisingAndScan(payload);
    }

	/**
	 * Lets native code check the location permission before it starts a Bluetooth worker; it
	 * returns true on versions without runtime permissions.
	 */
	public static boolean JniCheckAccessCoarseLocationPermission(){
		return getInstance().checkAccessCoarseLocationPermission();
	}

	public static boolean JniStartAppSettingsConfigActivity(){
		return getInstance().startAppSettingsConfigActivity();
	}

	private static ShortRangeCommunicationsManager mInstance = null;

	private Activity mActivity = null;

	private Context mContext = null;

	private Handler mHandler = null;

	private GLSurfaceView mGLSurfaceView = null;

	private N2BluetoothManager mN2BluetoothManager = null;

	private N2NFCManager mN2NFCManager = null;

	/**
	 * Defaults passed to workers when selectMode runs before setServiceName or setActionDuration.
	 */
	private String mServiceName = "";
	private int mActionDuration = -1;

	/**
	 * Last mode passed to selectMode; the result handlers use it to choose between the
	 * advertise/scan pair and mWorker.
	 */
	private int mMode = MODE_NONE;

	private N2NFCScanner mN2NFCScanner = null;
	/**
	 * The NFC scanner only stores the latest payload, and native code polls it through
	 * JniGetNFCPayload; a second scan before the poll overwrites the first.
	 */
	private N2NFCScanner.N2NFCScannerInterface mN2NFCScannerInterface = new N2NFCScanner.N2NFCScannerInterface()
	{
		@Override
		public void scannedPayload(String payload)
		{
			mNFCPayload = payload;
		}
	};
	private String mNFCPayload = null;

	/**
	 * Payload held by startAdvertisingAndScan until the Bluetooth-enable result arrives and the
	 * advertiser can be started with it.
	 */
	private String mStringAdvertising = "";

	/**
	 * Single active worker for every mode except MODE_ADVERTISE_AND_SCAN; it is null for
	 * group-marker modes or when the hardware lacks the needed support.
	 */
	private ShortRangeCommunicationsBase mWorker = null;

	/**
	 * Handed to workers when they are built, so replacing it later does not reach a worker that
	 * already exists and is reused.
	 */
	private ShortRangeCommunicationsInterface mCurrentShortRangeCommunicationsInterface = null;

	/**
	 * Default callbacks; queueEvent runs the native call on the GLSurfaceView's render thread
	 * rather than the thread that raised the event.
	 */
	private ShortRangeCommunicationsInterface mShortRangeCommunicationsInterface = new ShortRangeCommunicationsInterface()
	{
		@Override
		public void onStart()
		{
            if (mGLSurfaceView == null)
            {
                nativeOnStart();
            }else{
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run()
                    {
						nativeOnStart();
                    }
                });
            }
		}

		@Override
		public void onStop()
		{
            if (mGLSurfaceView == null)
            {
                nativeOnStop();
            }else{
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run()
                    {
						nativeOnStop();
                    }
                });
            }
		}

		@Override
		public void scannedPayload(final String payload)
		{
            if (mGLSurfaceView == null)
            {
                nativeScannedPayload(payload);
            }else{
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run()
                    {
						nativeScannedPayload(payload);
                    }
                });
            }
		}
	};

    /**
     * Filled in by init and false until then; the generate* methods check them before building any
     * worker.
     */
    private boolean mIsSupportedBluetooth = false;
    private boolean mIsSupportedBluetoothLowEnergy = false;
	private boolean mIsSupportedScanBluetoothLowEnergy = false;
	private boolean mIsSupportedAdvertiseBluetoothLowEnergy = false;
    private boolean mIsSupportedNFC = false;

    /**
     * Created lazily on first use with no locking, so the first call should come from one thread.
     */
    public static ShortRangeCommunicationsManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new ShortRangeCommunicationsManager();
        }
        return mInstance;
    }

	private ShortRangeCommunicationsManager()
	{

	}

	/**
	 * Short form: Bluetooth on, NFC off and no activity, so setActivity is needed before
	 * startAdvertisingAndScan or startAppSettingsConfigActivity can use one.
	 */
	public void init(Context context, Handler handler){
		init(context, handler, null, true, false);
	}

	/**
	 * A null context returns with nothing changed. With Bluetooth off, mN2BluetoothManager stays
	 * null, which makes onActivityResult and onRequestPermissionsResult return at once.
	 */
	public void init(Context context, Handler handler, Activity activity, boolean isSupportBluetooth, boolean isSupportNFC)
	{
		if (context == null)
		{
			return;
		}

		mContext = context;
		mHandler = handler;
		mActivity = activity;

        if(true == isSupportBluetooth)
        {
            mN2BluetoothManager = N2BluetoothManager.getInstance();
            mN2BluetoothManager.init(mContext);
            mIsSupportedBluetooth = mN2BluetoothManager.isSupportedBluetooth();
            mIsSupportedBluetoothLowEnergy = mN2BluetoothManager.isSupportedBluetoothLowEnergy();
			mIsSupportedScanBluetoothLowEnergy = mN2BluetoothManager.isSupportedScanBluetoothLowEnergy();
            mIsSupportedAdvertiseBluetoothLowEnergy = mN2BluetoothManager.isSupportedAdvertiseBluetoothLowEnergy();

        }else{
            mIsSupportedBluetooth = false;
            mIsSupportedBluetoothLowEnergy = false;
			mIsSupportedScanBluetoothLowEnergy = false;
			mIsSupportedAdvertiseBluetoothLowEnergy = false;
		}

		if(true == isSupportNFC)
		{
			mN2NFCManager = N2NFCManager.getInstance();
			mN2NFCManager.init(mContext);
			mIsSupportedNFC = mN2NFCManager.isSupportedNFC();

		}else{
			mIsSupportedNFC = false;
		}

		// The NFC scanner is built only when NFC support is confirmed; onNewIntent checks both the
		// flag and the scanner.
		if(mIsSupportedNFC){
			mN2NFCScanner = new N2NFCScanner();
			mN2NFCScanner.setN2NFCScannerInterface(mN2NFCScannerInterface);
		}

		// Resets the callbacks to the defaults, replacing any custom interface set before init.
		setShortRangeCommunicationsInterface(mShortRangeCommunicationsInterface);
	}

	public void setActivity(Activity activity){
		mActivity = activity;
	}

	public Activity getActivity(){
		return mActivity;
	}

	public void setGLSurfaceView(GLSurfaceView glSurfaceView){
		mGLSurfaceView = glSurfaceView;
	} 

	/**
	 * Passing null restores the default callbacks instead of leaving none.
	 */
	public void setShortRangeCommunicationsInterface(ShortRangeCommunicationsInterface shortRangeCommunicationsInterface)
	{
		if (shortRangeCommunicationsInterface == null)
		{
			mCurrentShortRangeCommunicationsInterface = mShortRangeCommunicationsInterface;
		}else{
			mCurrentShortRangeCommunicationsInterface = shortRangeCommunicationsInterface;
		}
	}

	public void setServiceName(String name){
		mServiceName = name;
	}

	public void setActionDuration(int durationMillisec){
		mActionDuration = durationMillisec;
	}

	/**
	 * Stops every worker but keeps the references, so a later selectMode of the same kind reuses
	 * them.
	 */
	public void stop(){
		if(mWorker != null){
			mWorker.stop();
		}

		if(mWorkerAdvertising != null){
			mWorkerAdvertising.stop();
		}

		if(mWorkerScan != null){
			mWorkerScan.stop();
		}
	}

	/**
	 * Does nothing unless the current worker is a scanner; for example, after
	 * selectMode(MODE_ADVERTISE_NFC) this call has no effect.
	 */
	public void startScan(){
		if(mWorker == null){
			return;
		}

		if(!(mWorker instanceof ShortRangeCommunicationsScannerBase)){
			return;
		}

		((ShortRangeCommunicationsScannerBase)mWorker).start();
	}

	public void startAdvertising(String payload){
		if(mWorker == null){
			return;
		}

		if(!(mWorker instanceof ShortRangeCommunicationsAdvertiserBase)){
			return;
		}

		((ShortRangeCommunicationsAdvertiserBase)mWorker).start(payload);
	}

    /**
     * Needs selectMode(MODE_ADVERTISE_AND_SCAN) to have built both workers first. It does not
     * start them; it asks the user to enable Bluetooth, and onActivityResult starts both on
     * RESULT_OK.
     */
    public void startAdvertisingAndScan(String payload){
        if(mWorkerScan == null || mWorkerAdvertising == null){
            return;
        }

		mStringAdvertising = payload;


		Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		mActivity.startActivityForResult(bluetoothIntent, MODE_BLUETOOTH_ENABLE);
    }

	@SuppressLint("NewApi")
	public boolean checkAccessCoarseLocationPermission() {

		// Below API 23, permissions are granted at install time, so there is nothing to check at
		// runtime.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}

		int result = mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

		if(result != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Stops all workers before switching. Each generator returns the existing mWorker when it
	 * already has the required type, so selecting the same mode twice reuses it, while a different
	 * mode replaces it.
	 */
	public void selectMode(int mode){
		mMode = mode;
		stop();

		switch (mode) {
			case MODE_NONE:
				mWorker = null;
				break;

			//advertise base
			case MODE_ADVERTISE:
				mWorker = null;
				break;

			//Advertise : NFC
			case MODE_ADVERTISE_NFC:
				mWorker = generateAdvertiserNFC();
				break;

			//Advertise : Bluetooth
			case MODE_ADVERTISE_CLASSIC:
				mWorker = generateAdvertiserClassicBluetooth();
				break;
			//Advertise : Bluetooth Low Energy
			case MODE_ADVERTISE_LOW_ENERGY :
				mWorker = generateAdvertiserBluetoothLowEnergy();
				break;

			// Advertise : Bluetooth Classic With Bluetooth Low Energy
			case MODE_ADVERTISE_CLASSIC_WITH_BLE:
				mWorker = generateAdvertiserBluetoothClassicWithBLE();
				break;

			//scan base
			case MODE_SCAN:
				mWorker = null;
				break;
			//Scan : Bluetooth
			case MODE_SCAN_CLASSIC:
				mWorker = generateScannerClassicBluetooth();
				break;
			//Scan : Bluetooth Low Energy
			case MODE_SCAN_LOW_ENERGY:
				mWorker = generateScannerBluetoothLowEnergy();
				break;

			//Advertise : Bluetooth Classic With Bluetooth Low Energy, Scan : Bluetooth Classic
			case MODE_ADVERTISE_AND_SCAN:
				// The combined mode returns early and leaves mWorker untouched (already stopped),
				// giving the service name and duration to both pair workers instead.
				if(!generateAdvertiserAndScanner()){
					return;
				}

				if(mWorkerAdvertising != null){
					mWorkerAdvertising.setServiceName(mServiceName);
					mWorkerAdvertising.setActionDuration(mActionDuration);
				}
				if(mWorkerScan != null){
					mWorkerScan.setServiceName(mServiceName);
					mWorkerScan.setActionDuration(mActionDuration);
				}
				return;

			default: //이도 저도 아닌 경우
				mWorker = null;
				break;
		}

		if(mWorker != null){
            mWorker.setServiceName(mServiceName);
            mWorker.setActionDuration(mActionDuration);
        }
	}

	/**
	 * Returns an empty string rather than null when nothing has been scanned or after
	 * removeNFCPayload.
	 */
	public String getNFCPayload(){
		if(mNFCPayload == null){
			return "";	
		}
		
		return mNFCPayload;
	}

	public void removeNFCPayload(){
		mNFCPayload = null;
	}

	/**
	 * Opens the system details screen for this app's package, where the user can change its
	 * permissions; it returns false when there is no activity or package name.
	 */
	public boolean startAppSettingsConfigActivity() {
		if(mActivity == null){
			return false;
		}

		if(mActivity.getPackageName() == null){
			return false;
		}

		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setData(Uri.parse("package:" + mActivity.getPackageName()));

		// Opens the settings screen in its own task and keeps it out of the back stack and the
		// recents list.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

		mActivity.startActivity(intent);

		return true;
	}

	/**
	 * Each generator returns null when support is missing, reuses mWorker when it is already the
	 * required type, and otherwise builds a new worker wired to the current callbacks.
	 */
	private ShortRangeCommunicationsBase generateAdvertiserNFC(){ 
		if(!mIsSupportedNFC){
			return null;
		}

		if(mWorker != null && mWorker instanceof N2NFCAdvertiser){
			return mWorker;
		}

		return new N2NFCAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
	}

	private ShortRangeCommunicationsBase generateAdvertiserClassicBluetooth(){
		if(!mIsSupportedBluetooth){
			return null;
		}

		if(mWorker != null && mWorker instanceof ClassicBluetoothAdvertiser){
			return mWorker;
		}

		return new ClassicBluetoothAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
	}

	private ShortRangeCommunicationsBase generateAdvertiserBluetoothLowEnergy(){
		if(!mIsSupportedAdvertiseBluetoothLowEnergy){
			return null;
		}

		if(mWorker != null && mWorker instanceof BluetoothLowEnergyAdvertiser){
			return mWorker;
		}

		return new BluetoothLowEnergyAdvertiser(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
	}

	/**
	 * Gated on classic Bluetooth support only; whether BLE advertising is supported is passed to
	 * the worker as an argument.
	 */
	private ShortRangeCommunicationsBase generateAdvertiserBluetoothClassicWithBLE(){
		if(!mIsSupportedBluetooth){
			return null;
		}

		if(mWorker != null && mWorker instanceof ClassicBluetoothAdvertiserWithBLE){
			return mWorker;
		}
		return new ClassicBluetoothAdvertiserWithBLE(mContext, mHandler, mCurrentShortRangeCommunicationsInterface, mIsSupportedAdvertiseBluetoothLowEnergy);
	}

	private ShortRangeCommunicationsBase generateScannerClassicBluetooth(){
		if(!mIsSupportedBluetooth){
			return null;
		}

		if(mWorker != null && mWorker instanceof ClassicBluetoothScanner){
			return mWorker;
		}
		return new ClassicBluetoothScanner(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
	}

	private ShortRangeCommunicationsBase generateScannerBluetoothLowEnergy(){
		if(!mIsSupportedScanBluetoothLowEnergy){
			return null;
		}

		if(mWorker != null && mWorker instanceof BluetoothLowEnergyScanner){
			return mWorker;
		}

		return new BluetoothLowEnergyScanner(mContext, mHandler, mCurrentShortRangeCommunicationsInterface);
	}
	
	/**
	 * Used only by MODE_ADVERTISE_AND_SCAN, alongside mWorker and separate from it.
	 */
	private ClassicBluetoothAdvertiserWithBLE mWorkerAdvertising = null;

	private ClassicBluetoothScanner mWorkerScan = null;


	/**
	 * Returns true on an existing pair without rebuilding it. Each worker gets its own callback
	 * object (cb_advr or cb_scan), so the two running states can be tracked apart.
	 */
	private boolean generateAdvertiserAndScanner(){
		if(!mIsSupportedBluetooth){
			return false;
		}

		if(mWorkerAdvertising != null && mWorkerScan != null){
			return true;
		}

		mWorkerAdvertising = new ClassicBluetoothAdvertiserWithBLE(mContext, mHandler, cb_advr, mIsSupportedAdvertiseBluetoothLowEnergy);
		
		if(mWorkerAdvertising == null){
			return false;
		}

		mWorkerScan = new ClassicBluetoothScanner(mContext, mHandler, cb_scan);
		if(mWorkerScan == null){
			return false;
		}
		
		return true;
	}

	/**
	 * Running flags of the pair. Native onStart fires only once both are running, and onStop only
	 * once both have stopped. For example, advertiser starts: nothing; scanner starts:
	 * nativeOnStart; advertiser stops: nothing; scanner stops: nativeOnStop.
	 */
	private boolean mStateAdvertising = false;
	private boolean mStateScan = false;


    private ShortRangeCommunicationsInterface cb_advr = new ShortRangeCommunicationsInterface()
    {
        @Override
        public void onStart()
        {
			// Set before the check so that whichever worker starts second sees the other's flag
			// and fires nativeOnStart.
			mStateAdvertising = true;
			if(mStateScan){
				if (mGLSurfaceView == null)
				{
					nativeOnStart();
				}else{
					mGLSurfaceView.queueEvent(new Runnable(){
						@Override
						public void run()
						{
							nativeOnStart();
						}
					});
				}



			}
        }

        @Override
        public void onStop()
        {
			// Cleared before the check so that the worker that stops last triggers nativeOnStop.
			mStateAdvertising = false;
			if(!mStateScan)
			{
				if (mGLSurfaceView == null)
				{
					nativeOnStop();
				} else
				{
					mGLSurfaceView.queueEvent(new Runnable()
					{
						@Override
						public void run()
						{
							nativeOnStop();
						}
					});
				}
			}
        }

        // Payloads are forwarded at once, whatever the two running flags say.
        @Override
        public void scannedPayload(final String payload)
        {
            if (mGLSurfaceView == null)
            {
                nativeScannedPayload(payload);
            }else{
                mGLSurfaceView.queueEvent(new Runnable(){
                    @Override
                    public void run()
                    {
						nativeScannedPayload(payload);
                    }
                });
            }
        }
    };


	private ShortRangeCommunicationsInterface cb_scan = new ShortRangeCommunicationsInterface()
	{
		@Override
		public void onStart()
		{
			// Mirrors cb_advr with the roles swapped, so the pair's start can complete in either
			// order.
			mStateScan = true;
			if(mStateAdvertising){
				if (mGLSurfaceView == null)
				{
					nativeOnStart();
				}else{
					mGLSurfaceView.queueEvent(new Runnable(){
						@Override
						public void run()
						{
							nativeOnStart();
						}
					});
				}
			}
		}

		@Override
		public void onStop()
		{
			mStateScan = false;
			if(!mStateAdvertising) {
				if (mGLSurfaceView == null) {
					nativeOnStop();
				} else {
					mGLSurfaceView.queueEvent(new Runnable() {
						@Override
						public void run() {
							nativeOnStop();
						}
					});
				}

			}
		}

		@Override
		public void scannedPayload(final String payload)
		{
			if (mGLSurfaceView == null)
			{
				nativeScannedPayload(payload);
			}else{
				mGLSurfaceView.queueEvent(new Runnable(){
					@Override
					public void run()
					{
						nativeScannedPayload(payload);
					}
				});
			}
		}
	};

	public boolean isSupportedBluetooth()
	{
		return mIsSupportedBluetooth;
	}

    public boolean isSupportedBluetoothLowEnergy()
    {
        return mIsSupportedBluetoothLowEnergy;
    }

	public boolean isSupportedScanBluetoothLowEnergy()
	{
		return mIsSupportedScanBluetoothLowEnergy;
	}

	public boolean isSupportedAdvertiseBluetoothLowEnergy()
	{
		return mIsSupportedAdvertiseBluetoothLowEnergy;
	}

	public boolean isSupportedNFC()
	{
		return mIsSupportedNFC;
	}

	/**
	 * The host activity must forward its new intents here, since NFC results arrive this way;
	 * without NFC support or a scanner they are ignored.
	 */
	public void onNewIntent(Intent intent)
	{
		if (!mIsSupportedNFC)
		{
			return;
		}

		if (mN2NFCScanner == null)
		{
			return;
		}

		mN2NFCScanner.onNewIntent(intent);
	}

	/**
	 * Needs Bluetooth to have been set up in init. For the enable request, RESULT_OK starts the
	 * advertiser with the saved payload and then the scanner, and any other result tells native
	 * code that Bluetooth was denied.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mN2BluetoothManager == null)
		{
			return;
		}

		if(MODE_BLUETOOTH_ENABLE == requestCode)
		{
			if(Activity.RESULT_OK == resultCode)
			{
				if(mWorkerAdvertising != null){
					mWorkerAdvertising.start(mStringAdvertising);
				}

				if(mWorkerScan != null){
					mWorkerScan.start();
				}
			}else{
				if (mGLSurfaceView == null)
				{
					nativeBluetoothDenied();
				}else{
					mGLSurfaceView.queueEvent(new Runnable(){
						@Override
						public void run()
						{
							nativeBluetoothDenied();
						}
					});
				}
			}

			return;
		}else if(20002 == requestCode){
			// request for bluetooth advertising was refused or cancelled
			if(Activity.RESULT_CANCELED >= resultCode)
			{
				// Both pair workers are stopped before native code is told, then the method
				// returns without passing the result on.
				if(mWorkerAdvertising != null){
					mWorkerAdvertising.stop();
				}

				if(mWorkerScan != null){
					mWorkerScan.stop();
				}

				if (mGLSurfaceView == null)
				{
					nativeBluetoothDenied();
				}else{
					mGLSurfaceView.queueEvent(new Runnable(){
						@Override
						public void run()
						{
							nativeBluetoothDenied();
						}
					});
				}

				return;
			}

		}

		// Every other request code goes to N2BluetoothManager, once for each pair worker in the
		// combined mode and otherwise for mWorker, which may be null.
		if(MODE_ADVERTISE_AND_SCAN == mMode ){

			if(mWorkerAdvertising != null){
				mN2BluetoothManager.onActivityResult(requestCode, resultCode, data, mWorkerAdvertising);	
			}

			if(mWorkerScan != null){
				mN2BluetoothManager.onActivityResult(requestCode, resultCode, data, mWorkerScan);
			}

			return;
		}

		mN2BluetoothManager.onActivityResult(requestCode, resultCode, data, mWorker);
	}

	/**
	 * Permission results are routed like activity results: to both pair workers in the combined
	 * mode, otherwise to mWorker, and not at all if Bluetooth was never set up.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		if (mN2BluetoothManager == null)
		{
			return;
		}

		if(MODE_ADVERTISE_AND_SCAN == mMode ){

			if( mWorkerAdvertising != null){
				mN2BluetoothManager.onRequestPermissionsResult(requestCode, permissions, grantResults, mWorkerAdvertising);
			}

			if( mWorkerScan != null ) {
				mN2BluetoothManager.onRequestPermissionsResult(requestCode, permissions, grantResults, mWorkerScan);
			}

			return;
		}

		mN2BluetoothManager.onRequestPermissionsResult(requestCode, permissions, grantResults, mWorker);
	}
}
