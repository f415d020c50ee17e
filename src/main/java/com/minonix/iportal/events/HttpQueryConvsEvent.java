package com.minonix.iportal.events;

/**
 * 会话已从服务器更新 (otto).
 */
public class HttpQueryConvsEvent {
}
