package no.lorlalor.inf5750.assignment3.util;

/**
 * Class for storing report table objects
 *
 */
public class ReportTable extends ItemBase {
	//TODO
	/*
	sortOrder: 0
	hideSubtitle: false
	publicAccess: "rw------"
	created: "2012-05-04T12:26:35.687+02:00"
	displayName: "ANC reporting rate"
	dataElements: [{id: "eZDhcZi6FLP", name: "ANC 1st visit Total (tablet)"},…]
	href: "https://apps.dhis2.org/demo/api/reportTables/jXxcbly8bSN"
	regression: false
	last13Months: false
	hideEmptyRows: false
	dataExportOrganisationUnits: []
	dataDimensionItems: [{dataDimensionItemType: "METADATA",…}]
	url: "https://apps.dhis2.org/demo"
	regressionType: "NONE"
	reportingPeriodName: "ANC reporting rate"
	publicAccess: "rw-r-----"
	userGroupAccesses: []
	cumulative: false
	noExportData: null
	skipRounding: false
	attributeValues: [,…]
	exportAllDataElements: false
	userAccesses: []
	hierarchyMeta: {id: "jXxcbly8bSN", name: "ANC reporting rate", admins: []}
	lastUpdated: "2012-09-18T00:29:27.411+02:00"
	externalAccess: false
	baseline: 2012
	yearsBack: 0
	id: "jXxcbly8bSN"
	operands: [{id: "eZDhcZi6FLP", name: "ANC 1st visit Total (tablet)"},…]
	rewindRelativePeriods: false
	indicators: []
	periods: [{id: "Q0oZUx8ZQjB", name: "Age 10-19 years,  Not pregnant"}]
	dataElementGroups: []
	showDimensionLabels: false
	publicAccess: "rw------"
	groupSetDimensions: []
	completedOnly: false
	organisationUnits: []
	sortAscending: true
	displayName: "ANC reporting rate"
	hierarchyMeta: null
	user: null
	lastUpdated: null
	periodIds: ["Q0oZUx8ZQjB"]
	attributeValues: []
	legendSets: []
	categoryDimensions: []
	hideTitle: false
	sortable: false
*/
}
