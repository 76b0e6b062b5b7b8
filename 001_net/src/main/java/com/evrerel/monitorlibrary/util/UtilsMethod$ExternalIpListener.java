package com.evrerel.monitorlibrary.util;

/**
 * Callback that receives the external IP as a string once it has been obtained.
 */
public interface UtilsMethod$ExternalIpListener {
        void onExternalIpObtain(String externalIp);
    }
