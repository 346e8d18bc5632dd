/*
 * Holds one event's settings: a name, a count, a map of grouped parameters (each outer key mapping
 * to its own string-to-integer map) and a map of extras. Callers fill a ConfigBuilder through
 * chained with* calls and then call build(). build() passes the builder to the public two-argument
 * constructor, which delegates to the private one; that constructor pulls each field out through
 * the builder's static read* accessors. Maps are stored by reference at every step, so a map
 * changed after being handed to the builder also changes in the built config. Unset fields stay
 * null or 0, and the setters can replace any value after building.
 */
package com.xiaomi.onetrack.config;

import java.util.HashMap;

public class EventConfig {
    private String eventName;
    private int count;
    HashMap<String, HashMap<String, Integer>> groupedParams;
    private HashMap<String, Integer> extras;

    /**
     * The token argument is never read; build() passes null for it.
     */
    public EventConfig(ConfigBuilder configBuilder, BuilderToken builderToken) {
        this(configBuilder);
    }

    public String getEventName() {
        return eventName;
    }

    public int getCount() {
        return count;
    }

    public HashMap<String, HashMap<String, Integer>> getGroupedParams() {
        return groupedParams;
    }

    public HashMap<String, Integer> getExtras() {
        return extras;
    }

    private EventConfig(ConfigBuilder configBuilder) {
        this.eventName = ConfigBuilder.readEventName(configBuilder);
        this.count = ConfigBuilder.readCount(configBuilder);
        // readGroupedParams and readExtras return a raw HashMap, so these assignments are
        // unchecked and the element types are not verified.
        this.groupedParams = ConfigBuilder.readGroupedParams(configBuilder);
        this.extras = ConfigBuilder.readExtras(configBuilder);
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
    public void setExtras(HashMap<String, Integer> extras) {
        this.extras = extras;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public void setGroupedParams(HashMap<String, HashMap<String, Integer>> groupedParams) {
        this.groupedParams = groupedParams;
    }

    public static class ConfigBuilder {
        private String eventName;
        private int count;

        private HashMap<String, HashMap<String, Integer>> groupedParams;
        private HashMap<String, Integer> extras;

        public ConfigBuilder(){}

        public static String readEventName(ConfigBuilder builder) {
            return builder.eventName;
        }
        public static int readCount(ConfigBuilder builder) {
            return builder.count;
        }
        public static HashMap readGroupedParams(ConfigBuilder builder) {
            return builder.groupedParams;
        }

        public static HashMap readExtras(ConfigBuilder builder) {
            return builder.extras;
        }

        public ConfigBuilder withEventName(String eventName) {
            this.eventName = eventName;
            return this;
        }

        public ConfigBuilder withExtras(HashMap<String, Integer> extras) {
            this.extras = extras;
            return this;
        }

        public ConfigBuilder withCount(int count) {
            this.count = count;
            return this;
        }

        public ConfigBuilder withGroupedParams(HashMap<String, HashMap<String, Integer>> groupedParams) {
            this.groupedParams = groupedParams;
            return this;
        }



        /**
         * Each call creates a new config from the builder's current values, so one builder can
         * produce several configs that share the same map objects.
         */
        public EventConfig build() {
            return new EventConfig(this, null);
        }
    }

}
