package com.minonix.iportal.events;

/**
 * 收到聊天消息 (otto).
 */
public class ReceiveChatMsgEvent {
}
