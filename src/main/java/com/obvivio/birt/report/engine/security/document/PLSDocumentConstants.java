/*
 * Format version numbers, archive stream names and an ACL marker, shared by the page and filter
 * readers and writers.
 */
package com.obvivio.birt.report.engine.security.document;

public interface PLSDocumentConstants
{
	int VISIBLE_PAGE_VERSION_1 = 1;
	int VISIBLE_PAGE_VERSION_2 = 2;

	int DATA_FILTER_VERSION_1 = 1;
	
	String PLS_STREAM = "/plsextension/pls";	
	String DATA_STREAM = "/plsextension/data";

	String EMPTY_ACL = "__empty";
}
