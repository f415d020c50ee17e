package com.minonix.iportal.service.js;

public class EventListenerCall {
    /** Broadcast action of a pushed message sent on to the pages; the message JSON is in "data". */
    public static final String FLAG_RECEIVER_PUSH = EventListenerCall.class.getName() + "_receiver_push";
}
