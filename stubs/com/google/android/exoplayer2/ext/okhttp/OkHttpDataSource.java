/*
 * Loads media over HTTP through an OkHttp call factory as ExoPlayer's OkHttp data source does, but
 * its factory offers no cache control, content-type check or transfer listener.
 */
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for ExoPlayer's OkHttp extension, which the registry this build uses does not serve:
 * an {@link HttpDataSource} that loads through an OkHttp {@link Call.Factory}.
 */
public class OkHttpDataSource extends BaseDataSource implements HttpDataSource {

    /** Makes {@link OkHttpDataSource}s that share one call factory, user agent and headers. */
    public static final class Factory implements HttpDataSource.Factory {
        private final Call.Factory callFactory;
        private final RequestProperties defaultRequestProperties = new RequestProperties();
        @Nullable private String userAgent;

        public Factory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        public Factory setUserAgent(@Nullable String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        @Override
        public Factory setDefaultRequestProperties(Map<String, String> defaultRequestProperties) {
            this.defaultRequestProperties.clearAndSet(defaultRequestProperties);
            return this;
        }

        @Override
        public OkHttpDataSource createDataSource() {
            return new OkHttpDataSource(callFactory, userAgent, defaultRequestProperties);
        }
    }

    private final Call.Factory callFactory;
    @Nullable private final String userAgent;
    private final RequestProperties defaultRequestProperties;
    private final RequestProperties requestProperties = new RequestProperties();

    @Nullable private DataSpec dataSpec;
    @Nullable private Response response;
    @Nullable private InputStream responseStream;
    private boolean opened;
    private long bytesToRead;
    private long bytesRead;

    private OkHttpDataSource(Call.Factory callFactory, @Nullable String userAgent, RequestProperties defaultRequestProperties) {
        super(/* isNetwork= */ true);
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.defaultRequestProperties = defaultRequestProperties;
    }

    @Override
    @Nullable
    public Uri getUri() {
        return response == null ? null : Uri.parse(response.request().url().toString());
    }

    @Override
    public int getResponseCode() {
        return response == null ? -1 : response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return response == null ? Collections.emptyMap() : response.headers().toMultimap();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        bytesRead = 0;
        bytesToRead = 0;
        transferInitializing(dataSpec);

        Request.Builder builder = new Request.Builder().url(dataSpec.uri.toString());
        for (Map.Entry<String, String> header : defaultRequestProperties.getSnapshot().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : requestProperties.getSnapshot().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            builder.header("Range", range);
        }
        // ExoPlayer sends Accept-Encoding: identity when the spec does not allow gzip; this stub
        // sends none, so OkHttp may ask for gzip when no range is set.
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        RequestBody body = null;
        if (dataSpec.httpBody != null) {
            body = RequestBody.create(dataSpec.httpBody, (MediaType) null);
        } else if (dataSpec.httpMethod == DataSpec.HTTP_METHOD_POST) {
            body = RequestBody.create(new byte[0], (MediaType) null);
        }
        builder.method(dataSpec.getHttpMethodString(), body);

        try {
            response = callFactory.newCall(builder.build()).execute();
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        } catch (IllegalArgumentException e) {
            throw new HttpDataSourceException(new IOException(e), dataSpec,
                PlaybackException.ERROR_CODE_IO_UNSPECIFIED, HttpDataSourceException.TYPE_OPEN);
        }
        Response response = this.response;
        ResponseBody responseBody = response.body();
        // Any answer outside 2xx throws, 416 too, whereas ExoPlayer opens with length zero when
        // the position equals the document size given in Content-Range.
        if (!response.isSuccessful()) {
            byte[] errorBody;
            try {
                errorBody = responseBody.bytes();
            } catch (IOException e) {
                errorBody = new byte[0];
            }
            Map<String, List<String>> headers = response.headers().toMultimap();
            closeConnection();
            throw new InvalidResponseCodeException(response.code(), response.message(), null, headers, dataSpec, errorBody);
        }
        responseStream = responseBody.byteStream();

        // A server that ignores the range answers 200 with the whole resource: skip to the position.
        long bytesToSkip = response.code() == 200 && dataSpec.position != 0 ? dataSpec.position : 0;
        long contentLength = responseBody.contentLength();
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            bytesToRead = contentLength != -1 ? contentLength - bytesToSkip : C.LENGTH_UNSET;
        }
        opened = true;
        transferStarted(dataSpec);
        try {
            while (bytesToSkip > 0) {
                long skipped = responseStream.skip(bytesToSkip);
                // ExoPlayer reports a failed skip with the position-out-of-range error code; here
                // createForIOException picks the code instead.
                if (skipped <= 0) {
                    throw new IOException("Cannot skip to the requested position");
                }
                bytesToSkip -= skipped;
            }
        } catch (IOException e) {
            closeConnection();
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
        }
        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        if (length == 0) {
            return 0;
        }
        if (bytesToRead != C.LENGTH_UNSET) {
            long remaining = bytesToRead - bytesRead;
            if (remaining == 0) {
                return C.RESULT_END_OF_INPUT;
            }
            length = (int) Math.min(length, remaining);
        }
        try {
            int read = responseStream.read(buffer, offset, length);
            if (read == -1) {
                return C.RESULT_END_OF_INPUT;
            }
            bytesRead += read;
            bytesTransferred(read);
            return read;
        } catch (IOException e) {
            throw HttpDataSourceException.createForIOException(e, dataSpec, HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() {
        if (opened) {
            opened = false;
            transferEnded();
            closeConnection();
        }
        response = null;
        dataSpec = null;
    }

    private void closeConnection() {
        if (response != null) {
            response.close();
        }
        responseStream = null;
    }
}
