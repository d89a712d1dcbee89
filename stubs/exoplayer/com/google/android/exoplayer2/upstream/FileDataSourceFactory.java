// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSourceFactory implements DataSource.Factory {
    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            Uri uri;
            RandomAccessFile file;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                uri = dataSpec.uri;
                file = new RandomAccessFile(uri.getPath(), "r");
                file.seek(dataSpec.position);
                // A position past the end of the file gives a negative length here, where
                // ExoPlayer's FileDataSource throws an EOFException.
                return file.length() - dataSpec.position;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return readLength == 0 ? 0 : file.read(buffer, offset, readLength);
            }

            @Override
            public Uri getUri() {
                return uri;
            }

            @Override
            public void close() throws IOException {
                if (file != null) {
                    file.close();
                    file = null;
                }
            }
        };
    }
}
