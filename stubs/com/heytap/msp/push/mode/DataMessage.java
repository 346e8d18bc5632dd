// Stand-in for HeyTap (OPPO) Push's DataMessage (the fields the app reads).
package com.heytap.msp.push.mode;

public class DataMessage {
    private final int messageType;
    private final String title;
    private final String content;

    public DataMessage(int messageType, String title, String content) {
        this.messageType = messageType;
        this.title = title;
        this.content = content;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
