// The custom event mw under the name some readable files use (a stand-in, as mw is).
package android.support.v7;

public class AnalyticsEvent extends mw {
    public AnalyticsEvent() {
        super(null);
    }

    public AnalyticsEvent(String name) {
        super(name);
    }

    public AnalyticsEvent putAttribute(String key, String value) {
        a(key, value);
        return this;
    }

    public AnalyticsEvent withField(String key, String value) {
        return putAttribute(key, value);
    }

    public AnalyticsEvent setMethod(String method) {
        return putAttribute("method", method);
    }

    public AnalyticsEvent setSuccess(boolean success) {
        return putAttribute("success", String.valueOf(success));
    }
}
