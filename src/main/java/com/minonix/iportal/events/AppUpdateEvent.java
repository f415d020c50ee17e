/*
 * Otto event carrying one text message about an app update.
 */
package com.minonix.iportal.events;

/**
 * 应用升级的消息 (otto).
 */
public class AppUpdateEvent {

    public String msg;

    public AppUpdateEvent(String msg) {
        this.msg = msg;
    }
}
