package no.lorlalor.inf5750.assignment3.util;

/**
 * Class for storing report objects
 *
 */
public class Report extends ItemBase {
	//TODO
	/*
	"href": "https://apps.dhis2.org/demo/api/charts/h5YO9SY2BmO",
            "created": "2012-03-27T00:00:00.000+02:00",
            "name": "HIV on treatment 6 months postpartum D",
            "dependencies": [],
            "lastUpdated": "2012-09-17T10:58:51.070+02:00",
            "id": "h5YO9SY2BmO",
            "externalAccess": false,
            "publicAccess": "rw------",
*/

}
