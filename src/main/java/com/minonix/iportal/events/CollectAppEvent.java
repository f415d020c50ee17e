package com.minonix.iportal.events;

/**
 * 收藏的应用有变化 (otto).
 */
public class CollectAppEvent {
}
