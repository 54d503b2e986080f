/*
 * Plain holder for one comment; its author is a User, null until set.
 */
package no.lorlalor.inf5750.assignment3.util;

public class Comment {
	public String mText = "";
	public String mLastUpdated = "";
	public User mUser = null;
	public String mCreated = "";
	public String mId = "";
}
