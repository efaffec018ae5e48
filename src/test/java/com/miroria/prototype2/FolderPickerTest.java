/*
 * Drives FolderPicker under Robolectric and answers the folder request it starts on creation
 * through the shadow's receiveResult. It then reads back game_folder.txt from the app's external
 * files dir. The tests pin how a tree document id becomes a path: the primary volume maps under
 * the external storage directory and any other volume id maps under /storage. Another authority, a
 * cancel or a failed launch writes nothing. The activity must finish in every case, and recreating
 * it must not start the request again.
 */
package com.miroria.prototype2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class FolderPickerTest
{
	/**
	 * What game_folder.txt holds, or null when nothing was written.
	 */
	private static String Saved( FolderPicker picker ) throws Exception
	{
		File saved = new File( picker.getExternalFilesDir( null ), "game_folder.txt" );
		// Null tells a missing file apart from an empty one.
		return saved.exists( ) ? Files.readString( saved.toPath( ) ) : null;
	}

	/**
	 * Starts FolderPicker, answers the picker it launched and returns what it saved; the activity
	 * must have finished either way.
	 */
	private static String Answer( int result, Intent data ) throws Exception
	{
		FolderPicker picker = Robolectric.buildActivity( FolderPicker.class ).setup( ).get( );
		// getNextStartedActivity hands back and removes the Intent the picker started, and
		// receiveResult delivers the answer to it.
		shadowOf( picker ).receiveResult( shadowOf( picker ).getNextStartedActivity( ), result, data );
		assertTrue( picker.isFinishing( ) );

		return Saved( picker );
	}

	static Intent Tree( String authority, String docId )
	{
		// Builds the tree Uri a document-tree picker returns, for example from an authority plus
		// primary:Games/X.
		return new Intent( ).setData( DocumentsContract.buildTreeDocumentUri( authority, docId ) );
	}

	@Test
	public void SavesThePrimaryFolderChosenInThePicker( ) throws Exception
	{
		FolderPicker picker = Robolectric.buildActivity( FolderPicker.class ).setup( ).get( );
		Intent request = shadowOf( picker ).getNextStartedActivity( );
		assertEquals( Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction( ) );
		// The request asks the system picker to show advanced storage roots.
		assertTrue( request.getBooleanExtra( "android.provider.extra.SHOW_ADVANCED", false ) );

		shadowOf( picker ).receiveResult( request, Activity.RESULT_OK, Tree( "com.android.externalstorage.documents", "primary:Games/X" ) );
		assertEquals( Environment.getExternalStorageDirectory( ).getPath( ) + "/Games/X", Saved( picker ) );
		assertTrue( picker.isFinishing( ) );
	}

	@Test
	public void OtherVolumesMapUnderStorage( ) throws Exception
	{
		// The text before the colon is the volume and the rest is the relative path; a bare volume
		// id maps to the volume's root.
		assertEquals( "/storage/1A2B-3C4D/Games", Answer( Activity.RESULT_OK, Tree( "com.android.externalstorage.documents", "1A2B-3C4D:Games" ) ) );
		assertEquals( "/storage/1A2B-3C4D", Answer( Activity.RESULT_OK, Tree( "com.android.externalstorage.documents", "1A2B-3C4D" ) ) );
	}

	@Test
	public void WritesNothingForAnotherAuthorityACancelOrAFailedLaunch( ) throws Exception
	{
		// Only the externalstorage authority is mapped, even when the id looks valid.
		assertNull( Answer( Activity.RESULT_OK, Tree( "com.example.documents", "primary:Games/X" ) ) );
		assertNull( Answer( Activity.RESULT_CANCELED, Tree( "com.android.externalstorage.documents", "primary:Games/X" ) ) );

		// Makes startActivity throw when no activity matches the Intent, so the launch itself
		// fails and the picker must finish without saving.
		shadowOf( RuntimeEnvironment.getApplication( ) ).checkActivities( true );
		FolderPicker picker = Robolectric.buildActivity( FolderPicker.class ).setup( ).get( );
		assertTrue( picker.isFinishing( ) );
		assertNull( Saved( picker ) );
	}

	@Test
	public void RecreationDoesNotStartThePickerAgain( )
	{
		ActivityController<FolderPicker> controller = Robolectric.buildActivity( FolderPicker.class ).setup( );
		// Drains the first launch so the check below sees only what the recreated activity starts.
		shadowOf( controller.get( ) ).getNextStartedActivity( );
		controller.recreate( );
		assertNull( shadowOf( controller.get( ) ).getNextStartedActivity( ) );
	}
}
