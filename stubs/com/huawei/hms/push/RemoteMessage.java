// Stand-in for Huawei HMS Push's RemoteMessage (the fields the app reads).
package com.huawei.hms.push;

import java.util.Map;

public class RemoteMessage {
    private final String messageType;
    private final Map<String, String> dataOfMap;

    public RemoteMessage(String messageType, Map<String, String> dataOfMap) {
        this.messageType = messageType;
        this.dataOfMap = dataOfMap;
    }

    public String getMessageType() {
        return messageType;
    }

    public Map<String, String> getDataOfMap() {
        return dataOfMap;
    }
}
