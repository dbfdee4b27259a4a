// Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException of Google Play
// services (play-services-basement), which is not rebuilt here. The stand-ins never throw it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String msg) {
        super(msg);
    }
}
