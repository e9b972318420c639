/*
 * Contract for version-specific readers that return the filters matching one result set and a set
 * of ACLs.
 */
package com.obvivio.birt.report.engine.security.document;

import java.io.IOException;
import java.util.List;

public interface IDataFilterReader
{
	List<DataFilter> readDataFilter( String rset, String[] acls )
			throws IOException;

	void close( ) throws IOException;
}
