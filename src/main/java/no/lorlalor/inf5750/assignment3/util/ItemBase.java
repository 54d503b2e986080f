/*
 * Common fields for the dashboard item kinds; all of them start as null rather than empty.
 */
package no.lorlalor.inf5750.assignment3.util;

public abstract class ItemBase {
    public String mCreated;
    public String mUser;
    public String mLastUpdated;
    public String mId;
    public Boolean mExternalAccess;
}
