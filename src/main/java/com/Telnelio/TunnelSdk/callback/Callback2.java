/*
 * Single-method callback through which each public SDK entry point hands its typed result back to
 * the caller.
 */
package com.Telnelio.TunnelSdk.callback;

/**
 * SDK接口的结果回调
 */
public interface Callback2<T> {
    void cack(T t);
}
