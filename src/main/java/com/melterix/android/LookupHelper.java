/*
 * Declares two string lookups: one keyed by an Integer id, one by a device.
 */
package com.melterix.android;

public interface LookupHelper {
    String getAccountName(Integer id);
    String getDeviceHost(ChargeStatusDevice device);
}
