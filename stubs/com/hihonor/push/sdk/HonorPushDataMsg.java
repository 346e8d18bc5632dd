// Stand-in for Honor Push's HonorPushDataMsg (the fields the app reads).
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final int type;
    private final String data;

    public HonorPushDataMsg(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
