package com.minonix.iportal.util;

/**
 * Told when opening an app fails, or when the app was deleted (uninstalled) instead of opened.
 */
public interface AppOpenListener {
    void onDelete();

    void onOpenFailure();
}
