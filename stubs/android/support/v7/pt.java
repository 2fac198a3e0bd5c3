// Stand-in for the Facebook SDK's sharer (called by its short name pt), because Facebook sharing can't
// be had here. pt.a is a share's result: the id of the post made.
package android.support.v7;

public interface pt {
    final class a {
        private final String postId;

        a(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "post " + postId;
        }
    }
}
