// Stand-in for the analytics kit's share event (called by its short name no), because the kit can't be
// had here: how it was shared and what.
package android.support.v7;

public class no {
    private String method;
    private String contentId;
    private String contentName;
    private String contentType;

    public no a(String method) {
        this.method = method;
        return this;
    }

    public no b(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public no c(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public no d(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public String toString() {
        return "share method=" + method + " id=" + contentId + " name=" + contentName + " type=" + contentType;
    }
}
