package com.obvivio.birt.report.engine.security.document.v2;

import com.obvivio.birt.report.engine.security.document.PLSDocumentConstants;

import java.io.IOException;

import org.eclipse.birt.core.archive.IDocArchiveReader;
import org.eclipse.birt.core.archive.IDocArchiveWriter;
import org.eclipse.birt.core.archive.RAInputStream;
import org.eclipse.birt.core.archive.RAOutputStream;
import org.eclipse.birt.core.btree.BTree;
import org.eclipse.birt.core.btree.BTreeFile;
import org.eclipse.birt.core.btree.BTreeOption;
import org.eclipse.birt.core.btree.JavaSerializer;

/**
 * Maps each ACL to its inclusive page ranges in a B-tree kept in one archive stream. Stream
 * layout: the version int VISIBLE_PAGE_VERSION_2, then the tree's blocks.
 */
public class VisiblePageTree extends BTree<String, long[][]> implements
		PLSDocumentConstants
{

	VisiblePageTree( StreamFile file ) throws IOException
	{
		super( createOption( file ) );
	}

	public static VisiblePageTree createTreeMap( IDocArchiveWriter writer,
			String name ) throws IOException
	{
		RAOutputStream out = writer.createRandomAccessStream( name );
		out.writeInt( VISIBLE_PAGE_VERSION_2 );
		out.flush( );
		// The writer reads back blocks it wrote, to find an ACL evicted from its cache.
		return new VisiblePageTree( new StreamFile( writer.getInputStream( name ),
				out ) );
	}

	public static VisiblePageTree openTreeMap( IDocArchiveReader reader,
			String name ) throws IOException
	{
		return new VisiblePageTree( new StreamFile( reader.getInputStream( name ),
				null ) );
	}

	private static BTreeOption<String, long[][]> createOption( StreamFile file )
	{
		BTreeOption<String, long[][]> option = new BTreeOption<String, long[][]>( );
		option.setHasValue( true );
		option.setReadOnly( file.out == null );
		option.setKeySerializer( new JavaSerializer<String>( ) );
		option.setValueSerializer( new JavaSerializer<long[][]>( ) );
		option.setFile( file, false );
		return option;
	}

	/**
	 * Block n lies after the version int, at 4 + n * BLOCK_SIZE; a block may be written shorter.
	 * Without an output stream the file is read only.
	 */
	private static class StreamFile implements BTreeFile
	{

		RAInputStream in;
		RAOutputStream out;
		int totalBlock;

		StreamFile( RAInputStream in, RAOutputStream out ) throws IOException
		{
			this.in = in;
			this.out = out;
			this.totalBlock = (int) ( ( in.length( ) - 4 + BLOCK_SIZE - 1 )
					/ BLOCK_SIZE );
		}

		public Object lock( )
		{
			return this;
		}

		public void unlock( Object lock )
		{
		}

		public void readBlock( int blockId, byte[] bytes ) throws IOException
		{
			if ( out != null )
			{
				out.flush( );
				in.refresh( );
			}
			// The last block may be shorter than BLOCK_SIZE; the rest of bytes stays as it is.
			long offset = 4 + (long) blockId * BLOCK_SIZE;
			in.seek( offset );
			in.readFully( bytes, 0, (int) Math.min( bytes.length, in.length( )
					- offset ) );
		}

		public void writeBlock( int blockId, byte[] bytes ) throws IOException
		{
			out.seek( 4 + (long) blockId * BLOCK_SIZE );
			out.write( bytes );
			// The tree writes its head block without allocating it.
			totalBlock = Math.max( totalBlock, blockId + 1 );
		}

		public int allocBlock( )
		{
			return totalBlock++;
		}

		public int getTotalBlock( )
		{
			return totalBlock;
		}

		public void close( ) throws IOException
		{
			in.close( );
			if ( out != null )
			{
				out.close( );
			}
		}
	}
}
