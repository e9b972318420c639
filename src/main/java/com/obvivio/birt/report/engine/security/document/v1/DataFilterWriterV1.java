/*
 * Writes the version 1 data-filter stream: a version int, then for each record the ACL, result-set
 * name, group level and row id, and a null string terminator added on close. Where the archive
 * already has the stream, every byte is collected in memory and copied into a new stream only
 * during close. Otherwise bytes go straight into a newly created archive stream.
 */
package com.obvivio.birt.report.engine.security.document.v1;

import com.obvivio.birt.report.engine.security.document.IDataFilterWriter;
import com.obvivio.birt.report.engine.security.document.PLSDocumentConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.birt.core.archive.IDocArchiveWriter;
import org.eclipse.birt.core.archive.RAOutputStream;
import org.eclipse.birt.core.util.IOUtil;

public class DataFilterWriterV1 implements IDataFilterWriter,
		PLSDocumentConstants
{
	ByteArrayOutputStream bufferStream;
	RAOutputStream dataStream;
	DataOutputStream dataOut;
	IDocArchiveWriter writer;

	public DataFilterWriterV1( IDocArchiveWriter writer ) throws IOException
	{
		this.writer = writer;
		if ( writer.exists( DATA_STREAM ) )
		{
			// stream already exists: buffer in memory and recreate it on close
			bufferStream = new ByteArrayOutputStream( );
			dataOut = new DataOutputStream( bufferStream );
		}
		else
		{
			dataStream = writer.createOutputStream( DATA_STREAM );
			dataOut = new DataOutputStream( dataStream );
		}
		// The header is written in both modes, so the buffered bytes also start with the version
		// that DataFilterReader checks.
		IOUtil.writeInt( dataOut, DATA_FILTER_VERSION_1 );
		dataOut.flush( );
	}

	public void writeDataFilter( String acl, String rset, int groupLevel,
			int rowId ) throws IOException
	{
		IOUtil.writeString( dataOut, acl );
		IOUtil.writeString( dataOut, rset );
		IOUtil.writeInt( dataOut, groupLevel );
		IOUtil.writeInt( dataOut, rowId );
	}

	public void close( ) throws IOException
	{
		if ( dataOut != null )
		{
			// The null string ends the record list, and DataFilterReaderV1 stops reading when it
			// meets it. It is written before dataOut is closed, so it reaches the buffer or
			// stream.
			IOUtil.writeString( dataOut, null );
			dataOut.close( );
		}
		if ( bufferStream != null )
		{
			// By this point the buffer holds the header, all records and the terminator, because
			// dataOut was flushed by its close above.
			dataStream = writer.createOutputStream( DATA_STREAM );
			dataStream.write( bufferStream.toByteArray( ) );
			bufferStream = null;
		}
		if ( dataStream != null )
		{
			dataStream.close( );
			dataStream = null;
		}
	}

}
