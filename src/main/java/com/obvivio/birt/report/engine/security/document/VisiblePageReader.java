/*
 * Hands page-visibility reads to the version 1 or version 2 reader. The choice is made in the
 * constructor from the first int of PLS_STREAM. Any other version fails construction with
 * IOException. After close the delegate is dropped, and later reads throw.
 */
package com.obvivio.birt.report.engine.security.document;

import com.obvivio.birt.report.engine.security.document.v1.VisiblePageReaderV1;
import com.obvivio.birt.report.engine.security.document.v2.VisiblePageReaderV2;

import java.io.DataInputStream;
import java.io.IOException;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.RAInputStream;
import org.eclipse.birt.core.util.IOUtil;

public class VisiblePageReader implements IVisiblePageReader,
		PLSDocumentConstants
{

	IVisiblePageReader reader;

	VisiblePageReader( IDocArchiveReader reader )
			throws IOException
	{
		int version = getVersion( reader );
		switch ( version )
		{
			case VISIBLE_PAGE_VERSION_1 :
				this.reader = new VisiblePageReaderV1( reader );
				break;
			case VISIBLE_PAGE_VERSION_2 :
				this.reader = new VisiblePageReaderV2( reader );
				break;
			default :
				throw new IOException( "unsupported page version " + version );
		}
	}

	public void close( ) throws IOException
	{
		if ( reader != null )
		{
			reader.close( );
			reader = null;
		}
	}

	public VisiblePage readVisiblePages( String[] acls ) throws IOException
	{
		if ( reader == null )
		{
			throw new IOException( "reader has been closed" );
		}
		return reader.readVisiblePages( acls );
	}

	protected int getVersion( IDocArchiveReader reader ) throws IOException
	{
		// The stream is opened only to read the header and is closed in finally. The chosen reader
		// opens the stream again itself, as the version 1 reader does on each read.
		RAInputStream in = reader.getInputStream( PLS_STREAM );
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
