/*
 * Picks the format of the page-ACL stream when the document is written and forwards each page's
 * ACLs to that writer. With progressive viewing the version 1 writer is used, which rewrites its
 * -1 terminator after every page so the stream forms a terminated list after each write. Otherwise
 * the version 2 writer is used.
 */
package com.obvivio.birt.report.engine.security.document;

import com.obvivio.birt.report.engine.security.document.v1.VisiblePageWriterV1;
import com.obvivio.birt.report.engine.security.document.v2.VisiblePageWriterV2;

import java.io.IOException;
import java.util.Set;

import org.eclipse.birt.core.archive.IDocArchiveWriter;

public class VisiblePageWriter implements PLSDocumentConstants
{
	IVisiblePageWriter pageWriter;

	public VisiblePageWriter( IDocArchiveWriter writer,
			boolean enableProgressiveViewing ) throws IOException
	{
		// The flag alone decides the stream version. VisiblePageReader later reads that version
		// from the stream header to choose the matching reader.
		if ( enableProgressiveViewing )
		{
			pageWriter = new VisiblePageWriterV1( writer );
		}
		else
		{
			pageWriter = new VisiblePageWriterV2( writer );
		}
	}

	public void writePageACLs( int pageNumber, Set<String> pageAcls )
			throws IOException
	{
		pageWriter.writePageACLs( pageNumber, pageAcls );
	}

	public void close( ) throws IOException
	{
		if ( pageWriter != null )
		{
			pageWriter.close( );
			pageWriter = null;
		}
	}
}
