package de.ralrenor.sardine;

/** Told the bytes of a put sent so far, on the uploading thread; the last call gives the content length. */
public interface UploadProgress {
	void getProgress(long bytesSoFar);
}
