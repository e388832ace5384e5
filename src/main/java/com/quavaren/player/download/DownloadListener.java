/*
 * Progress callbacks: the expected item total, then each finished item.
 */
package com.quavaren.player.download;

public interface DownloadListener {

    public void onProgress(int total);
    
    public void onItemDone(boolean resource);
}
