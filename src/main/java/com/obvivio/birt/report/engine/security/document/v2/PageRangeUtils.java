/*
 * Sorts inclusive [start, end] page ranges, merges overlapping or adjacent ones, and counts the
 * pages the merged ranges cover.
 */
package com.obvivio.birt.report.engine.security.document.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PageRangeUtils
{

	public static long[][] normalizeRanges( ArrayList<long[]> pages )
	{
		Collections.sort( pages, new Comparator<long[]>( ) { // order by start
																// page
						@Override
						public int compare( long[] o1, long[] o2 )
						{
							return (int) ( o1[0] - o2[0] );
						}
					} );
		ArrayList<long[]> ranges = new ArrayList<long[]>( );
		long[] last = null;
		// merge the overlap page ranges
		for ( long[] next : pages )
		{
			// A gap of at least one page starts a new range; otherwise the current one widens in
			// place, so [1,3],[4,6] gives [1,6].
			if ( last == null || next[0] > last[1] + 1 )
			{
				ranges.add( next );
				last = next;
			}
			else
			{
				if ( last[1] < next[1] )
				{
					last[1] = next[1];
				}
			}
		}
		return ranges.toArray( new long[ranges.size( )][] );
	}

	public static long calculateTotalPageCount( long[][] pages )
	{
		long totalPage = 0;
		for ( int i = 0; i < pages.length; i++ )
		{
			// Ends are inclusive: [5,6] adds 2.
			totalPage += ( pages[i][1] - pages[i][0] + 1 );
		}
		return totalPage;
	}
}
