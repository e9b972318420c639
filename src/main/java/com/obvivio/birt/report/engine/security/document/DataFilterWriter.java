/*
 * Writes data-filter records, always through the version 1 writer, which is created in the
 * constructor. After close the delegate is dropped, so any later write throws IOException. A
 * second close does nothing.
 */
package com.obvivio.birt.report.engine.security.document;

import com.obvivio.birt.report.engine.security.document.v1.DataFilterWriterV1;

import java.io.IOException;

import org.eclipse.birt.core.archive.IDocArchiveWriter;

public class DataFilterWriter implements PLSDocumentConstants
{
	IDataFilterWriter writer;

	public DataFilterWriter( IDocArchiveWriter writer ) throws IOException
	{
		this.writer = new DataFilterWriterV1( writer );
	}

	public void writeDataFilter( String acl, String rset, int groupLevel,
			int rowId ) throws IOException
	{
		if( writer == null )
		{
			throw new IOException( "filter writer has been closed" );
		}
		writer.writeDataFilter( acl, rset, groupLevel, rowId );
	}

	public void close( ) throws IOException
	{
		if ( writer != null )
		{
			writer.close( );
			writer = null;
		}
	}
}
