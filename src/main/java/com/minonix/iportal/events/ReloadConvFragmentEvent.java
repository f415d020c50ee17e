package com.minonix.iportal.events;

/**
 * 会话页面需要重新加载 (otto).
 */
public class ReloadConvFragmentEvent {
}
