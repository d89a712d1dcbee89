/*
 * Downloads an OkHttp response body into a file and reports its state through volatile public
 * fields that another thread can poll. The constructor prepares the target file before any
 * request; OkHttp then calls onResponse or onFailure on its own thread. A 200 response is streamed
 * to the file in reads of up to 8 KiB, updating totalBytesRead and progress; any other status, a
 * caught exception or a transport failure sets isError with an MvConfig error code.
 */
package com.nordalio.vrowser.Service;

import com.nordalio.vrowser.Model.MvConfig;
import com.nordalio.vrowser.Utils.Logging;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class DownloadService implements Callback {

    /**
     * Running byte count that onResponse adds each read to; progress is computed from it, so its
     * starting value is part of every percentage.
     */
    public volatile long totalBytesRead = 1;
    public volatile int progress = 1;
    /**
     * Becomes true only after the read loop ends and the sink and source close without an
     * exception; every failure path sets it false.
     */
    public volatile boolean isDownloading = false;
    /**
     * Checked after each read, so setting it from another thread ends the copy loop; the flush and
     * close steps after the loop still run.
     */
    public volatile boolean isError = false;
    public volatile int errorCode = 0;

    private File filePath;
    private File fileName;

    public DownloadService(String path, String name) {

        this.filePath = new File(path);
        this.fileName = new File(this.filePath.getAbsolutePath() + "/" + name);

        // Runs at construction, so a file already at this path is erased as soon as the service is
        // created, before any request is made.
        isFile();
    }

    /**
     * Makes missing directories, deletes any old file and creates an empty one; an IOException
     * from createNewFile is only printed, so the constructor does not throw from here.
     */
    private void isFile() {
        // 파일경로를 체크하여 없으면 생성
        if (!this.filePath.exists())
            this.filePath.mkdirs();

        if (this.fileName.exists()) {
            this.fileName.delete();
        }

        try {
            this.fileName.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this.isDownloading = false;
        this.isError = true;
        this.errorCode = MvConfig.DOWNLOAD_FAILED;
    }

    @Override
    public void onResponse(Call call, Response response) {
        final int BUFFER_SIZE = 1024 * 8;

        Logging.d("download: " + response.code() + ", isDownloading:" + this.isDownloading);
        if(response.code() == 200) {

            BufferedSink sink = null;
            try {
                ResponseBody body = response.body();
                long contentLength = body.contentLength();
                BufferedSource source = body.source();
                // Okio.sink on a File opens it for writing from the start, replacing the empty
                // file made by isFile.
                sink = Okio.buffer(Okio.sink(this.fileName));

                Buffer sinkBuffer = sink.buffer();
                long bytesRead = 0;
                // Each read goes straight into the sink's own buffer and emit() writes those bytes
                // to the file, so no separate byte array is copied.
                while ((bytesRead = source.read(sinkBuffer, BUFFER_SIZE)) != -1) {
                    sink.emit();
                    this.totalBytesRead +=bytesRead;
                    // Percent from running total over the declared length, e.g. 4097 read of 8192
                    // gives 50; without a declared length (-1 for a chunked body) it stays as it is.
                    if (contentLength > 0)
                        this.progress = (int) ((this.totalBytesRead * 100) / contentLength);

                    if(this.isError) {
                        break;
                    }
                }
                sink.flush();
                sink.close();
                source.close();
                this.isDownloading = true;
            } catch (SSLException sslE) {
                this.isDownloading = false;
                this.isError = true;
                this.errorCode = MvConfig.DOWNLOAD_NETWORK_ERROR;
            } catch (Exception e) {
                this.isDownloading = false;
                this.isError = true;
                this.errorCode = MvConfig.DOWNLOAD_FAILED;
            } finally {
                // A failure part way leaves the file and the body open; closing twice does nothing.
                response.close();
                try { if (sink != null) sink.close(); } catch (IOException ignored) { }
            }
        } else {
            this.isDownloading = false;
            this.isError = true;
            this.errorCode = MvConfig.DOWNLOAD_FAILED;
            response.close();
        }
    }

}
