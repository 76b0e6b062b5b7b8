/*
 * Forwards Android telephony callbacks to a CoolpadPhoneStateListener and tags each event with a
 * SIM slot. listen() stores the target listener and then registers a forwarder in one of two ways:
 * on Coolpad devices, a dual-SIM CPPhoneStateListener with CPTelephonyManager, which passes the
 * slot through; otherwise, a plain PhoneStateListener with the system TelephonyManager. Both
 * forwarders read the shared mCoolpadListener field each time a callback fires, so a later
 * listen() call redirects events without rebuilding them. Signal callbacks are turned into a
 * CoolpadSignalStrength, and its LTE strength is read by reflection through getLteSignalStrength.
 */
package com.zenlalio.android.tracker;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zenlalio.android.telephony.CPPhoneStateListener;
import com.zenlalio.android.telephony.CPTelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CoolpadTelephonyRegister
{
  private static final String TAG = "CoolpadTelephonyRegister";
  /**
   * Target of every forwarded event. It is read when each callback runs, not captured when a
   * forwarder is built, so listen() can swap it. It is null until listen() is given a listener.
   */
  CoolpadPhoneStateListener mCoolpadListener;
  /**
   * Single-SIM path, so the slot is always 1. Only the signal callback checks mCoolpadListener for
   * null. The other callbacks rely on listen() unregistering this listener when a null listener
   * is given.
   */
  private PhoneStateListener mListener = new PhoneStateListener()
	{
		public void onCallStateChanged(int state, String incomingNumber) {
            CoolpadTelephonyRegister.this.mCoolpadListener.onCallStateChanged(state, incomingNumber, CoolpadDevice.PHONEID_ONE);
		}

    public void onCellInfoChanged(List cellInfo)
    {
      CoolpadTelephonyRegister.this.mCoolpadListener.onCellInfoChanged(cellInfo, CoolpadDevice.PHONEID_ONE);
    }

    public void onCellLocationChanged(CellLocation location)
    {
      CoolpadTelephonyRegister.this.mCoolpadListener.onCellLocationChanged(location, CoolpadDevice.PHONEID_ONE);
    }

    public void onDataActivity(int direction)
    {
      CoolpadTelephonyRegister.this.mCoolpadListener.onDataActivity(direction, CoolpadDevice.PHONEID_ONE);
    }

    public void onDataConnectionStateChanged(int state)
    {
      CoolpadTelephonyRegister.this.mCoolpadListener.onDataConnectionStateChanged(state, CoolpadDevice.PHONEID_ONE);
    }

    // This overload also carries the network type and is forwarded with the same fixed slot.
    public void onDataConnectionStateChanged(int state, int networkType)
    {
      CoolpadTelephonyRegister.this.mCoolpadListener.onDataConnectionStateChanged(state, networkType, CoolpadDevice.PHONEID_ONE);
    }

    public void onServiceStateChanged(ServiceState serviceState)
    {
      CoolpadTelephonyRegister.this.mCoolpadListener.onServiceStateChanged(serviceState, CoolpadDevice.PHONEID_ONE);
    }

    public void onSignalStrengthsChanged(SignalStrength signalStrength)
    {
      if (CoolpadTelephonyRegister.this.mCoolpadListener != null)
      {
         // A new CoolpadSignalStrength is built for each callback, with the same initialize()
         // argument order as the dual-SIM path, so both paths fill the same fields.
         CoolpadSignalStrength coolpadSignalStrength = new CoolpadSignalStrength();
        // The LTE strength comes from getLteSignalStrength, which yields 0 when the hidden getter
        // cannot be found or called. Every other value comes from a public SignalStrength getter.
        coolpadSignalStrength.initialize(signalStrength.getGsmSignalStrength(), signalStrength.getGsmBitErrorRate(), signalStrength.getCdmaDbm(), signalStrength.getCdmaEcio(), signalStrength.getEvdoDbm(), signalStrength.getEvdoEcio(), signalStrength.getEvdoSnr(), CoolpadTelephonyRegister.this.getLteSignalStrength(signalStrength), signalStrength.getLteRsrp(), signalStrength.getLteRsrq(), signalStrength.getLteRssnr(), signalStrength.getLteCqi(), signalStrength.isGsm());
        CoolpadTelephonyRegister.this.mCoolpadListener.onSignalStrengthsChanged(coolpadSignalStrength, CoolpadDevice.PHONEID_ONE);
      }
    }
  };
  /**
   * Fetched once in the constructor and used only when the device is not a Coolpad device.
   */
  private TelephonyManager mTelephonyManager;
  /** The dual-SIM listener registered on a Coolpad device, kept so a later call replaces its registration. */
  private CPPhoneStateListener mDualListener;

  public CoolpadTelephonyRegister(Context context)
  {
    this.mTelephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
  }

  /**
   * Returns 0 in each of these cases: signalStrength is null, the class lookup fails, neither
   * getter name exists, or the call throws one of the caught exceptions. Otherwise the result is
   * parsed from the returned object's toString(). For example, a boxed 25 gives 25, while text
   * such as "n/a" hits NumberFormatException and leaves 0.
   */
  final int getLteSignalStrength(SignalStrength signalStrength)
  {
    int value = 0;
    if (signalStrength != null)
    {
      Class signalStrengthClass = null;
      try
      {
        // If this lookup fails, the trace is printed, signalStrengthClass stays null and the
        // method returns 0.
        signalStrengthClass = Class.forName("android.telephony.SignalStrength");
      }
      catch (ClassNotFoundException e)
      {
        e.printStackTrace();
      }
      if (signalStrengthClass != null)
      {
        Method method;
        // Some firmwares expose the misspelled name, others the correct one
        try
        {
          method = signalStrengthClass.getDeclaredMethod("getLteSignalStrenght", new Class[0]);
        }
        catch (NoSuchMethodException e)
        {
          try
          {
            method = signalStrengthClass.getDeclaredMethod("getLteSignalStrength", new Class[0]);
          }
          catch (NoSuchMethodException e1)
          {
            // Neither name exists, so nothing is invoked and the default 0 is returned.
            return value;
          }
        }
        if (method != null)
        {
          try
          {
            // invoke() returns a boxed value. Going through toString() and Integer.valueOf accepts
            // any return type whose text is a decimal integer.
            value = Integer.valueOf(method.invoke(signalStrength, new Object[0]).toString()).intValue();
          }
          catch (NumberFormatException e)
          {
              e.printStackTrace();
          }
          catch (IllegalArgumentException e)
          {
              e.printStackTrace();
          }
          catch (IllegalAccessException e)
          {
              e.printStackTrace();
          }
          catch (InvocationTargetException e)
          {
              e.printStackTrace();
          }
        }
      }
    }
    
    return value;
  }

  /**
   * Replaces the stored listener even when it is null; a null listener stops all events, as
   * LISTEN_NONE does. Otherwise the events mask goes unchanged to whichever manager is used. On a
   * Coolpad device one forwarding listener is made at the first call and registered again by each
   * later call, so a new mask or LISTEN_NONE replaces the earlier registration.
   */
  public void listen(CoolpadPhoneStateListener listener, int events)
  {
    this.mCoolpadListener = listener;
    if (this.mCoolpadListener == null)
      events = PhoneStateListener.LISTEN_NONE;
    // The device check runs on each call, so a single call registers only one of the two
    // forwarders, never both.
    if (CoolpadDevice.isCoolpadDevice())
    {
              if (this.mDualListener == null)
                this.mDualListener = new CPPhoneStateListener()
              {
                public void onDualCallStateChanged(int state, String phoneNumber, int simSlotId)
                {
                  // Unlike the single-SIM forwarder, the simSlotId reported by the dual-SIM
                  // manager is passed through unchanged.
                  CoolpadTelephonyRegister.this.mCoolpadListener.onCallStateChanged(state, phoneNumber, simSlotId);
                }

                public void onDualCellInfoChanged(List cellInfo, int simSlotId)
                {
                 CoolpadTelephonyRegister.this.mCoolpadListener.onCellInfoChanged(cellInfo, simSlotId);
                }

                public void onDualCellLocationChanged(CellLocation cellLocation, int simSlotId)
                {
                  CoolpadTelephonyRegister.this.mCoolpadListener.onCellLocationChanged(cellLocation, simSlotId);
                }

                public void onDualDataActivity(int direction, int simSlotId)
                {
                  CoolpadTelephonyRegister.this.mCoolpadListener.onDataActivity(direction, simSlotId);
                }

                public void onDualDataConnectionStateChanged(int state, int simSlotId)
                {
                  CoolpadTelephonyRegister.this.mCoolpadListener.onDataConnectionStateChanged(state, simSlotId);
                }

                public void onDualDataConnectionStateChanged(int state, int networkType, int simSlotId)
                {
                  CoolpadTelephonyRegister.this.mCoolpadListener.onDataConnectionStateChanged(state, networkType, simSlotId);
                }

                public void onDualServiceStateChanged(ServiceState serviceState, int simSlotId)
                {
                  CoolpadTelephonyRegister.this.mCoolpadListener.onServiceStateChanged(serviceState, simSlotId);
                }

                public void onDualSignalStrengthsChanged(SignalStrength signalStrength, int simSlotId)
                {
                  // Same null guard and conversion as the single-SIM signal callback, but tagged
                  // with the slot that reported it.
                  if (CoolpadTelephonyRegister.this.mCoolpadListener != null)
                  {
                    CoolpadSignalStrength coolpadSignalStrength = new CoolpadSignalStrength();
                    coolpadSignalStrength.initialize(signalStrength.getGsmSignalStrength(), signalStrength.getGsmBitErrorRate(), signalStrength.getCdmaDbm(), signalStrength.getCdmaEcio(), signalStrength.getEvdoDbm(), signalStrength.getEvdoEcio(), signalStrength.getEvdoSnr(), CoolpadTelephonyRegister.this.getLteSignalStrength(signalStrength), signalStrength.getLteRsrp(), signalStrength.getLteRsrq(), signalStrength.getLteRssnr(), signalStrength.getLteCqi(), signalStrength.isGsm());
                    CoolpadTelephonyRegister.this.mCoolpadListener.onSignalStrengthsChanged(coolpadSignalStrength, simSlotId);
                  }
                }
              };
              // Receives the mask computed above, which becomes LISTEN_NONE when the stored
              // listener is null.
              CPTelephonyManager.getDefault().listenDual(this.mDualListener, events);
    }
    else
      this.mTelephonyManager.listen(this.mListener, events);
  }
}
