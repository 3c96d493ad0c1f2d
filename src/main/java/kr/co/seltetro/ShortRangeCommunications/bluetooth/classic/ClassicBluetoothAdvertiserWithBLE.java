/*
 * Advertises one payload over classic Bluetooth and, when the constructor is told low energy is
 * supported, over a Bluetooth Low Energy advertiser as well. Start, stop, service name and action
 * duration go first to the classic parent and then to the low energy advertiser when it exists.
 * Starting is deferred to the handler thread.
 */
package kr.co.seltetro.ShortRangeCommunications.bluetooth.classic;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsInterface;
import kr.co.seltetro.ShortRangeCommunications.bluetooth.LowEnergy.BluetoothLowEnergyAdvertiser;

public class ClassicBluetoothAdvertiserWithBLE extends ClassicBluetoothAdvertiser
{
    /**
     * Stays null unless isSupportedLowEnergy was true, so every forwarding call checks it before
     * use.
     */
    private BluetoothLowEnergyAdvertiser mBluetoothLowEnergyAdvertiser = null;

    public ClassicBluetoothAdvertiserWithBLE(Context theContext, Handler theHandler, ShortRangeCommunicationsInterface theSRCI, boolean isSupportedLowEnergy) {

        super(theContext, theHandler, theSRCI);

        if( true == isSupportedLowEnergy )
        {
            Log.d("d1", "mBluetoothLowEnergyAdvertiser" );

            // The field initializer for the interface below runs before this constructor body, so
            // the value passed here is already set.
            mBluetoothLowEnergyAdvertiser = new BluetoothLowEnergyAdvertiser( theContext, theHandler, mLowEnergyShortRangeCommunicationsInterface);

        }

    }

    /**
     * Every callback is empty, so the low energy advertiser's start, stop and payload events never
     * reach the caller's interface.
     */
    private ShortRangeCommunicationsInterface mLowEnergyShortRangeCommunicationsInterface = new ShortRangeCommunicationsInterface() {
        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void scannedPayload(String thePayload) {

        }
    };

    /**
     * Inside the anonymous Runnable, super refers to Runnable, so this helper is how the posted
     * task reaches the parent's start instead of recursing into this override.
     */
    private void superStart( String theDataString )
    {
        super.start( theDataString );
    }

    @Override
    public void start( final String theDataString ) {
        // Stops both advertisers first; with no handler it returns after stopping and starts
        // neither.
        stop();

        if( mHandler == null )
            return;

        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // If the check fails, neither the classic nor the low energy advertiser is
                // started.
                if( false == checkBeforeStart( theDataString ) )
                    return;

                superStart( theDataString );

                if( mBluetoothLowEnergyAdvertiser != null )
                    mBluetoothLowEnergyAdvertiser.start( theDataString );
            }
        });
    }

    @Override
    public void stop() {
        super.stop();

        if( mBluetoothLowEnergyAdvertiser != null )
            mBluetoothLowEnergyAdvertiser.stop();

    }

    @Override
    public void setServiceName(String serviceName) {
        super.setServiceName(serviceName);
        if( mBluetoothLowEnergyAdvertiser != null )
            mBluetoothLowEnergyAdvertiser.setServiceName(serviceName);
    }

    @Override
    public void setActionDuration(int theActionDuration) {
        super.setActionDuration(theActionDuration);
        if( mBluetoothLowEnergyAdvertiser != null )
            mBluetoothLowEnergyAdvertiser.setActionDuration(theActionDuration);
    }
}
