package de.ralrenor.sardine;

import org.apache.http.StatusLine;

/** Told the status line of a listing's PROPFIND response before the listing is read. */
public interface GetResourceListen {
	void getResponse(StatusLine statusLine);
}
