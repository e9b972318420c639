/*
 * Reads data-filter records from the archive's data stream through a version-specific reader. The
 * first int of DATA_STREAM selects that reader; only version 1 is accepted, and any other value
 * fails with IOException. The delegate is created on the first read, not in the constructor. After
 * close the archive reference is null, so any later read throws.
 */
package com.obvivio.birt.report.engine.security.document;

import com.obvivio.birt.report.engine.security.document.v1.DataFilterReaderV1;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.RAInputStream;
import org.eclipse.birt.core.util.IOUtil;

public class DataFilterReader implements IDataFilterReader, PLSDocumentConstants
{
	IDocArchiveReader archive;
	IDataFilterReader reader;

	public DataFilterReader( IDocArchiveReader archive ) throws IOException
	{
		this.archive = archive;
	}

	protected IDataFilterReader createReader( ) throws IOException
	{
		int version = getVersion( archive );
		switch ( version )
		{
			case DATA_FILTER_VERSION_1 :
				return new DataFilterReaderV1( archive );
			default :
				throw new IOException( "Unsupported filter version:" + version );
		}
	}

	public List<DataFilter> readDataFilter( String rset, String[] acls )
			throws IOException
	{
		if ( archive == null )
		{
			throw new IOException( "the filter reader has been closed" );
		}
		// Creating the delegate lazily means the version header is read only when filters are
		// first requested; later calls reuse the same delegate.
		if ( reader == null )
		{
			reader = createReader( );
		}
		return reader.readDataFilter( rset, acls );
	}

	public void close( ) throws IOException
	{
		if ( archive != null )
		{
			// The archive is nulled before the delegate is closed, so this object counts as closed
			// even if the delegate's close throws.
			archive = null;
			if ( reader != null )
			{
				try
				{
					reader.close( );
				}
				finally
				{
					reader = null;
				}
			}
		}
	}

	private int getVersion( IDocArchiveReader reader ) throws IOException
	{
		RAInputStream in = reader.getInputStream( DATA_STREAM );
		try
		{
			return IOUtil.readInt( new DataInputStream( in ) );
		}
		finally
		{
			in.close( );
		}
	}
}
