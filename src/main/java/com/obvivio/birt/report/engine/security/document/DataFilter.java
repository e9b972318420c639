/*
 * Holds one matching data-filter record, a group level and a row id, as built by the version 1
 * filter reader.
 */
package com.obvivio.birt.report.engine.security.document;

public class DataFilter
{

	int groupLevel;
	int rowId;

	public DataFilter( int groupLevel, int rowId )
	{
		this.groupLevel = groupLevel;
		this.rowId = rowId;
	}

	public int getGroupLevel( )
	{
		return groupLevel;
	}

	public int getRowId( )
	{
		return rowId;
	}

}
