/*
 * Fields shared by conversation kinds: the author, a comment thread that starts as an empty list,
 * and text fields.
 */
package no.lorlalor.inf5750.assignment3.util;

import java.util.LinkedList;

public abstract class ConversationBase {
	public User mUser = null;
	public LinkedList<Comment> mCommentThread = new LinkedList<Comment>();
	public String mId = "";
	public String mLastUpdated = "";
	public String mText = "";


}
