package de.ralrenor.sardine;

import java.net.URI;
import java.util.Date;

/** One entry of a listing. The href is absolute and percent-encoded; a folder's ends with "/". */
public class DavResource {
	private final URI href;
	private final boolean directory;
	private final Long contentLength;
	private final Date creation;

	public DavResource(URI href, boolean directory, Long contentLength, Date creation) {
		this.href = href;
		this.directory = directory;
		this.contentLength = contentLength;
		this.creation = creation;
	}

	public URI getHref() {
		return href;
	}

	/** The decoded last path segment. */
	public String getName() {
		String p = href.getPath();
		if (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	public boolean isDirectory() {
		return directory;
	}

	public Long getContentLength() {
		return contentLength;
	}

	public Date getCreation() {
		return creation;
	}

	@Override
	public String toString() {
		return href.toString();
	}
}
