// Stand-in for vivo Push's UPSNotificationMessage (the fields the app reads).
package com.vivo.push.model;

import java.util.Map;

public class UPSNotificationMessage {
    private final int notifyType;
    private final String title;
    private final String content;
    private final Map<String, String> params;

    public UPSNotificationMessage(int notifyType, String title, String content, Map<String, String> params) {
        this.notifyType = notifyType;
        this.title = title;
        this.content = content;
        this.params = params;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
