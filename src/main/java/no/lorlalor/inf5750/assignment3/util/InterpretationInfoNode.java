package no.lorlalor.inf5750.assignment3.util;

public class InterpretationInfoNode {
	public String mName = "";
	public String mLastUpdated = "";
	public String mId = "";
	public String mType = "";
	public boolean mChart = false;

	public String getImageUrl()
	{
		// For example, site + "/api/charts/abc/data". It always uses the charts path, whatever
		// mType is.
		return (ConnectionManager.getConnectionManager().getSite() + "/api/charts/" + mId + "/data");
	}

/*
{
            "name": "ANC: Three doses of SP/fansidar 6",
            "lastUpdated": "2011-12-30T00:00:00.000+02:00",
            "id": "pmT0uanjwHB",
            "type": "chart",
            "published": false
        }*/

}
