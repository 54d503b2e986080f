package no.lorlalor.inf5750.assignment3.util;

/**
 * Class for storing patient tabular report objects
 *
 */
public class PatientTabularReport extends ItemBase {
	//TODO
	/*
	publicAccess: "rw------"
last: "2012-07-31T00:00:00.000+02:00"
program: {id: "GV3uwfuKjZm", name: "ANC"}
lastUpdated: "2012-09-17T10:58:51.408+02:00"
href: "https://apps.dhis2.org/demo/api/patientTabularReports/fpGsHr9OAKJ"
name: "Age 10-19 years, not pregnant -m-m"
programStage: {id: "ULYdoHNhmTp", name: "Stage 1"}
first: "2012-07-20T00:00:00.000+02:00"
indicators: [{id: "Q0oZUx8ZQjB", name: "Age 10-19 years,  Not pregnant"}]
type: "label"
dataSets: [{id: "Rt3NY4CdNnd", name: "ANC - first visit"}]
id: "fpGsHr9OAKJ"
*/
}
