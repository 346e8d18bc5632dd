// Stand-in for Xiaomi OneTrack analytics' Configuration: the settings an instance is made with.
package com.xiaomi.onetrack;

public class Configuration {
    final String appId;
    final String channel;

    private Configuration(Builder builder) {
        this.appId = builder.appId;
        this.channel = builder.channel;
    }

    public static class Builder {
        private String appId;
        private String channel;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setMode(OneTrack.Mode mode) {
            return this;
        }

        public Builder setExceptionCatcherEnable(boolean enable) {
            return this;
        }

        public Builder setUseCustomPrivacyPolicy(boolean useCustom) {
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
