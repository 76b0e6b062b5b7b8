/*
 * Stand-in for the RxPermissions library (not served by a registry under the shrunk names the code
 * calls): a is Permission: a = name, b = granted, c = shouldShowRequestPermissionRationale.
 */
package com.tbruyelle.a;

public class a {

    public final String a;

    public final boolean b;

    public final boolean c;

    public a(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.a = name;
        this.b = granted;
        this.c = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + a + "', granted=" + b + ", shouldShowRequestPermissionRationale=" + c + "}";
    }
}
