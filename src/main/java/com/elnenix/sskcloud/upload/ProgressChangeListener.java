/*
 * Single-method callback that hands an implementer an int size on each change.
 */
package com.elnenix.sskcloud.upload;

public interface ProgressChangeListener{
	
	public void setChange(int size);
}
