/*
 * Holds GSM signal readings on top of SignalInfo, limited to four signals, and keeps the derived
 * RSSI in step with the reported strength. Every addSignalValue call stores the given value
 * through the parent, then recomputes and stores GSM_RSSI whenever a numeric strength is present.
 */
package com.chinamobile.ots.util.signalInfo.signals;

import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.signalInfo.enums.NetworkType;
import com.chinamobile.ots.util.signalInfo.enums.Signal;
import com.evrerel.signalinfo.util.StringUtils;

import java.util.EnumSet;
import java.util.Map;

public class GsmInfo extends SignalInfo
{
    
    public GsmInfo( TelephonyManager telephonyManager )
    {
        // Delegates with a null previous result map.
        this( telephonyManager, null );
    }
    
    public GsmInfo( TelephonyManager telephonyManager, Map previousResult )
    {
        super( NetworkType.GSM, telephonyManager, previousResult );
        // Assigned after the parent constructor returns, so this set is what the object holds once
        // built.
        super.possibleValues = EnumSet.of( Signal.GSM_SIG_STRENGTH, Signal.GSM_RSSI, Signal.GSM_BIT_ERROR, Signal.GSM_ECIO );
    }
    
    public GsmInfo( TelephonyManager telephonyManager, Map previousResult, boolean operatorFetchingEnabled )
    {
        super( NetworkType.GSM, telephonyManager, previousResult, operatorFetchingEnabled );
        super.possibleValues = EnumSet.of( Signal.GSM_SIG_STRENGTH, Signal.GSM_RSSI, Signal.GSM_BIT_ERROR, Signal.GSM_ECIO );
    }
    
    @Override
    public boolean enabled()
    {
        return !StringUtils.isNullOrEmpty( (CharSequence) this.signals.get( Signal.GSM_SIG_STRENGTH ) );
    }
    
    @Override
    public String addSignalValue( Signal signal, String signalValue )
    {
        String oldValue = super.addSignalValue( signal, signalValue );
        // RSSI is refreshed after every added signal, not only after strength; a strength that is
        // neither numeric nor "N/A" makes parseInt throw NumberFormatException out of this method.
        if(this.hasSignalStrength())
        {
            int rssi = this.calculateRssi();
            String rssiString = ( rssi == -99 ) ? "N/A" : String.valueOf( rssi );
            super.addSignalValue( Signal.GSM_RSSI, rssiString );
        }
        // Returns the previous value of the signal passed in, not of GSM_RSSI.
        return oldValue;
    }
    
    /**
     * @return true if a signal strength value is available, otherwise false
     */
    private boolean hasSignalStrength()
    {
        return !StringUtils.isNullOrEmpty( (CharSequence) this.signals.get( Signal.GSM_SIG_STRENGTH ) )
                && !"N/A".equals( this.signals.get( Signal.GSM_SIG_STRENGTH ) );
    }
    
    private int calculateRssi()
    {
        int sigStrength = Integer.parseInt( this.signals.get( Signal.GSM_SIG_STRENGTH ) );
        // Example: strength 31 gives 2*31-113 = -51; strength 0 gives -113.
        return 2 * sigStrength - 113;
    }
}
