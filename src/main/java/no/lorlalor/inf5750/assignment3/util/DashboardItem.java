/*
 * Holder for one dashboard item. ModulesListArrayAdapter branches on mType and loads mHref +
 * "/data" as an image for chart and map items.
 */
package no.lorlalor.inf5750.assignment3.util;

/**
 * Class for storing dashboard items
 *
 */
public class DashboardItem extends ItemBase {
    public String mType;
    public int mContentCount; // remove
    public String mMap; // remove	
    public String mChart;
    public String mReports;
    public String mReportTable;
    public String mPatientTabularReports;
    public String mResources;
    public String mHref;
}
