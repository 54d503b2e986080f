package no.lorlalor.inf5750.assignment3.util;

public class Message extends ConversationBase {
    public String mTitle = "";
    public boolean mRead;
    /**
     * These hide ConversationBase's mId and mLastUpdated, and getConversationUrl() reads this mId.
     */
    public String mId = "";
    public String mLastUpdated = "";

    public String getConversationUrl() {
        return getConversationUrl(mId);
    }

    public static String getConversationUrl(String id) {
        return getConversationBaseUrl() + id;
    }

    public static String getConversationBaseUrl() {
        return ConnectionManager.getConnectionManager().getSite()
                + "/api/messageConversations/";
    }
}
