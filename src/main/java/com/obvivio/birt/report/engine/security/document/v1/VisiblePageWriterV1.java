/*
 * Writes version 1 page-ACL records so that the stream is a complete, terminated list after every
 * page. The constructor writes the version and a -1 terminator. Each writePageACLs call builds the
 * ACL count, the ACLs and a new -1 in a buffer and appends them. It then seeks back to overwrite
 * the previous -1 with the page number.
 */
package com.obvivio.birt.report.engine.security.document.v1;

import com.obvivio.birt.report.engine.security.document.IVisiblePageWriter;
import com.obvivio.birt.report.engine.security.document.PLSDocumentConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;

import org.eclipse.birt.core.archive.IDocArchiveWriter;
import org.eclipse.birt.core.archive.RAOutputStream;
import org.eclipse.birt.core.util.IOUtil;

public class VisiblePageWriterV1 implements IVisiblePageWriter,
		PLSDocumentConstants
{
	IDocArchiveWriter writer;
	RAOutputStream plsStream;
	DataOutputStream plsOut;
	ByteArrayOutputStream plsBuffer;

	public VisiblePageWriterV1( IDocArchiveWriter writer ) throws IOException
	{
		plsStream = writer.createOutputStream( PLS_STREAM );
		IOUtil.writeInt( plsStream, VISIBLE_PAGE_VERSION_1 );
		IOUtil.writeInt( plsStream, -1 );

		// The buffer is reset for each page, so it holds only one page's record at a time.
		plsBuffer = new ByteArrayOutputStream( 1024 );
		plsOut = new DataOutputStream( plsBuffer );
	}

	public void writePageACLs( int pageNumber, Set<String> pageAcls )
			throws IOException
	{
		plsBuffer.reset( );
		IOUtil.writeInt( plsOut, pageAcls.size( ) );
		for ( String acl : pageAcls )
		{
			IOUtil.writeString( plsOut, acl );
		}
		IOUtil.writeInt( plsOut, -1 );

		// the -1 terminator written last time is replaced by the page number
		long pageNumberOffset = plsStream.getOffset( ) - 4;
		plsStream.write( plsBuffer.toByteArray( ) );

		long offset = plsStream.getOffset( );

		// The end position is restored after patching, so the next page is appended after the new
		// terminator.
		plsStream.seek( pageNumberOffset );
		IOUtil.writeInt( plsStream, pageNumber );
		plsStream.seek( offset );
	}

	public void close( ) throws IOException
	{
		if ( plsStream != null )
		{
			// No final terminator is needed on close, because every write already ended the stream
			// with -1.
			plsStream.close( );
			plsStream = null;
		}
	}
}
