/*
 * Collects version and identity strings for one phone slot. The baseband, device id and hardware
 * lookups branch on CoolpadDevice.isCoolpadDevice. Coolpad phones use vendor system properties or
 * the per-slot telephony call; other phones use Build fields or TelephonyManager. The kernel
 * version comes from the first line of /proc/version, reshaped by formatKernelVersion, with
 * "Unavailable" on a read or match failure.
 */
package com.zenlalio.android.tracker;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenlalio.android.telephony.CPTelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoolpadDeviceInfo {

    private static final String FILENAME_PROC_VERSION = "/proc/version";

    private static final String TAG = "CoolpadDeviceInfo";

    private static final String YULONG_HARDWARE_VERSION = "ro.yulong.version.hardware";

    /**
     * Slot number, matching PHONEID_ONE or PHONEID_TWO; on Coolpad phones it selects the baseband
     * property and the device id.
     */
    private int mPhoneId = 0;

    private TelephonyManager mTelephonyManager;

    public CoolpadDeviceInfo(Context context, int phoneId) {
        this.mPhoneId = phoneId;
        this.mTelephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
    }

    private static String formatKernelVersion(String rawVersion) {
        // The pattern must match the whole line. Group 1 is the version, group 2 the first
        // parenthesised text, group 3 the "#n" build number and group 4 everything from the
        // weekday name on. Version 3.4.0, builder b@h and build #7 give the lines "3.4.0" and "b@h
        // #7", then the timestamp line.
        Matcher matcher = Pattern.compile(
                "Linux version (\\S+) \\((\\S+?)\\) (?:\\(gcc.+? \\)) (#\\d+) (?:.*?)?((Sun|Mon|Tue|Wed|Thu|Fri|Sat).+)")
                .matcher(rawVersion);
        String str;

        if (!matcher.matches()) {
            Log.e(TAG,
                    "Regex did not match on /proc/version: " + rawVersion);

            str = "Unavailable";

        } else if (matcher.groupCount() < 4) {
            Log.e(TAG, "Regex match on /proc/version only returned "
                    + matcher.groupCount() + " groups");

            str = "Unavailable";

        } else {
            StringBuilder builder = new StringBuilder();

            builder.append(matcher.group(1)).append("\n");
            builder.append(matcher.group(2)).append(" ");
            builder.append(matcher.group(3)).append("\n");
            builder.append(matcher.group(4));

            str = builder.toString();
        }

        return str;
    }

    private static String getFormattedKernelVersion() {
        // str first holds the file path and is then overwritten with the formatted result.
        String str = FILENAME_PROC_VERSION;

        try {
            str = formatKernelVersion(readLine(str));
        } catch (IOException e) {
            Log.e(
                    TAG,
                    "IO Exception when getting kernel version for Device Info screen",
                    e);

            str = "Unavailable";
        }

        return str;
    }

    /**
     * Only the first line is returned; the finally block closes the reader whether or not reading
     * throws.
     */
    private static String readLine(String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(
                new FileReader(fileName), 256);

        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }

    public String getAndoridVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getBasebandVersion() {
        String str;

        if (CoolpadDevice.isCoolpadDevice()) {
            // On Coolpad phones slot 1 reads the CDMA baseband property and slot 2 the GSM one,
            // while any other slot, such as PHONEID_NONE, gives an empty string; other devices
            // read the GSM property for every slot.
            switch (mPhoneId) {
            case CoolpadDevice.PHONEID_ONE:
                str = SystemProperties.get("cdma.version.baseband");
                break;
            case CoolpadDevice.PHONEID_TWO:
                str = SystemProperties.get("gsm.version.baseband");
                break;

            default:
                str = "";
            }
        } else {
            str = SystemProperties.get("gsm.version.baseband");
        }

        return str;
    }

    public String getDeviceId() {
        String str;

        if (CoolpadDevice.isCoolpadDevice()) {
            str = CPTelephonyManager.getDefault().getDualDeviceId(mPhoneId);
        } else {
            str = mTelephonyManager.getDeviceId();
        }

        return str;
    }

    public String getHardwareVersion() {
        String str;

        if (CoolpadDevice.isCoolpadDevice()) {
            str = SystemProperties.get(YULONG_HARDWARE_VERSION);
        } else {
            str = Build.HARDWARE;
        }

        return str;
    }

    public String getKernelVersion() {
        return getFormattedKernelVersion();
    }

    public String getSNId() {
        return Build.SERIAL;
    }
}
