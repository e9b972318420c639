/*
 * Contract for version-specific writers that record, for each page number, the ACLs attached to
 * that page.
 */
package com.obvivio.birt.report.engine.security.document;

import java.io.IOException;
import java.util.Set;

public interface IVisiblePageWriter
{
	void writePageACLs( int pageNumber, Set<String> pageAcls )
			throws IOException;
	
	void close( ) throws IOException;
}
