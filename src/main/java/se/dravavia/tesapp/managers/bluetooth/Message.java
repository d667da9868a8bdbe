/*
 * Base request or reply; type decides how receivers cast and handle it.
 */
package se.dravavia.tesapp.managers.bluetooth;

public class Message {
    public int type;

    public Message(int type) {
        this.type = type;
    }
}
