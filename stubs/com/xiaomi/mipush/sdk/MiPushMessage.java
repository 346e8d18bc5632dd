// Stand-in for Xiaomi MiPush's MiPushMessage (the fields the app reads).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final int messageType;
    private final String title;
    private final String content;
    private final Map<String, String> extra;

    public MiPushMessage(int messageType, String title, String content, Map<String, String> extra) {
        this.messageType = messageType;
        this.title = title;
        this.content = content;
        this.extra = extra;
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

    public Map<String, String> getExtra() {
        return extra;
    }
}
