/*
 * Result of a visibility query: the number of visible pages and their inclusive ranges as {first,
 * last} pairs.
 */
package com.obvivio.birt.report.engine.security.document;

public class VisiblePage
{

	long totalPages;
	long[][] visiblePages;

	public VisiblePage (long totalPages, long[][] visiblePages)
	{
		this.totalPages = totalPages;
		this.visiblePages = visiblePages;
	}

	public long getTotalPage( )
	{
		return totalPages;
	}

	public long[][] getVisiblePages( )
	{
		return visiblePages;
	}
}
