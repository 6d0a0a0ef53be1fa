/* Stand-in for Fast Android Networking's DownloadProgressListener, which no registry here serves. */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
