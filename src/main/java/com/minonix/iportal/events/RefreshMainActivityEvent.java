package com.minonix.iportal.events;

/**
 * 主页面需要刷新 (otto).
 */
public class RefreshMainActivityEvent {
}
