package android.support.v7;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.net.URL;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Stand-in for the messaging SDK's HTTP request and its builder (called by their short names),
 * because the SDK can't be had here; they hand on to OkHttp 2.5's Request.
 */
public class ye {
    final Request request;

    ye(Request request) {
        this.request = request;
    }

    public static class a {
        private final Request.Builder builder = new Request.Builder();
        private String method = "GET";
        private RequestBody body;
        private yd listener;

        /** Adds a header value, keeping those set before. */
        public a b(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        public a a(String method, yf body) {
            this.method = method;
            this.body = body;
            return this;
        }

        public a a(URL url) {
            builder.url(url);
            return this;
        }

        /** Tells the listener as the body is written. */
        public a a(yd listener) {
            this.listener = listener;
            return this;
        }

        public ye b() {
            RequestBody sent = body == null || listener == null ? body : new ProgressBody(body, listener);
            return new ye(builder.method(method, sent).build());
        }
    }

    private static class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final yd listener;

        ProgressBody(RequestBody body, yd listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long length = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.a(written, length);
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
