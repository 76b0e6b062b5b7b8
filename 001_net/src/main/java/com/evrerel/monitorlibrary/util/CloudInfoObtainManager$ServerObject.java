package com.evrerel.monitorlibrary.util;

/**
 * Filled by getServerObjects from the JSON keys id, name and value. manager is the instance that
 * parsed it.
 */
public class CloudInfoObtainManager$ServerObject {
    public String id;
    public String name;
    public String value;
    final CloudInfoObtainManager manager;

    public CloudInfoObtainManager$ServerObject(CloudInfoObtainManager manager) {
        super();
        this.manager = manager;
    }
}
