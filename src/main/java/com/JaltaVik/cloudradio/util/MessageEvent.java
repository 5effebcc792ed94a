/*
 * Pairs an id with a message; the constructor takes the id first.
 */
package com.JaltaVik.cloudradio.util;

public class MessageEvent {
    public String message,id;

    public MessageEvent(String a_id, String a_message) {
        message = a_message;
        id = a_id;
    }
}
