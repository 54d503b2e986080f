/*
 * Mutable holder for one dashboard. Unlike the other holders, its fields start as null or zero,
 * and mDashboardItems stays null until it is assigned.
 */
package no.lorlalor.inf5750.assignment3.util;

import java.util.LinkedList;

/**
 * Class for storing dashboard objects
 *
 */
public class Dashboard {
        public int mItemCount;
        public String mCreated;
        public User mUser;
        public Boolean mExternalAccess;
        public String mPublicAccess;
        public String mHref;
        public String mLastUpdated;
        public String mName;
        public String mId;
        public LinkedList<DashboardItem> mDashboardItems;
}
