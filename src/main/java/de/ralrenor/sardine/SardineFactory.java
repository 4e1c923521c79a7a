package de.ralrenor.sardine;

import de.ralrenor.sardine.impl.SardineImpl;

public class SardineFactory {
	/** A fresh client, no credentials. */
	public static Sardine begin() {
		return new SardineImpl();
	}
}
