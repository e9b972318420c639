/*
 * Reads version 1 page-ACL streams and reports which pages the caller's ACLs may see. Each record
 * is a page number, an ACL count and that many ACL strings, and the list ends with page number -1.
 * A page is visible if any of its ACLs is in the caller's set, or if it has no ACLs at all.
 * Visible pages are merged into inclusive ranges by addVisiblePage. The stream is opened again on
 * each call, so close has nothing to release.
 */
package com.obvivio.birt.report.engine.security.document.v1;

import com.obvivio.birt.report.engine.security.document.IVisiblePageReader;
import com.obvivio.birt.report.engine.security.document.PLSDocumentConstants;
import com.obvivio.birt.report.engine.security.document.VisiblePage;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.RAInputStream;
import org.eclipse.birt.core.util.IOUtil;

public class VisiblePageReaderV1 implements IVisiblePageReader,
		PLSDocumentConstants
{

	IDocArchiveReader reader;

	public VisiblePageReaderV1( IDocArchiveReader reader )
	{
		this.reader = reader;
	}

	public void close( ) throws IOException
	{

	}

	protected void addVisiblePage( ArrayList<long[]> visiblePages,
			long pageNumber )
	{
		// Extends the last range when the page directly follows it, or starts a new range
		// otherwise. For example, pages 1, 2, 3, 5 give {1,3} and {5,5}. A page that is repeated
		// or out of order starts a new range instead of merging.
		if ( visiblePages.isEmpty( ) )
		{
			visiblePages.add( new long[]{pageNumber, pageNumber} );
		}
		else
		{
			long[] lastPageRange = visiblePages.get( visiblePages.size( ) - 1 );
			if ( lastPageRange[1] == pageNumber - 1  )
			{
				lastPageRange[1] = pageNumber;
			}
			else
			{
				visiblePages.add( new long[]{pageNumber, pageNumber} );
			}
		}
	}

	public VisiblePage readVisiblePages( String[] acls ) throws IOException
	{
		// A set gives a quick lookup for each page ACL; duplicate caller ACLs collapse into one
		// entry.
		HashSet<String> userAcls = new HashSet<String>( );
		for ( String acl : acls )
		{
			userAcls.add( acl );
		}

		int totalVisiblePages = 0;
		RAInputStream in = reader.getInputStream( PLS_STREAM );
		try
		{
			DataInputStream din = new DataInputStream( in );
			int version = IOUtil.readInt( in );
			if ( version != VISIBLE_PAGE_VERSION_1 )
			{
				throw new IOException( "not supported PLS version: " + version );
			}

			ArrayList<long[]> pages = new ArrayList<long[]>( );
			int pageNumber = IOUtil.readInt( din );
			while ( pageNumber != -1 )
			{
				boolean visible = false;
				int aclCount = IOUtil.readInt( din );
				// A count of zero or less marks an unrestricted page, visible to every caller.
				if ( aclCount > 0 )
				{
					// Every ACL string is read even after a match, so the stream stays aligned on
					// the next page number.
					for ( int i = 0; i < aclCount; i++ )
					{
						String pageAcl = IOUtil.readString( din );
						if ( userAcls.contains( pageAcl ) )
						{
							visible = true;
						}
					}
				}
				else
				{
					visible = true;
				}

				if ( visible )
				{
					addVisiblePage( pages, pageNumber );
					// Counts single pages, not ranges. Pages 1 to 3 plus 5 give 4.
					totalVisiblePages++;
				}

				pageNumber = IOUtil.readInt( din );
			}

			long[][] visiblePages = pages.toArray( new long[pages.size( )][] );
			return new VisiblePage( totalVisiblePages, visiblePages );
		}
		finally
		{
			in.close( );
		}
	}

}
