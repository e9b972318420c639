/*
 * Contract for version-specific writers that add one filter record per call and finish the stream
 * on close.
 */
package com.obvivio.birt.report.engine.security.document;

import java.io.IOException;

public interface IDataFilterWriter
{
	void writeDataFilter( String acl, String rset, int groupLevel, int rowId )
			throws IOException;

	void close( ) throws IOException;
}
