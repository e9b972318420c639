/*
 * Answers which pages a reader holding given ACLs may see. It looks up each ACL's stored page
 * ranges in a tree opened from the document archive and adds the pages that had no ACL. It then
 * merges the ranges and counts their pages into a VisiblePage.
 */
package com.obvivio.birt.report.engine.security.document.v2;

import com.obvivio.birt.report.engine.security.document.IVisiblePageReader;
import com.obvivio.birt.report.engine.security.document.PLSDocumentConstants;
import com.obvivio.birt.report.engine.security.document.VisiblePage;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.birt.core.archive.IDocArchiveReader;

public class VisiblePageReaderV2 implements IVisiblePageReader,
		PLSDocumentConstants
{

	IDocArchiveReader reader;
	VisiblePageTree btree;
	long[][] emptyAclPages;

	public VisiblePageReaderV2( IDocArchiveReader reader ) throws IOException
	{
		this.reader = reader;
		this.btree = VisiblePageTree.openTreeMap( reader, PLS_STREAM );
		// Pages stored under EMPTY_ACL had no ACL; they are added to every result, or skipped when
		// the key is absent.
		this.emptyAclPages = btree.getValue( EMPTY_ACL );
	}

	public void close( ) throws IOException
	{
		// Nulling the tree makes a second close do nothing.
		if ( btree != null )
		{
			btree.close( );
			btree = null;
		}
	}

	public VisiblePage readVisiblePages( String[] acls ) throws IOException
	{
		ArrayList<long[]> pages = new ArrayList<long[]>( );
		for ( int i = 0; i < acls.length; i++ )
		{
			long[][] aclPages = btree.getValue( acls[i] );
			if ( aclPages != null )
			{
				for ( long[] range : aclPages )
				{
					// Copies each range so normalizeRanges, which widens merged ranges in place,
					// only changes these copies.
					pages.add( new long[]{range[0], range[1]} );
				}
			}
		}
		if ( emptyAclPages != null )
		{
			for ( long[] range : emptyAclPages )
			{
				pages.add( new long[]{range[0], range[1]} );
			}
		}
		// Duplicate ACLs, or pages shared by several ACLs, collapse here into one range.
		long[][] ranges = PageRangeUtils.normalizeRanges( pages );
		long totalPages = PageRangeUtils.calculateTotalPageCount( ranges );
		return new VisiblePage( totalPages, ranges );
	}
}
