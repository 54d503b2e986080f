package no.lorlalor.inf5750.assignment3.util;

/**
 * An interpretation of a chart, map or other object (mNode) with its comment thread. mId, mUser,
 * mText and mCommentThread come from ConversationBase.
 */
public class Interpretation extends ConversationBase {
    public String mType = "";
    public String mCreated = "";
    public InterpretationInfoNode mNode = new InterpretationInfoNode();

    /**
     * Where a comment on the interpretation is posted.
     */
    public static String getInterpretationUrl(String id) {
        return ConnectionManager.getConnectionManager().getSite() + "/api/interpretations/" + id
                + "/comment";
    }

    /**
     * The image of its chart or map, or the data of its object for other types, e.g. site +
     * "/api/reportTables/abc/data".
     */
    public String getInterpretationDataUrl() {
        if (mNode.mChart)
            return mNode.getImageUrl();
        return ConnectionManager.getConnectionManager().getSite() + "/api/" + mType + "s/"
                + mNode.mId + "/data";
    }
}
