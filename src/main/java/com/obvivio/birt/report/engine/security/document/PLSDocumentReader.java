/*
 * Bundles a page-visibility reader and a data-filter reader over one archive. The constructor
 * reads the page stream's version header right away, so an unsupported page version fails here.
 * The filter stream is first read only on the first filter query. After close both getters return
 * null instead of throwing.
 */
package com.obvivio.birt.report.engine.security.document;

import java.io.IOException;
import java.util.List;

import org.eclipse.birt.core.archive.IDocArchiveReader;

public class PLSDocumentReader implements PLSDocumentConstants
{
	VisiblePageReader pageReader;
	DataFilterReader filterReader;
	
	public PLSDocumentReader( IDocArchiveReader reader )
			throws IOException
	{
		pageReader = new VisiblePageReader( reader );
		filterReader = new DataFilterReader( reader );
	}

	public VisiblePage getVisiblePages( String[] acls )
			throws IOException
	{
		if ( pageReader != null )
		{
			return pageReader.readVisiblePages( acls );
		}
		return null;
	}

	public List<DataFilter> getDataFilter( String rset, String[] acls )
			throws IOException
	{
		if ( filterReader != null )
		{
			return filterReader.readDataFilter( rset, acls );
		}
		return null;
	}

	public void close( ) throws IOException
	{
		if ( pageReader != null )
		{
			pageReader.close( );
			pageReader = null;
		}
		if ( filterReader != null )
		{
			filterReader.close( );
			filterReader = null;
		}
	}
}
