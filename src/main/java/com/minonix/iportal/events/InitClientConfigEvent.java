/*
 * Otto event carrying the result text of the client configuration request.
 */
package com.minonix.iportal.events;

/**
 * 客户端配置的请求已结束 (otto).
 */
public class InitClientConfigEvent {

    public String result;

    public InitClientConfigEvent(String result) {
        this.result = result;
    }
}
