/*
 * Records, page by page, which ACLs may see each page. It keeps a list of inclusive page ranges
 * for each ACL in an access-ordered cache and writes those lists into a tree in the document
 * archive. Each list is loaded from the tree on first use, extended as pages arrive, and written
 * back when evicted or on close. Close must run for the remaining lists to reach the tree.
 */
package com.obvivio.birt.report.engine.security.document.v2;

import com.obvivio.birt.report.engine.security.document.IVisiblePageWriter;
import com.obvivio.birt.report.engine.security.document.PLSDocumentConstants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.birt.core.archive.IDocArchiveWriter;

public class VisiblePageWriterV2 implements IVisiblePageWriter,
		PLSDocumentConstants
{

	IDocArchiveWriter writer;
	VisiblePageTree btree;
	Map<String, Cache> caches;

	/**
	 * Page ranges of one ACL; dirty marks a list that must be written to the tree.
	 */
	private static class Cache
	{

		boolean dirty;
		ArrayList<long[]> pages;
	}

	public VisiblePageWriterV2( IDocArchiveWriter writer ) throws IOException
	{
		btree = VisiblePageTree.createTreeMap( writer, PLS_STREAM );
		// Access order (true) makes the eldest entry the least recently used ACL.
		caches = new LinkedHashMap<String, Cache>( 300, 0.75f, true )
		{

			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, Cache> eldest )
			{
				// Past 1000 ACLs the least recently used list is written out and dropped; if
				// writing fails it stays cached and is tried again on the next insert.
				if ( size( ) > 1000 )
				{
					String acl = eldest.getKey( );
					Cache cache = eldest.getValue( );
					try
					{
						writeCache( acl, cache );
						return true;
					}
					catch ( IOException ex )
					{
						return false;
					}
				}
				return false;
			}
		};
	}

	public void writePageACLs( int pageNumber, Set<String> pageAcls )
			throws IOException
	{
		if ( pageAcls.isEmpty( ) )
		{
			// A page with no ACLs is recorded under EMPTY_ACL, which the reader adds for every set
			// of ACLs.
			setVisiblePage( EMPTY_ACL, pageNumber );
		}
		else
		{
			for ( String acl : pageAcls )
			{
				setVisiblePage( acl, pageNumber );
			}
		}
	}

	protected void addVisiblePage( ArrayList<long[]> pages, long pageNumber )
	{
		if ( pages.isEmpty( ) )
		{
			pages.add( new long[]{pageNumber, pageNumber} );
		}
		else
		{
			long[] lastPage = pages.get( pages.size( ) - 1 );
			// Pages are expected in ascending order: with [[1,3]], page 4 gives [[1,4]] and page 6
			// gives [[1,4],[6,6]].
			if ( lastPage[1] == pageNumber - 1 )
			{
				lastPage[1] = pageNumber;
			}
			else
			{
				pages.add( new long[]{pageNumber, pageNumber} );
			}
		}
	}

	private void setVisiblePage( String acl, long pageNumber )
			throws IOException
	{
		Cache cache = caches.get( acl );
		if ( cache == null )
		{
			// Loading the stored ranges first lets pages added after an eviction extend the ranges
			// already written.
			cache = readCache( acl );
			caches.put( acl, cache );
		}
		cache.dirty = true;
		addVisiblePage( cache.pages, pageNumber );
	}

	public void close( ) throws IOException
	{
		if ( caches != null )
		{
			for ( Map.Entry<String, Cache> entry : caches.entrySet( ) )
			{
				String acl = entry.getKey( );
				Cache cache = entry.getValue( );
				writeCache( acl, cache );
			}
		}
		if ( btree != null )
		{
			btree.close( );
			btree = null;
		}
	}

	private void writeCache( String acl, Cache cache ) throws IOException
	{
		if ( cache.dirty )
		{
			long[][] pages = cache.pages.toArray( new long[cache.pages.size( )][] );
			btree.insert( acl, pages );
		}
	}

	private Cache readCache( String acl ) throws IOException
	{
		Cache cache = new Cache( );
		long[][] pages = btree.getValue( acl );
		if ( pages != null )
		{
			cache.pages = new ArrayList<long[]>( pages.length );
			for ( int i = 0; i < pages.length; i++ )
			{
				cache.pages.add( pages[i] );
			}
		}
		else
		{
			cache.pages = new ArrayList<long[]>( );
		}
		return cache;
	}

}
