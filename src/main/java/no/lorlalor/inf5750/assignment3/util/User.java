package no.lorlalor.inf5750.assignment3.util;

/*
 * {"modified":"2010-08-17T12:28:45.522+02:00", "created":"2010-08-17T12:28:35.878+02:00",
 * "lastUpdated":"2011-10-17T12:48:56.745+02:00", "href":"http://apps.dhis2.org/demo/api/users/M2v2491a5db",
 * "id":"M2v2491a5db"
 */
public class User {
	/**
	 * Both fields default to "", so a user never put into XML or text as null. mId is written as
	 * the recipient id attribute when a message is sent.
	 */
	public String mName = "";
	public String mId = "";
	
	//TODO add more info?
	/*
	dataQualityNotifications: true
	created: "2010-08-17T12:28:35.878+02:00"
	jobTitle: ""
	reportingRate: null
	phoneNumber: ""
	selfRegistered: false
	attributeValues: []
	userRoles: [{id: "wDk1LywXOzm", name: "Super user"}]
	lastUpdated: "2011-10-17T12:48:56.745+02:00"
	lastCheckedInterpretations: null
	introduction: ""
	facebookMessages: false
	href: "https://apps.dhis2.org/demo/api/users/M2v2491a5db"
	lastLogin: "2011-10-17T12:48:56.743+02:00"
	id: "M2v2491a5db"
	dataApprovalNotifications: true
	externalAccess: false
	teiSearchOrganisationUnits: []
	user: null
	twitterMessage: false
	userCredentials: {id: "o4FdEAutM8R"}
	lockoutEndDate: null
	gender: ""
	organisationUnits: [{id: "lc3eMKXaEfw", name: "Ngelehun CHC"}]
	messageConversations: []
	skype: ""
	employer: ""
	birthday: ""
	nationality: ""
	openId: "IzWesHfWsCn"
	dataSets: []
	twitterNotifications: true
	lastCheckedDataApprovalNotifications: null
	*/
}
