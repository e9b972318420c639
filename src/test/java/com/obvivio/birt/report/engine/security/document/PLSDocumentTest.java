/*
 * Runs page-visibility and data-filter documents end to end: each test writes an archive in a
 * temporary folder, finishes it, then reopens the same path through helpers that build a fresh
 * reader per query and close it before returning. The field file links createArchive to those
 * helpers, so a test must create an archive before reading. Other tests cover range normalization,
 * closed readers and writers, and rejection of unsupported stream versions.
 */
package com.obvivio.birt.report.engine.security.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obvivio.birt.report.engine.security.document.v2.PageRangeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.birt.core.archive.FileArchiveReader;
import org.eclipse.birt.core.archive.FileArchiveWriter;
import org.eclipse.birt.core.archive.RAOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PLSDocumentTest implements PLSDocumentConstants
{

	@Rule
	public TemporaryFolder folder = new TemporaryFolder( );

	/**
	 * Path set by the last createArchive call; every call uses the same name, so a second call
	 * overwrites the first document.
	 */
	String file;

	static Set<String> acls( String... acls )
	{
		return new HashSet<String>( Arrays.asList( acls ) );
	}

	FileArchiveWriter createArchive( ) throws IOException
	{
		file = new File( folder.getRoot( ), "test.rptdocument" ).getPath( );
		FileArchiveWriter archive = new FileArchiveWriter( file );
		archive.initialize( );
		return archive;
	}

	/**
	 * Closes its own reader and archive before returning, so the assertions use the returned
	 * VisiblePage after both are closed.
	 */
	VisiblePage readPages( String... acls ) throws IOException
	{
		FileArchiveReader archive = new FileArchiveReader( file );
		PLSDocumentReader reader = new PLSDocumentReader( archive );
		try
		{
			return reader.getVisiblePages( acls );
		}
		finally
		{
			reader.close( );
			archive.close( );
		}
	}

	List<DataFilter> readFilters( String rset, String... acls )
			throws IOException
	{
		FileArchiveReader archive = new FileArchiveReader( file );
		PLSDocumentReader reader = new PLSDocumentReader( archive );
		try
		{
			return reader.getDataFilter( rset, acls );
		}
		finally
		{
			reader.close( );
			archive.close( );
		}
	}

	/**
	 * Joins each filter as group level, colon and row id, separated by spaces; trim drops the
	 * trailing space, and an empty list gives the empty string.
	 */
	static String rows( List<DataFilter> filters )
	{
		StringBuilder rows = new StringBuilder( );
		for ( DataFilter filter : filters )
		{
			rows.append( filter.getGroupLevel( ) + ":" + filter.getRowId( ) + " " );
		}
		return rows.toString( ).trim( );
	}

	@Test
	public void progressivePages( ) throws IOException
	{
		FileArchiveWriter archive = createArchive( );
		VisiblePageWriter writer = new VisiblePageWriter( archive, true );
		writer.writePageACLs( 1, acls( "a" ) );
		writer.writePageACLs( 2, acls( "b", "a" ) );
		writer.writePageACLs( 3, Collections.<String> emptySet( ) );
		writer.writePageACLs( 4, acls( "b" ) );
		writer.writePageACLs( 5, acls( "a" ) );
		writer.close( );
		archive.finish( );

		// For a, pages 1 to 3 form one range because page 3 has an empty ACL set and is visible to
		// any reader, while page 4 belongs to b only; 3 + 1 gives the total of 4.
		VisiblePage pages = readPages( "a" );
		assertArrayEquals( new long[][]{{1, 3}, {5, 5}}, pages.getVisiblePages( ) );
		assertEquals( 4, pages.getTotalPage( ) );
		assertArrayEquals( new long[][]{{3, 3}},
				readPages( "unknown" ).getVisiblePages( ) );
	}

	@Test
	public void nonProgressivePages( ) throws IOException
	{
		FileArchiveWriter archive = createArchive( );
		VisiblePageWriter writer = new VisiblePageWriter( archive, false );
		writer.writePageACLs( 1, acls( "a" ) );
		writer.writePageACLs( 2, acls( "a", "b" ) );
		writer.writePageACLs( 3, Collections.<String> emptySet( ) );
		// Page 4 is never written, so it falls in no reader's ranges.
		writer.writePageACLs( 5, acls( "b" ) );
		// more ACLs than the writer caches, so "a" is written to the tree and read back
		for ( int page = 6; page < 1300; page++ )
		{
			writer.writePageACLs( page, acls( "x" + page ) );
		}
		writer.writePageACLs( 1300, acls( "a" ) );
		writer.close( );
		archive.finish( );

		// The union of a and b covers 1 to 3 and 5 but not 4; with page 1300 the total is 3 + 1 +
		// 1 = 5.
		VisiblePage pages = readPages( "a", "b", "unknown" );
		assertArrayEquals( new long[][]{{1, 3}, {5, 5}, {1300, 1300}},
				pages.getVisiblePages( ) );
		assertEquals( 5, pages.getTotalPage( ) );
		assertArrayEquals( new long[][]{{1, 3}, {1300, 1300}},
				readPages( "a" ).getVisiblePages( ) );
		assertArrayEquals( new long[][]{{3, 3}},
				readPages( "unknown" ).getVisiblePages( ) );
	}

	@Test
	public void pageRanges( )
	{
		ArrayList<long[]> pages = new ArrayList<long[]>( );
		pages.add( new long[]{9, 9} );
		pages.add( new long[]{4, 6} );
		pages.add( new long[]{1, 3} );
		pages.add( new long[]{2, 5} );
		pages.add( new long[]{12, 14} );
		// Unsorted, overlapping input: 1-3, 2-5 and 4-6 merge into 1-6, the others stay apart in
		// ascending order, and the count is 6 + 1 + 3 = 10.
		long[][] ranges = PageRangeUtils.normalizeRanges( pages );
		assertArrayEquals( new long[][]{{1, 6}, {9, 9}, {12, 14}}, ranges );
		assertEquals( 10, PageRangeUtils.calculateTotalPageCount( ranges ) );
	}

	@Test
	public void dataFilters( ) throws IOException
	{
		FileArchiveWriter archive = createArchive( );
		new VisiblePageWriter( archive, true ).close( );
		DataFilterWriter writer = new DataFilterWriter( archive );
		writer.writeDataFilter( "a", "rs1", 0, 1 );
		writer.close( );
		// a second writer replaces the stream the first one wrote
		writer = new DataFilterWriter( archive );
		writer.writeDataFilter( "a", "rs1", 0, 7 );
		writer.writeDataFilter( "b", "rs1", 1, 8 );
		writer.writeDataFilter( "a", "rs2", 0, 9 );
		writer.writeDataFilter( "c", "rs1", 0, 10 );
		writer.writeDataFilter( "a", "rs1", 0, 7 );
		writer.close( );
		archive.finish( );

		// Rows come back in write order for the requested ACLs only: c's row 10 is left out, the
		// repeated a/rs1/7 entry appears twice, and rs2 rows stay under rs2. An unknown result set
		// yields an empty list, not null.
		assertEquals( "0:7 1:8 0:7", rows( readFilters( "rs1", "a", "b" ) ) );
		assertEquals( "0:9", rows( readFilters( "rs2", "a" ) ) );
		assertEquals( "", rows( readFilters( "unknown", "a", "b", "c" ) ) );
	}

	@Test
	public void closedReadersAndWriters( ) throws IOException
	{
		FileArchiveWriter archive = createArchive( );
		new VisiblePageWriter( archive, true ).close( );
		DataFilterWriter writer = new DataFilterWriter( archive );
		writer.writeDataFilter( "a", "rs1", 0, 1 );
		writer.close( );
		archive.finish( );

		FileArchiveReader reader = new FileArchiveReader( file );
		PLSDocumentReader document = new PLSDocumentReader( reader );
		assertEquals( "0:1", rows( document.getDataFilter( "rs1", new String[]{"a"} ) ) );
		// After close, the document reader answers both queries with null instead of throwing.
		document.close( );
		assertNull( document.getVisiblePages( new String[]{"a"} ) );
		assertNull( document.getDataFilter( "rs1", new String[]{"a"} ) );

		// A separate DataFilterReader on the still-open archive throws IOException when read after
		// its own close; the writer closed earlier throws the same on write.
		DataFilterReader filterReader = new DataFilterReader( reader );
		filterReader.close( );
		try
		{
			filterReader.readDataFilter( "rs1", new String[]{"a"} );
			fail( "read from a closed filter reader" );
		}
		catch ( IOException expected )
		{
		}
		reader.close( );
		try
		{
			writer.writeDataFilter( "a", "rs1", 0, 2 );
			fail( "write to a closed filter writer" );
		}
		catch ( IOException expected )
		{
		}
	}

	@Test
	public void unsupportedVersions( ) throws IOException
	{
		FileArchiveWriter archive = createArchive( );
		// A page stream whose first int is 3 must be refused with a message naming that version.
		RAOutputStream out = archive.createOutputStream( PLS_STREAM );
		out.writeInt( 3 );
		out.close( );
		archive.finish( );
		try
		{
			readPages( "a" );
			fail( "page stream version 3 was read" );
		}
		catch ( IOException expected )
		{
			assertTrue( expected.getMessage( ).contains( "3" ) );
		}

		// This archive keeps a valid page stream, so only the filter stream's version 2 can cause
		// the failure.
		archive = createArchive( );
		new VisiblePageWriter( archive, true ).close( );
		out = archive.createOutputStream( DATA_STREAM );
		out.writeInt( 2 );
		out.close( );
		archive.finish( );
		try
		{
			readFilters( "rs1", "a" );
			fail( "filter stream version 2 was read" );
		}
		catch ( IOException expected )
		{
			assertTrue( expected.getMessage( ).contains( "2" ) );
		}
	}
}
