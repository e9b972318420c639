/*
 * Runs the same four pages and three filter rows through both page-writer modes: for each mode it
 * writes a fresh temporary archive, finishes it, reopens it with a PLSDocumentReader, prints the
 * visible ranges and the orders filters for the chosen ACLs, and deletes the file.
 */
package com.obvivio.birt.report.engine.security.example;

import com.obvivio.birt.report.engine.security.document.DataFilter;
import com.obvivio.birt.report.engine.security.document.DataFilterWriter;
import com.obvivio.birt.report.engine.security.document.PLSDocumentReader;
import com.obvivio.birt.report.engine.security.document.VisiblePage;
import com.obvivio.birt.report.engine.security.document.VisiblePageWriter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.birt.core.archive.FileArchiveReader;
import org.eclipse.birt.core.archive.FileArchiveWriter;

/**
 * Writes a report document with progressive viewing on (V1) and off (V2), then prints what the
 * ACLs given as arguments may see in each.
 */
public class Example
{

	public static void main( String[] args ) throws IOException
	{
		// With no arguments the query uses the single ACL sales.
		String[] acls = args.length > 0 ? args : new String[]{"sales"};
		for ( boolean progressive : new boolean[]{true, false} )
		{
			File file = File.createTempFile( "example", ".rptdocument" );
			FileArchiveWriter archive = new FileArchiveWriter( file.getPath( ) );
			archive.initialize( );
			VisiblePageWriter pages = new VisiblePageWriter( archive, progressive );
			pages.writePageACLs( 1, new HashSet<String>( Arrays.asList( "sales" ) ) );
			pages.writePageACLs( 2, new HashSet<String>( Arrays.asList( "sales", "hr" ) ) );
			pages.writePageACLs( 3, new HashSet<String>( Arrays.asList( "hr" ) ) );
			// Page 4 gets an empty ACL set, which the tests show is visible to any reader.
			pages.writePageACLs( 4, Collections.<String> emptySet( ) );
			pages.close( );
			// The page writer is closed before the filter writer is created, the same order the
			// tests use.
			DataFilterWriter filters = new DataFilterWriter( archive );
			filters.writeDataFilter( "sales", "orders", 0, 3 );
			filters.writeDataFilter( "hr", "orders", 1, 5 );
			filters.writeDataFilter( "hr", "staff", 0, 2 );
			filters.close( );
			archive.finish( );

			FileArchiveReader reader = new FileArchiveReader( file.getPath( ) );
			PLSDocumentReader document = new PLSDocumentReader( reader );
			VisiblePage visible = document.getVisiblePages( acls );
			System.out.println( ( progressive ? "V1" : "V2" ) + " "
					+ Arrays.toString( acls ) + ": pages "
					+ Arrays.deepToString( visible.getVisiblePages( ) ) + ", "
					+ visible.getTotalPage( ) + " visible" );
			// Only the orders result set is queried, so the staff row for hr is never printed.
			for ( DataFilter filter : document.getDataFilter( "orders", acls ) )
			{
				System.out.println( "  orders filter: group level "
						+ filter.getGroupLevel( ) + ", row " + filter.getRowId( ) );
			}
			document.close( );
			reader.close( );
			// Each pass creates its own temporary file, so the two modes never share an archive.
			file.delete( );
		}
	}
}
