// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads over HTTP with the given client; a read from a position asks for it with a Range header. A close from another
 * thread (a release while the loading thread reads) waits for the read in progress.
 */
public final class OkHttpDataSourceFactory implements DataSource.Factory {
    final OkHttpClient client;
    final String userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            Uri uri;
            Response response;
            InputStream stream;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                Request.Builder request = new Request.Builder().url(uri.toString()).header("User-Agent", userAgent);
                if (dataSpec.position != 0) {
                    request.header("Range", "bytes=" + dataSpec.position + "-");
                }
                try {
                    response = client.newCall(request.build()).execute();
                } catch (IOException e) {
                    throw new IOException("Unable to connect to " + uri, e);
                }
                if (!response.isSuccessful()) {
                    int code = response.code();
                    close();
                    // The real source throws InvalidResponseCodeException, which carries the code;
                    // this stub throws a plain IOException.
                    throw new IOException("Response code: " + code);
                }
                long skip = response.code() == 200 ? dataSpec.position : 0;
                response.body().source().skip(skip);
                stream = response.body().byteStream();
                long length = response.body().contentLength();
                return length == -1 ? C.LENGTH_UNSET : length - skip;
            }

            @Override
            public synchronized int read(byte[] buffer, int offset, int readLength) throws IOException {
                return readLength == 0 ? 0 : stream.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public synchronized void close() {
                if (response != null) {
                    response.close();
                    response = null;
                    stream = null;
                }
            }
        };
    }
}
