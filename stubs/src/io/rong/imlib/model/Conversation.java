/*
 * Stand-in for RongCloud IMLib's Conversation (not served by Maven): only its ConversationType.
 */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        PRIVATE(1);

        private final int value;

        ConversationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
