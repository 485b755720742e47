package com.jaltalio.mic;

/**
 * Told by jjddzDownloader what became of a download.
 */
public interface IDownloadStatusCallback {
	void onDownloadCancelled();
}
