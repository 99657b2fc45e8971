/*
 * Stand-in for the Facebook share SDK's Sharer (sharing through the user's Facebook sign-in, an
 * outside service).
 */
package com.facebook.share;

public interface Sharer {

    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the post; null when the share went out without publish permission. */
        public String getPostId() {
            return postId;
        }
    }
}
