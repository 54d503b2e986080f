/*
 * Plain holder for a chart's fields, each starting as an empty string.
 */
package no.lorlalor.inf5750.assignment3.util;

public class Chart {
	public String mName = "";
	public String mLastUpdated = "";
	public String mHref = "";
	public String mImageHref = "";
	public String mId = "";
}
