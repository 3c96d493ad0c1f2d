/*
 * Scans for Bluetooth Low Energy devices that advertise mServiceUUID, connects to each new one
 * over GATT, reads a payload spread across numbered characteristics and passes the joined text to
 * sendPayload. Finding a device pauses the scan, and scanning resumes only when that device's
 * connection closes or fails, so devices are read one after another. Scan flags and both device
 * lists are changed in runnables posted to mHandler, and the GATT callbacks post their cleanup
 * there as well. Scanning runs only after start has succeeded, because startScan tears everything
 * down while mIsStarted is false.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kr.co.seltetro.ShortRangeCommunications.N2UUIDGenerator;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothManager;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.N2BluetoothScanner;

@TargetApi(value = 18)
public class BluetoothLowEnergyScanner extends N2BluetoothScanner {

    /**
     * Devices already connected since the last stop; later scan hits for them are skipped until
     * stop clears the list or a failed read removes the device.
     */
    private ArrayList<BluetoothDevice>				mScannedDeviceList		= new ArrayList<BluetoothDevice>();
    /**
     * Connectors whose connectGatt returned a handle; clearData disconnects every one of them.
     */
    private ArrayList<BluetoothLowEnergyConnector>	mConnectDeviceList		= new ArrayList<BluetoothLowEnergyConnector>();
    /**
     * Set only at the end of a successful start runnable; startScan treats false as a reason to
     * stop completely.
     */
    private boolean									mIsStarted				= false;
    /**
     * True while an LE scan is running; cleared as soon as a device is picked so that further scan
     * callbacks are dropped.
     */
    private boolean 								mIsScanning				= false;

    // scan callback
    private BluetoothAdapter.LeScanCallback	mLeScanCallback		= new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device,
                final int rssi, final byte[] scanRecord) {
            // Callbacks can still arrive after scannedDevice cleared the flag but before the
            // posted stopLeScan runs, and this check drops them so only one device is taken.
            if (!mIsScanning) {
                return;
            }
            scannedDevice(device);
        }
    };

    public BluetoothLowEnergyScanner(final Context context,
            final Handler handler, final ShortRangeCommunicationsInterface n2Bluetooth) {
        super(context, handler, n2Bluetooth);
    }

    public void setSendStopState(final boolean mIsSendStopState) {
        this.mIsSendStopState = mIsSendStopState;
    }

    /**
     * Calls stop first, which posts its teardown ahead of the start runnable on the same handler,
     * so each start begins from empty lists. When the adapter is null, stop tears down on the
     * caller thread instead. Any exception during startup tears everything down again.
     */
    @Override
    public void start() {
        stop();
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    // When the inherited check fails, the scanner stays stopped and onStart is not
                    // called.
                    if (!BluetoothLowEnergyScanner.this.checkBeforeStart("")) {
                        return;
                    }
                    BluetoothLowEnergyScanner.this.mBluetoothAdapter.startLeScan(new UUID[] { mServiceUUID },
                            mLeScanCallback);
                    mIsScanning = true;
                    onStart();
                    // Set last, so a failure in startLeScan or onStart leaves the scanner marked
                    // as not started.
                    mIsStarted = true;
                }catch(Exception e) {
                    stop();
                }
            }
        });
    }

    /**
     * With no adapter, the state is reset and onStop runs right away on the caller thread. With an
     * adapter, stopping the scan, resetting state, tearing down connectors and calling onStop all
     * happen on the handler thread, and if stopLeScan throws, none of the later steps run. With an
     * adapter but no handler, nothing happens.
     */
    @Override
    public void stop() {
        if ( mBluetoothAdapter == null ) {
            mIsStarted = false;
            mIsScanning = false;
            clearData();
            onStop();

            return;

        } else if (mHandler == null) {
            return;

        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mIsStarted = false;
                    mIsScanning = false;
                    clearData();
                    onStop();
                }catch(Exception e) {

                }
            }
        });
    }

    /**
     * A device is added to mScannedDeviceList only after stopScan connects it, so a device whose
     * connection attempt failed can be picked again on the next scan hit.
     */
    public void scannedDevice(final BluetoothDevice device) {
        // 이미 읽은 디바이스이면 무시
        if (mScannedDeviceList.contains(device)) {
            return;
        }
        mIsScanning = false;
        stopScan(device);
    }

    /**
     * Restarts scanning after a device's session ends. It returns when a scan is already running
     * so startLeScan is not issued twice, and it falls back to a full stop when the scanner is not
     * started or has no adapter.
     */
    private void startScan() {
        // 시작 상태가 아니면 스캔 종료
        if (!mIsStarted) {
            stop();
            return;
        }
        // 어댑터가 없으면 스캔 종료
        if (mBluetoothAdapter == null) {
            stop();
            return;
        }
        if (mIsScanning) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mBluetoothAdapter.startLeScan(new UUID[] { mServiceUUID },
                            mLeScanCallback);
                    mIsScanning = true;
                }catch(Exception e) {
                    stop();
                }
            }
        });
    }

    /**
     * On the handler thread, the scan is stopped before connecting. A successful connect records
     * the device so it will not be connected again, while a failed connect goes straight back to
     * scanning for other devices.
     */
    private void stopScan(final BluetoothDevice device) {
        if (mBluetoothAdapter == null) {
            stop();
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mIsScanning = false;
                    if (connectDevice(device)) {
                        mScannedDeviceList.add(device);
                    }else {
                        startScan();
                    }
                }catch(Exception e) {
                    stop();
                }
            }
        });
    }

    /**
     * 장치를 기준으로 커넥션한다.
     * @param device
     */
    public boolean connectDevice(final BluetoothDevice device) {
        // Without a context, or when connectGatt gives no handle, this returns false and nothing
        // is tracked; only connectors with a handle enter mConnectDeviceList, where clearData can
        // close them.
        if (mContext == null) {
            return false;

        }
        BluetoothLowEnergyConnector connector = new BluetoothLowEnergyConnector();
        if (!connector.connect(mContext, device)) {
            return false;
        }
        mConnectDeviceList.add(connector);
        return true;
    }

    /**
     * Runs in stop's teardown, so after a stop every device can be read again and no GATT handle
     * is left open.
     */
    private void clearData() {
        for (BluetoothLowEnergyConnector connector : mConnectDeviceList) {
            if (connector == null) {
                continue;
            }
            connector.disconnectGatt();
        }
        mScannedDeviceList.clear();
        mConnectDeviceList.clear();
    }

    /**
     * The device stays in mScannedDeviceList, so a device that delivered its payload is not read
     * again until the next stop.
     */
    private void finishRead(BluetoothLowEnergyConnector connector) {
        if (connector == null) {
            return;
        }
        sendPayload(connector.getPayload());
        closeConnecter(connector);
    }

    /**
     * Handles a failed characteristic read: besides closing the connection, it drops the device
     * from mScannedDeviceList so a later scan hit can retry it.
     */
    private void closeConnecterWithRemoveScannedDevice(BluetoothLowEnergyConnector connector) {
        final BluetoothDevice bluetoothDevice = connector.getBluetoothDevice();
        // The GATT callback thread calls this, so the removal is posted to the handler thread
        // that owns the list, ahead of the close that closeConnecter posts.
        if (bluetoothDevice != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScannedDeviceList.remove(bluetoothDevice);
                }
            });
        }
        closeConnecter(connector);
    }

    /**
     * The work is posted to the handler because GATT callbacks call this method. A null connector
     * only resumes scanning, and only while started. Otherwise the connector is untracked and
     * disconnected, and startScan then either rescans or, if the scanner is no longer started,
     * stops everything. Without a handler it falls back to stop.
     */
    private void closeConnecter(final BluetoothLowEnergyConnector connector) {
        if (mHandler == null) {
            stop();
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connector == null) {
                    if (mIsStarted) {
                        startScan();
                    }
                    return;
                }
                mConnectDeviceList.remove(connector);
                connector.disconnectGatt();
                startScan();
            }
        });
    }

    /**
     * Holds one GATT session for one device and reads it by this protocol: characteristic 0 holds
     * a decimal count N as text, and characteristics 1 through N hold payload chunks that are
     * joined in order. Each read result triggers the next read until the last chunk arrives.
     */
    private class BluetoothLowEnergyConnector extends BluetoothGattCallback {

        private BluetoothDevice						m_Device;
        private BluetoothGatt						mBluetoothGatt			= null;
        /**
         * -1 means no read has been requested yet; otherwise it is the list position of the read
         * in flight.
         */
        private int									mCurrentReadIndex		= -1;
        private ArrayList<Byte>						mPayloadList			= new ArrayList<Byte>();
        /**
         * Ordered by generated index, so position i holds the characteristic whose UUID was
         * generated for index i.
         */
        private ArrayList<BluetoothGattCharacteristic>	mBluetoothGattCharacteristicList	= new ArrayList<BluetoothGattCharacteristic>();

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                final int status, final int newState) {
            Log.d("d1", "onConnectionStateChange (" + m_Device.getAddress() + ")");
            switch (newState) {
            case BluetoothProfile.STATE_DISCONNECTED:
                Log.d("d1","STATE_DISCONNECTED");
                break;
            case BluetoothProfile.STATE_CONNECTING:
                Log.d("d1","STATE_CONNECTING");
                break;
            case BluetoothProfile.STATE_CONNECTED:
                Log.d("d1","STATE_CONNECTED");
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                Log.d("d1","STATE_DISCONNECTING");
                break;
            default:
                Log.d("d1", "default");
                break;
            }
            // Any state other than connected, including disconnecting, ends the session and
            // resumes scanning; only a connected state goes on to service discovery, whose result
            // arrives in onServicesDiscovered.
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                closeConnecter(this);
                return;
            }
            mBluetoothGatt.discoverServices();
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt,
                final int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                closeConnecter(this);
                return;
            }
            // 캐릭터리스틱 리스트를 셋팅한다.
            if (!setBluetoothGattCharacteristicList()) {
                closeConnecter(this);
                return;
            }
            // Position 0 is read first because it carries the count that the remaining reads are
            // checked against.
            readCharacteristic(0);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic,
                final int status) {
            Log.d("d1", "onCharacteristicRead 1");
            // 문제가 발생하면 종료
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.d("d1", "onCharacteristicRead (status != BluetoothGatt.GATT_SUCCESS) (" + status + ")");
                // Only this failure path also forgets the device, so it can be scanned and
                // retried; the other failures keep it marked as read.
                closeConnecterWithRemoveScannedDevice(this);
                return;
            }
            Log.d("d1", "onCharacteristicRead 2");
            // A result that arrives before any read was requested has no position to store it at,
            // so the session is closed.
            if (mCurrentReadIndex == -1) {
                Log.d("d1", "onCharacteristicRead 3");
                closeConnecter(this);
                return;
            }
            byte[] data = characteristic.getValue();
            if (data == null || data.length <= 0) {
                Log.d("d1", "onCharacteristicRead (data == null || data.length <= 0)");
                closeConnecter(this);
                return;
            }
            // Position 0 is parsed as the count, and any later position is payload.
            if (mCurrentReadIndex == 0) {
                Log.d("d1", "onCharacteristicRead 4");
                // Decoded with the platform default charset; for example, the single byte of "3"
                // becomes the string "3".
                setCharacteristicDataList(new String(data, 0, data.length));

            }else {
                Log.d("d1", "onCharacteristicRead 5");
                characteristicData(data);
            }
            Log.d("d1", "onCharacteristicRead 6");
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt,
                final BluetoothGattCharacteristic characteristic) {
            Log.d("d1", "onCharacteristicChanged");
        }

        /**
         * Resets all per-session state before connecting. With autoConnect false, connectGatt
         * makes a direct connection attempt, and this object receives all of its callbacks. If no
         * handle comes back, m_Device is cleared and false is returned.
         */
        public boolean connect(final Context context, final BluetoothDevice device) {
            if (device == null) {
                return false;
            }
            m_Device = device;
            mCurrentReadIndex = -1;
            mPayloadList.clear();
            mBluetoothGattCharacteristicList.clear();
            mBluetoothGatt = device.connectGatt(context, false, this);
            if (mBluetoothGatt == null) {
                m_Device = null;
                return false;
            }
            return true;
        }

        /**
         * Disconnects and then releases the handle, ignoring errors. Nulling the field makes a
         * second call do nothing and makes any later readCharacteristic close the connector
         * instead of using a released handle.
         */
        public void disconnectGatt() {
            if (mBluetoothGatt == null) {
                return;
            }
            try {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();

            }catch(Exception e) {

            }
            mBluetoothGatt = null;
        }

        public String getPayload() {
            return N2BluetoothManager.byteArrayListToString(mPayloadList);
        }

        public BluetoothDevice getBluetoothDevice() {
            return m_Device;
        }

        private List<BluetoothGattService> getSupportedGattServices() {
            if (mBluetoothGatt == null) {
                return null;
            }
            return mBluetoothGatt.getServices();
        }

        /**
         * Uses only the first service whose UUID matches mServiceUUID, ignoring case, and that has
         * at least one characteristic. It returns false when the handle is missing or no service
         * qualifies.
         */
        private boolean setBluetoothGattCharacteristicList() {
            List<BluetoothGattService> gattServices = getSupportedGattServices();
            if (gattServices == null) {
                return false;
            }
            for (BluetoothGattService gattService : gattServices) {
                if (!BluetoothLowEnergyScanner.this.mServiceUUID.toString().equalsIgnoreCase(
                        gattService.getUuid().toString())) {
                    Log.d("d1", "setBluetoothGattCharacteristicList !mServiceUUID.toString().equalsIgnoreCase(gattService.getUuid().toString())");
                    continue;
                }
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                if (gattCharacteristics == null) {
                    Log.d("d1", "setBluetoothGattCharacteristicList gattCharacteristics == null");
                    continue;
                }
                if (gattCharacteristics.size() == 0) {
                    Log.d("d1", "gattCharacteristics.size() == 0");
                    continue;
                }
                return setBluetoothGattCharacteristicListSub(gattCharacteristics);
            }
            return false;
        }

        /**
         * For example, a service with 4 characteristics gets UUIDs generated from mServiceName for
         * indexes 0 to 3, and each generated UUID takes the first characteristic that matches it.
         * The list therefore follows index order rather than service order. The result is true
         * only if all 4 were found, so a single characteristic that matches no generated UUID
         * makes it false.
         */
        private boolean setBluetoothGattCharacteristicListSub(
                List<BluetoothGattCharacteristic> gattCharacteristicList) {
            int characteristicCount = gattCharacteristicList.size();
            ArrayList<String> uuids = new ArrayList<String>(characteristicCount);

            for (int i = 0; i < characteristicCount; i++) {
                uuids.add(N2UUIDGenerator.generateCharacteristicUUID(
                        BluetoothLowEnergyScanner.this.mServiceName, i));
            }
            for (String uuid : uuids) {
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristicList) {
                    if (!uuid.toString().equalsIgnoreCase(
                            gattCharacteristic.getUuid().toString())) {
                        continue;
                    }
                    mBluetoothGattCharacteristicList.add(gattCharacteristic);
                    break;
                }
            }
            Log.d("d1", "setBluetoothGattCharacteristicListSub (" + ((characteristicCount == mBluetoothGattCharacteristicList.size()) ? "true" : "false") + ")");
            return characteristicCount == mBluetoothGattCharacteristicList.size();
        }

        /**
         * For example, the text "3" requires exactly 4 listed characteristics (the count one plus
         * 3 chunks) and then reads position 1. Non-numeric text, zero or a size mismatch closes
         * the session.
         */
        private void setCharacteristicDataList(final String _Count) {
            int count = 0;
            try {
                count = Integer.parseInt(_Count);
            } catch (Exception e) {
                closeConnecter(this);
                return;
            }
            if (count == 0) {
                closeConnecter(this);
                return;
            }
            if (mBluetoothGattCharacteristicList.size() != (count + 1)) {
                closeConnecter(this);
                return;
            }
            readCharacteristic(1);
        }

        /**
         * With 4 listed characteristics, reading position 1 leads to a read of 2 and then 3. After
         * position 3 the next index, 4, is not below 4, so finishRead sends the payload.
         */
        private void characteristicData(final byte[] data) {
            if (data == null || data.length <= 0) {
                closeConnecter(this);
                return;
            }
            for (byte byteData : data) {
                mPayloadList.add(byteData);
            }
            int currentReadIndex = mCurrentReadIndex + 1;
            if (currentReadIndex < mBluetoothGattCharacteristicList.size()) {
                readCharacteristic(currentReadIndex);
                return;
            }
            finishRead(this);
        }

        /**
         * The index is stored before the read is issued, so onCharacteristicRead knows which
         * position the result belongs to. Callers pass 0, 1 or an index checked against the list
         * size, all of which the earlier size checks keep in range.
         */
        private void readCharacteristic(int currentReadIndex) {
            BluetoothGattCharacteristic gattCharacteristic =
                    mBluetoothGattCharacteristicList.get(currentReadIndex);
            if (gattCharacteristic == null) {
                closeConnecter(this);
                return;
            }
            mCurrentReadIndex = currentReadIndex;
            readCharacteristic(gattCharacteristic);
        }

        /**
         * Needs both the adapter and an open handle. The result comes back asynchronously in
         * onCharacteristicRead.
         */
        private void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                closeConnecter(this);
                return;
            }
            if (characteristic == null) {
                closeConnecter(this);
                return;
            }
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }
}
