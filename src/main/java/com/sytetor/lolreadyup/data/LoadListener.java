/*
 * Receives data-load progress updates, then one call when loading finishes.
 */
package com.sytetor.lolreadyup.data;

public interface LoadListener {
    void onDataProgress(GameDataManager.ProgressUpdate progressUpdate);
    void onDataLoaded();
}
