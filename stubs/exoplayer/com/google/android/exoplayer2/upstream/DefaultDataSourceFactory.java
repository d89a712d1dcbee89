// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/** file: (or no scheme) reads the file, any other scheme goes to the base factory; transfers are reported to the listener. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    final TransferListener listener;
    final DataSource.Factory baseFactory;

    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseFactory) {
        this.listener = listener;
        this.baseFactory = baseFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            DataSource source;
            DataSpec dataSpec;
            boolean isNetwork;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                String scheme = dataSpec.uri.getScheme();
                // Only file: or no scheme is read locally here, whereas ExoPlayer's
                // DefaultDataSource also reads asset: and content: URIs itself and uses the
                // context to do so; this stub sends them to the base factory and ignores the
                // context.
                boolean isFile = scheme == null || scheme.equals("file");
                DataSource source = isFile ? new FileDataSourceFactory().createDataSource() : baseFactory.createDataSource();
                isNetwork = !isFile;
                listener.onTransferInitializing(this, dataSpec, isNetwork);
                long length = source.open(dataSpec);
                this.source = source;
                this.dataSpec = dataSpec;
                listener.onTransferStart(this, dataSpec, isNetwork);
                return length;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                int read = source.read(buffer, offset, readLength);
                if (read > 0) {
                    listener.onBytesTransferred(this, dataSpec, isNetwork, read);
                }
                return read;
            }

            @Override
            public Uri getUri() {
                return source == null ? null : source.getUri();
            }

            @Override
            public void close() throws IOException {
                if (source != null) {
                    try {
                        source.close();
                    } finally {
                        source = null;
                        listener.onTransferEnd(this, dataSpec, isNetwork);
                    }
                }
            }
        };
    }
}
