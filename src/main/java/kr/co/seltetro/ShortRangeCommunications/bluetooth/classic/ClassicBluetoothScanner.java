package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import kr.co.seltetro.ShortRangeCommunications.N2UUIDGenerator;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyScanner;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothScanner;

public class ClassicBluetoothScanner extends N2BluetoothScanner
{

    private final int STATE_STOP = 1;
    private final int STATE_START = 2;
    private final int STATE_READY = 3;

    private ArrayList<BluetoothDevice> mScannedDeviceList = null;	//all scanned deviceList
    private ArrayList<BluetoothDevice> mConnectDeviceList = null;	//connectting Device List
    private ArrayList<BluetoothDevice> mCloseDeviceList = null;	    //connect end DeviceList

    private boolean mIsStartedConnectDevice = false;
    private int mCurrentState = STATE_STOP;

    ShortRangeCommunicationsInterface mLowEnergyInterface = new ShortRangeCommunicationsInterface() {
        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
            if( mCurrentState == STATE_START )
                connectDevice();
        }

        @Override
        public void scannedPayload(String thePayload) {

            if( mShortRangeCommunicationsInterface != null )
                mShortRangeCommunicationsInterface.scannedPayload( thePayload );
        }
    };


    public ClassicBluetoothScanner( Context theContext, Handler theHandler, ShortRangeCommunicationsInterface theSRCI) {

        super( theContext, theHandler, theSRCI );

        mScannedDeviceList = new ArrayList<BluetoothDevice>();
        mConnectDeviceList = new ArrayList<BluetoothDevice>();
        mCloseDeviceList = new ArrayList<BluetoothDevice>();

        mIsStartedConnectDevice = false;
        mCurrentState = STATE_STOP;

    }

    /**
     * Check Android Version is M will request permission
     * @return true : can run start method
     */
    @SuppressLint("NewApi")
    private boolean checkVersionM() {

        Activity activity = ShortRangeCommunicationsManager.getInstance().getActivity();
        if( null == activity  )
            return true;

        //runtime permissions exist from M
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M  )
            return true;

        if( PackageManager.PERMISSION_GRANTED ==  mContext.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) )
            return true;

        mCurrentState = STATE_READY;

        activity.requestPermissions( new String[]{ Manifest.permission.ACCESS_COARSE_LOCATION }, 20003);

        return false;
    }

    /**
     * 모든 기기 검색/접근을 정지하고 모든 기기 검색을 다시 시작한다. start -> stop 후 다시 start를 호출할 경우와,
     * 파라미터를 변경 후 다시 접속 하고 싶은 경우 호출하면 된다.
     */
    @Override
    public void start() {
        stop();
        // stop() only posts its clearData, so the lists of the last scan are cleared here before
        // they are read below.
        clearData();

        //해당 device 가 지원여부 또는 기타 api 에 따라서 start 가 불가능 할 수 있다.
        if( false == checkBeforeStart( "" ) )
            return;

        if( false == checkVersionM() )
            return;

        registerReceiver();

        mCurrentState = STATE_START;
        mIsStartedConnectDevice = false;
        if( mScannedDeviceList.size() > 0 )
            startConnectDevices();
        else
            startDiscovery();

        onStart();

    }

    /**
     * 기기 검색/접근을 중지한다. 검색/접근 중지 후 모든 데이터를 삭제한다. {@link ClassicBluetoothScanner#start()}를 호출하지 않는 한
     * 정보 검색을 하지 않으니, 탐색 중지용으로 사용한면 된다.
     */
    @Override
    public void stop() {
        mCurrentState = STATE_STOP;
        mIsStartedConnectDevice = true;
        unregisterReceiver();
        onStop();

        cancelDiscovery();

        if( mHandler == null )
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                clearData();

            }
        });

    }

    /**
     * 최초 start 시 권한 확인창의 결과에 따라 호출 된다.
     * @param theGrantResult
     */
    public void resultToAccessCoarseLocation( boolean theGrantResult )
    {
        if( theGrantResult == false )
            return;

        if( STATE_READY != mCurrentState )
            return;

        start();
    }

    /**
     * Device의 Android 버전이 4.3(api 18) 이상인지 체크.
     *
     * @return 4.3 이상 이면 true 반환, 아니면 false 반환
     */
    private boolean checkVersion() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            return true;

        return false;
    }

    /**
     * 모든 기기탐색을 중단한다.
     */
    private void cancelDiscovery() {
        if( mBluetoothAdapter == null )
            return;

        if( mHandler == null )
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if( mBluetoothAdapter.isDiscovering() )
                    mBluetoothAdapter.cancelDiscovery();

            }
        });
    }

    /**
     * 모든 장치를 탐색한다.
     */
    private void startDiscovery() {
        if( mBluetoothAdapter == null )
            return;

        if( mHandler == null )
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                //is discovering -> exit;
                if( mBluetoothAdapter.isDiscovering() )
                    return;

                mBluetoothAdapter.startDiscovery();

            }
        });
    }

    private void clearData()	{

        mScannedDeviceList.clear();
        mConnectDeviceList.clear();
        mCloseDeviceList.clear();

    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private void registerReceiver() {
        unregisterReceiver();
        try
        {
            // 장치가 검색될때 마다 ACTION_FOUND Intent 가 브로드 캐스팅된다.
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_UUID);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); 	/* device discovery 시작 */
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);	/* device discovery 종료 */
            // Broadcasts are handled on the handler thread (the main thread without a handler),
            // where the posted scan steps also change the device lists.
            mContext.registerReceiver( mN2BluetoothScannerReceiver, filter, null, mHandler );
        }catch( Exception e ) {}
    }

    private void unregisterReceiver() {
        try { mContext.unregisterReceiver( mN2BluetoothScannerReceiver ); }catch( Exception e ) {}
    }

    /**
     * connect device 를 시작한다. device discovery 중 접속이 되면 문제가 발생하기때문에 discovery 를 우선 정지 시켜야한다.
     */
    private void startConnectDevices() {

        //startConnectDevice 가 이미 호출되었으면 기존 동작을 우선 처리 한다.
        if( mIsStartedConnectDevice ) {

            return;
        }

        mIsStartedConnectDevice = true;
        connectDevice();

    }

    private void connectDevice() {
        BluetoothDevice _deviceTemp = getNextConnectDevice();

        if( _deviceTemp != null ) {
            connectDevice( _deviceTemp );
        }
        else {
            if( mCurrentState != STATE_START )
                return;

            mIsStartedConnectDevice = false;
            startDiscovery();
        }
    }

    private BluetoothDevice getNextConnectDevice() {
        if( mScannedDeviceList.size() <= mConnectDeviceList.size() )
            return null;

        // Devices that were never a phone are put in mConnectDeviceList when found (below API 18),
        // so the next device is the first scanned one not in it, not the one at its size.
        for( BluetoothDevice _device : mScannedDeviceList ) {
            if( false == mConnectDeviceList.contains( _device ) )
                return _device;
        }

        return null;
    }

    /**
     * connect device를 시작한다. android 버전별 분기가 이루어지는곳
     * 
     * @param theDevice
     */
    private void connectDevice( BluetoothDevice theDevice ) {

        //이미 connectDevice 가 호출된 장치이면 사용안한다.
        if( mConnectDeviceList.contains(theDevice) ) {
            connecterEnd( theDevice );
            return;
        }

        //연결 중인 디바이스에 추가
        mConnectDeviceList.add( theDevice );

        if( checkVersion() ) {
            SupportedLowEnergy( theDevice );
        }
        else if( true == N2BluetoothManager.getIsPhone( theDevice ) ) {
            connectClassic( theDevice );
        }
        else {
            connecterEnd( theDevice );
        }
    }

    private boolean isStateStart( ) {
        if( mCurrentState != STATE_START ) {

            cancelDiscovery();

            return false;
        }

        return true;
    }

    /**
     * DEVICE_TYPE_CLASSIC or DEVICE_TYPE_DUAL -> connectClassic, DEVICE_TYPE_LE -> BluetoothLowEnergyScanner
     * 
     * @param theDevice
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void SupportedLowEnergy( BluetoothDevice theDevice ) {

        Log.d("d1", "bluetoothActionFoundSupportedLowEnergy");

        int _type = theDevice.getType();

        if( _type == BluetoothDevice.DEVICE_TYPE_CLASSIC || _type == BluetoothDevice.DEVICE_TYPE_DUAL ) {
            Log.d("d1", "SupportedLowEnergy DEVICE_TYPE_CLASSIC");

            connectClassic(theDevice );
            return;
        }

        mCloseDeviceList.add( theDevice );

        if( _type == BluetoothDevice.DEVICE_TYPE_LE ) {
            Log.d("d1", "SupportedLowEnergy DEVICE_TYPE_LE");

            BluetoothLowEnergyScanner _blef = new BluetoothLowEnergyScanner(mContext, mHandler, mLowEnergyInterface);
            _blef.setServiceName( mServiceName );
            _blef.setSendStopState(false);

            if( false == _blef.connectDevice( theDevice ) )
            {
                Log.d("d1", "SupportedLowEnergy false (" + theDevice.getAddress() + ")");
                N2BluetoothManager.printeType( theDevice );
                connectDevice();
            }
            else
            {
                Log.d("d1", "SupportedLowEnergy true (" + theDevice.getAddress() + ")");
                N2BluetoothManager.printeType( theDevice );
            }
        }
        else
            connectDevice();

    }

    /**
     * connect device CLASSIC or DUAL
     * 
     * @param theDevice
     */
    private void connectClassic( BluetoothDevice theDevice ) {

        Log.d("d1", "connectClassic" );

        if(  false == N2BluetoothManager.getIsPhone( theDevice ) ) {
            connecterEnd( theDevice );
            return;
        }

        ClassicBluetoothConnector _bcc = new ClassicBluetoothConnector( theDevice );
        _bcc.connect(true);

    }

    private void bluetoothActionFound(BluetoothDevice theDevice)
    {
        if( false == isStateStart() )
            return;

        //이미 기기가 검색되었으면 무시
        if( mScannedDeviceList.contains( theDevice ) )
            return;

        mScannedDeviceList.add( theDevice );

        if( checkVersion() ) {
            cancelDiscovery();
        }
        else if(  false == N2BluetoothManager.getIsPhone( theDevice ) ) {
            mConnectDeviceList.add( theDevice );
            mCloseDeviceList.add( theDevice );
        }
        else {
            cancelDiscovery();
        }
    }

    private void connecterEnd( BluetoothDevice theDevice ) {

        if( mCloseDeviceList.contains( theDevice ) )
            return;

        mCloseDeviceList.add(theDevice );

        if( mCurrentState == STATE_START )
            connectDevice();

    }

    private final BroadcastReceiver mN2BluetoothScannerReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                if( mCurrentState == STATE_STOP )
                    return;

                // Get the BluetoothDevice object from the Intent
                BluetoothDevice theDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                Log.d("d1", "ACTION_FOUND device = " + theDevice.getAddress() );

                bluetoothActionFound( theDevice );
            }
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                Log.d("d1", "ACTION_DISCOVERY_STARTED");
                isStateStart();
            }
            else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {

                // 장치와 연결하고 연결이 끊긴 이후에도 discovery 작업이 StartUp 이후에 백그라운드에서 실행되기때문에
                // 별도의 STATE 값을 두어서 체크한다.
                if( mCurrentState == STATE_START ) {
                    Log.d("d1", "ACTION_DISCOVERY_FINISHED");
                    startConnectDevices();
                }

            }
            else if( action.equals( BluetoothDevice.ACTION_UUID ) ) {
                Log.d("d1", "ACTION_UUID");
            }
        }
    };

    private class ClassicBluetoothConnector
    {

        private BluetoothDevice mDevice = null;
        private ConnectThread mConnectThread = null;
        private ConnectedThread mConnectedThread = null;

        private boolean mIsRunning = false;

        /**
         * connect deviceinfo
         * 
         * @param theDevice
         *            bluetooth device
         */
        public ClassicBluetoothConnector( BluetoothDevice theDevice )
        {

            mDevice = theDevice;

        }

        /**
         * connect start
         * 
         * @param theIsConnect
         * 			Connect : true, Disconnect : false
         */
        public synchronized void connect( boolean theIsConnect )
        {
            if( mIsRunning ) {

                return;
            }

            mIsRunning = true;

            if( theIsConnect == false ) {
                disConnect();
                return;
            }
            resetThread();
            mConnectThread = new ConnectThread();
            mConnectThread.start();
        }

        /**
         * connect thread, connected thread reset
         */
        private synchronized void resetThread() {

            if( mConnectThread != null ) {
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if( mConnectedThread != null ) {
                mConnectedThread.cancel();
                mConnectedThread = null;
            }

        }

        /**
         * disconnect from device
         */
        private void disConnect() {

            resetThread();

            // The connector threads call this; the lists are changed on the handler thread, as
            // the receiver and the other scan steps do.
            final BluetoothDevice _device = mDevice;
            if( mHandler == null )
                connecterEnd( _device );
            else
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        connecterEnd( _device );
                    }
                });

            mDevice = null;
        }

        /**
         * load data and send;
         *
         * @param theRawData
         *            Device Raw Data String
         */
        private void loadData( String theRawData )
        {

            disConnect();

            if( theRawData == null )
                return;

            if( theRawData.equalsIgnoreCase( "" ) )
                return;

            sendPayload( theRawData );
        }

        /**
         * 이미 접속이 연결된 상태. 스레드를 중단하고, transmission 데이터 전송을 위한 스레드 실행
         *
         * @param socket
         *            접속 같아오는 bluetoothSocket
         */
        public synchronized void connected( BluetoothSocket socket ) {

            resetThread();

            mConnectedThread = new ConnectedThread(socket);
            mConnectedThread.start();

        }

        /**
         * classic type ConnectedThread
         */
        private class ConnectedThread extends Thread
        {
            private final BluetoothSocket mmSocket;
            private final InputStream mmInStream;
            private final OutputStream mmOutStream;

            private ArrayList<String> mmCharacteristicList = new ArrayList<>();
            private ArrayList<Byte> mmPayloadList = new ArrayList<>();

            public ConnectedThread(BluetoothSocket socket) {

                mmSocket = socket;
                InputStream tmpIn = null;
                OutputStream tmpOut = null;

                // Get the input and output streams, using temp objects
                // because member streams are final
                try {
                    tmpIn = socket.getInputStream();
                    tmpOut = socket.getOutputStream();
                } catch (IOException e) { }

                mmInStream = tmpIn;
                mmOutStream = tmpOut;

            }

            /**
             * run
             */
            @Override
            public void run()
            {

                byte[] _dataTMP = new byte[ 20 ];
                String _str = "";
                try
                {

                    _str = N2UUIDGenerator.generateCharacteristicUUID( mServiceName, 0 );

                    if( false == write( _str.getBytes("UTF-8") ) )
                    {
                        disConnect();
                        return;
                    }
                }
                catch( Exception e)
                {
                    disConnect();
                    return;
                }

                int _count = 0;

                try
                {

                    int _size = mmInStream.read( _dataTMP );

                    String _dataString = new String( _dataTMP, 0, _size );

                    _count = Integer.parseInt(_dataString);

                }
                catch( Exception e)
                {
                    disConnect();
                    return;
                }

                if( _count <= 0 )
                {
                    disConnect();
                    return;
                }

                try
                {
                    for( int i = 0; i < _count; i++ )
                    {
                        _str = N2UUIDGenerator.generateCharacteristicUUID( mServiceName, i + 1 );

                        if( false == write( _str.getBytes( "UTF-8" ) ) )
                        {
                            disConnect();
                            return;
                        }

                        int _size = mmInStream.read( _dataTMP );

                        if( _size <= 0 )
                        {
                            disConnect();
                            return;
                        }

                        for( int j = 0; j < _size; j++ )
                        {
                            mmPayloadList.add( _dataTMP[j] );

                        }
                    }
                }
                catch( Exception e)
                {
                    disConnect();
                    return;
                }

                String _playLoad = N2BluetoothManager.byteArrayListToString( mmPayloadList );
                loadData( _playLoad );

            }

            /**
             * 핸셋거 peri 에게 데이터 전송
             *
             * @param buffer
             *            전송할 데이터, bloadcast 용 데이터
             *
             * @return 쓰기 여부 (true or false)
             */
            public boolean write(byte[] buffer) {
                try {
                    mmOutStream.write(buffer);
                    return true;
                } catch (IOException e) { }

                return false;
            }

            /**
             * 접속 종료
             */
            public void cancel() {
                try {mmInStream.close();} catch (Exception e) { }
                try {mmOutStream.close();} catch (Exception e) { }
                try {mmSocket.close();} catch (IOException e) { }

                mmCharacteristicList = null;
                mmPayloadList = null;
            }
        }

        private class ConnectThread extends Thread
        {

            private final BluetoothSocket mmSocket;

            public ConnectThread() {
                BluetoothSocket tmp = null;

                // Get a BluetoothSocket for a connection with the
                // given BluetoothDevice
                try {

                    Log.d("d1", "connect (" + mDevice.getAddress() + ")");

                    tmp = mDevice.createInsecureRfcommSocketToServiceRecord(mServiceUUID);
                } catch (IOException e) { }
                mmSocket = tmp;
            }

            /**
             * 상대편에게 접속을 연결한다. start의 역할
             */
            @Override
            public void run()
            {
                // Make a connection to the BluetoothSocket
                try {
                    mmSocket.connect();
                }
                catch (Exception connectException) {
                    disConnect();
                    return;
                }

                // Do work to manage the connection (in a separate thread)
                synchronized (ClassicBluetoothConnector.this) {
                    mConnectThread = null;
                }

                connected( mmSocket );
            }

            /**
             * 접속 종료
             */
            public void cancel() {
                try {
                    mmSocket.close();
                } catch (Exception e) { }
            }
        }

    }
}
