/*
 * Contract for version-specific readers that work out which pages a set of ACLs may see.
 */
package com.obvivio.birt.report.engine.security.document;

import java.io.IOException;

public interface IVisiblePageReader
{
	void close( ) throws IOException;

	VisiblePage readVisiblePages( String[] acls )
			throws IOException;
}
