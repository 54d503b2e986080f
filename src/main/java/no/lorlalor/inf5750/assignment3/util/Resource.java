package no.lorlalor.inf5750.assignment3.util;

/**
 * Class for storing resource objects
 *
 */
public class Resource extends ItemBase {
	//TODO
	/*
	organisationUnits: [{id: "O6uvpzGd5pu", name: "Sierra Leone"}]
	user: {id: "O1sroY91WY1", name: "Admin"}[…]
	resourceType: "link"[…]
	User: "O1sroY91WY1"
	created: "2012-05-04T12:25:08.052+02:00"
	name: "DHIS-2 Resources"
	last: "2012-05-23T12:34:32.153+02:00"
	resourceCategories: [{id: "Hy2yRgIanjp", name: "Other"}]
	lastUpdated: "2012-05-23T12:34:32.175+02:00"
	href: "https://apps.dhis2.org/demo/api/resources/h8xDVb3ffOJ"
	publicAccess: "r-------"
	url: "http://www.dhis2.org/research-resources"
	externalAccess: false
	dashboards: [{id: "H48uNmTGYht", name: "DHIS 2 Resources" }]
	first: "2012-05-04T12:25:08.140+02:00"
	description: "Scientific articles relating to DHIS2 health information systems"
	id: "h8xDVb3ffOJ"
*/
}
