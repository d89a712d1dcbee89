// Stand-in for the media engine (the ExoPlayer 2.x build the player is written on).
package com.google.android.exoplayer2.extractor.mp4;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Walks the box headers to moov/mvhd; boxes in between are skipped by reopening the source further on. */
public final class Mp4Extractor implements Extractor {
    /**
     * The flags are ignored here, whereas the library's Mp4Extractor reads them and uses them to
     * change its parsing, such as ignoring edit lists.
     */
    public Mp4Extractor(Integer flags) {
    }

    @Override
    public long readDurationUs(DataSource source, Uri uri) throws IOException {
        ByteBuffer box = ByteBuffer.allocate(28);
        long position = 0;
        long end = Long.MAX_VALUE;
        source.open(new DataSpec(uri, 0));
        while (position < end) {
            readFully(source, box, 8);
            long size = box.getInt(0) & 0xFFFFFFFFL;
            String type = new String(box.array(), 4, 4, StandardCharsets.US_ASCII);
            int headerSize = 8;
            if (size == 1) {
                readFully(source, box, 8);
                size = box.getLong(0);
                headerSize = 16;
            }
            if (position == 0 && !type.equals("ftyp")) {
                throw new IOException("Not an MP4 stream: first box is not ftyp");
            }
            if (size < headerSize) {
                throw new IOException("Invalid size " + size + " of box " + type + " at " + position);
            }
            if (type.equals("moov")) {
                end = position + size;
                position += headerSize;
                continue;
            }
            if (type.equals("mvhd")) {
                readFully(source, box, 4);
                boolean version1 = box.get(0) == 1;
                readFully(source, box, version1 ? 28 : 16);
                long timescale = box.getInt(version1 ? 16 : 8) & 0xFFFFFFFFL;
                long duration = version1 ? box.getLong(20) : box.getInt(12) & 0xFFFFFFFFL;
                if (timescale == 0) {
                    throw new IOException("mvhd timescale is 0");
                }
                return duration * C.MICROS_PER_SECOND / timescale;
            }
            position += size;
            source.close();
            source.open(new DataSpec(uri, position));
        }
        throw new IOException("No mvhd box in moov");
    }

    private static void readFully(DataSource source, ByteBuffer buffer, int length) throws IOException {
        for (int done = 0; done < length; ) {
            int read = source.read(buffer.array(), done, length - done);
            if (read == C.RESULT_END_OF_INPUT) {
                throw new EOFException("End of input before moov/mvhd");
            }
            done += read;
        }
    }
}
