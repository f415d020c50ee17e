package com.minonix.iportal.util;

/**
 * Told when an app install or update started through AppOperationUtil ends.
 */
public abstract class AppInstallListener {

    public abstract void onInstallSuccess();

    public void onInstallFailure() {
    }
}
