/*
 * Scans the whole version 1 data stream and returns the filters whose result-set name matches and
 * whose ACL is one of the caller's. The stream holds a version int, then records of ACL string,
 * result-set name, group level and row id, and ends with a null string. Each call opens the stream
 * again from the start, so no state carries over between reads and close has nothing to release.
 */
package com.obvivio.birt.report.engine.security.document.v1;

import com.obvivio.birt.report.engine.security.document.DataFilter;
import com.obvivio.birt.report.engine.security.document.IDataFilterReader;
import com.obvivio.birt.report.engine.security.document.PLSDocumentConstants;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.RAInputStream;
import org.eclipse.birt.core.util.IOUtil;

public class DataFilterReaderV1 implements IDataFilterReader, PLSDocumentConstants
{
	IDocArchiveReader reader;

	public DataFilterReaderV1( IDocArchiveReader reader ) throws IOException
	{
		this.reader = reader;
	}

	public List<DataFilter> readDataFilter( String rset, String[] acls )
			throws IOException
	{
		// A set gives a quick ACL lookup for each record; duplicate caller ACLs collapse into one
		// entry.
		HashSet<String> userAcls = new HashSet<String>( );
		for ( String acl : acls )
		{
			userAcls.add( acl );
		}
		RAInputStream in = reader.getInputStream( DATA_STREAM );
		try
		{
			DataInputStream din = new DataInputStream( in );
			// Reading the version from the raw stream and the rest through din stays in step,
			// because DataInputStream adds no buffering of its own.
			int version = IOUtil.readInt( in );
			if ( version != DATA_FILTER_VERSION_1 )
			{
				throw new IOException( "Unsupported data filter stream version: "
						+ version );
			}
			List<DataFilter> filters = new ArrayList<DataFilter>( );
			String userAcl = IOUtil.readString( din );
			while ( userAcl != null )
			{
				// All four fields are read even for records that don't match, so the stream stays
				// aligned on the next record.
				String rsetName = IOUtil.readString( din );
				int groupLevel = IOUtil.readInt( din );
				int rowId = IOUtil.readInt( din );
				if ( rsetName.equals( rset ) )
				{
					if ( userAcls.contains( userAcl ) )
					{
						filters.add( new DataFilter( groupLevel, rowId ) );
					}
				}
				userAcl = IOUtil.readString( din );
			}
			return filters;
		}
		finally
		{
			in.close( );
		}
	}

	public void close( ) throws IOException
	{

	}

}
