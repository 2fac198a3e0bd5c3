package com.calroto.transport.http;

import android.support.v7.yd;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Stand-in for the messaging SDK's request body that reports upload progress, because the SDK can't
 * be had here: an OkHttp 2.5 RequestBody that tells the listener as the body is written.
 */
class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final yd listener;

    ProgressRequestBody(RequestBody body, yd listener) {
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
