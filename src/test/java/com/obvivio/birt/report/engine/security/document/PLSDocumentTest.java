package com.obvivio.birt.report.engine.security.document;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.birt.core.archive.FileArchiveReader;
import org.eclipse.birt.core.archive.FileArchiveWriter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VisiblePageTest
{

	@Rule
	public TemporaryFolder folder = new TemporaryFolder( );

	static Set<String> acls( String... acls )
	{
		return new HashSet<String>( Arrays.asList( acls ) );
	}

	VisiblePage read( String file, String... acls ) throws IOException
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

	@Test
	public void nonProgressivePages( ) throws IOException
	{
		String file = new File( folder.getRoot( ), "v2.rptdocument" ).getPath( );
		FileArchiveWriter archive = new FileArchiveWriter( file );
		archive.initialize( );
		VisiblePageWriter writer = new VisiblePageWriter( archive, false );
		writer.writePageACLs( 1, acls( "a" ) );
		writer.writePageACLs( 2, acls( "a", "b" ) );
		writer.writePageACLs( 3, Collections.<String> emptySet( ) );
		writer.writePageACLs( 5, acls( "b" ) );
		// more than the writer caches, so "a" is evicted to the tree and read back
		for ( int page = 6; page < 1300; page++ )
		{
			writer.writePageACLs( page, acls( "x" + page ) );
		}
		writer.writePageACLs( 1300, acls( "a" ) );
		writer.close( );
		archive.finish( );

		VisiblePage pages = read( file, "a", "b", "unknown" );
		assertArrayEquals( new long[][]{{1, 3}, {5, 5}, {1300, 1300}},
				pages.getVisiblePages( ) );
		assertEquals( 5, pages.getTotalPage( ) );
		pages = read( file, "a" );
		assertArrayEquals( new long[][]{{1, 3}, {1300, 1300}},
				pages.getVisiblePages( ) );
		assertArrayEquals( new long[][]{{3, 3}},
				read( file, "unknown" ).getVisiblePages( ) );
	}
}
