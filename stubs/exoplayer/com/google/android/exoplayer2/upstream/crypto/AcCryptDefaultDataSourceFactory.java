// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.upstream.crypto;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what the upstream sources read: AES/CTR/NoPadding with the key's UTF-8 bytes as the AES key and the
 * counter starting at "QmfkqhDkfvkTjzmf", as the content is written. A read from a position starts the counter at
 * that position's 16-byte block and skips into it. Upstream sources are closed on the handler's thread when there
 * is one; release() closes those still open.
 */
public final class AcCryptDefaultDataSourceFactory implements DataSource.Factory {
    static final byte[] IV = "QmfkqhDkfvkTjzmf".getBytes(StandardCharsets.US_ASCII);

    final SecretKeySpec key;
    final DataSource.Factory upstreamFactory;
    final Handler handler;
    final List<DataSource> openSources = new ArrayList<>();

    public AcCryptDefaultDataSourceFactory(String key, TransferListener listener, DataSource.Factory upstreamFactory, Handler handler) {
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
        this.upstreamFactory = upstreamFactory;
        this.handler = handler;
    }

    static byte[] counter(long block) {
        byte[] counter = IV.clone();
        for (int i = 15; i >= 0 && block != 0; i--) {
            int sum = (counter[i] & 0xFF) + (int) (block & 0xFF);
            counter[i] = (byte) sum;
            block = (block >>> 8) + (sum >>> 8);
        }
        return counter;
    }

    public synchronized void release() {
        for (DataSource source : openSources) {
            try {
                source.close();
            } catch (IOException e) {
                Log.w("AcCryptDataSource", "close failed: " + e);
            }
        }
        openSources.clear();
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            DataSource upstream;
            Cipher cipher;

            @Override
            public long open(DataSpec dataSpec) throws IOException {
                try {
                    cipher = Cipher.getInstance("AES/CTR/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(counter(dataSpec.position / 16)));
                    cipher.update(new byte[(int) (dataSpec.position % 16)]);
                } catch (GeneralSecurityException e) {
                    throw new IOException("Cannot decrypt with the content key", e);
                }
                DataSource upstream = upstreamFactory.createDataSource();
                long length = upstream.open(dataSpec);
                this.upstream = upstream;
                synchronized (AcCryptDefaultDataSourceFactory.this) {
                    openSources.add(upstream);
                }
                return length;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                int read = upstream.read(buffer, offset, readLength);
                if (read > 0) {
                    try {
                        cipher.update(buffer, offset, read, buffer, offset);
                    } catch (GeneralSecurityException e) {
                        throw new IOException(e);
                    }
                }
                return read;
            }

            @Override
            public Uri getUri() {
                return upstream == null ? null : upstream.getUri();
            }

            @Override
            public void close() throws IOException {
                final DataSource upstream = this.upstream;
                this.upstream = null;
                if (upstream == null) {
                    return;
                }
                Runnable closeTask = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (AcCryptDefaultDataSourceFactory.this) {
                            if (!openSources.remove(upstream)) {
                                return;
                            }
                        }
                        try {
                            upstream.close();
                        } catch (IOException e) {
                            Log.w("AcCryptDataSource", "close failed: " + e);
                        }
                    }
                };
                if (handler == null || !handler.post(closeTask)) {
                    closeTask.run();
                }
            }
        };
    }
}
