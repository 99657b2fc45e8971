/*
 * Holds the VIP data allowance and the user's usage. Every field is a string, so callers must
 * parse the numbers themselves.
 */
package com.lanrolin.model;

/**
 * The VIP data allowance: the maximum flow and what this user has used.
 */
public class VDatausageModel {

    /**
     * No setter or constructor assigns this, so it stays null unless written directly.
     */
    private String maxflow;
    private Userinfo userinfo;

    public String getMaxflow() {
        return maxflow;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }

    public static class Userinfo {
        /**
         * Byte counts are strings; parse them before comparing them with maxflow.
         */
        private String current_bytes;
        private String last_bytes;
        private String mac;

        public String getCurrent_bytes() {
            return current_bytes;
        }

        public String getLast_bytes() {
            return last_bytes;
        }

        public String getMac() {
            return mac;
        }
    }
}
