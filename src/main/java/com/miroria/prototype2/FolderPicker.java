/*
 * Launches the system folder-tree picker once, turns a chosen external-storage tree into a
 * filesystem path, and saves it as game_folder.txt in the app's external files directory. The
 * activity finishes in every outcome, including a failed launch, a cancel or an unsupported
 * location.
 */
package com.miroria.prototype2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileOutputStream;

public class FolderPicker extends Activity
{
	private static final int PICK = 1;

	@Override
	protected void onCreate( Bundle saved )
	{
		super.onCreate( saved );
		// On recreation, the picker launched earlier is still pending, so it is not started a
		// second time.
		if( saved != null ) return;

		Intent request = new Intent( Intent.ACTION_OPEN_DOCUMENT_TREE );
		request.putExtra( "android.provider.extra.SHOW_ADVANCED", true );
		try
		{
			startActivityForResult( request, PICK );
		}
		catch( Exception e )
		{
			finish( );
		}
	}

	@Override
	protected void onActivityResult( int request, int result, Intent data )
	{
		if( request == PICK && result == RESULT_OK && data != null && data.getData( ) != null )
		{
			String folder = TreeToPath( data.getData( ) );
			if( folder != null ) Save( folder );
		}

		finish( );
	}

	/**
	 * Only trees from the external storage provider are accepted. "primary:Games/X" becomes the
	 * external storage directory plus "/Games/X", and "ABCD:Games" becomes "/storage/ABCD/Games".
	 * Any other authority or any exception gives null.
	 */
	static String TreeToPath( Uri tree )
	{
		try
		{
			if( !"com.android.externalstorage.documents".equals( tree.getAuthority( ) ) ) return null;

			String docId = DocumentsContract.getTreeDocumentId( tree );
			int colon = docId.indexOf( ':' );
			String volume = colon < 0 ? docId : docId.substring( 0, colon );
			String sub = colon < 0 ? "" : docId.substring( colon + 1 );
			String base = "primary".equalsIgnoreCase( volume ) ? Environment.getExternalStorageDirectory( ).getPath( ) : "/storage/" + volume;

			return sub.isEmpty( ) ? base : base + "/" + sub;
		}
		catch( Exception e )
		{
			return null;
		}
	}

	/**
	 * Overwrites the file each time; write errors are silently ignored.
	 */
	private void Save( String path )
	{
		File dir = getExternalFilesDir( null );
		if( dir == null ) return;

		try( FileOutputStream out = new FileOutputStream( new File( dir, "game_folder.txt" ) ) )
		{
			out.write( path.getBytes( "UTF-8" ) );
		}
		catch( Exception e )
		{
		}
	}
}
