/*
 * The start: stands in for the game, which starts the two pickers with an Intent and reads the
 * files they write, while Robolectric plays Android and the system folder picker's answer. It is
 * no test; surefire's default run leaves it out and the README's start command runs it:
 *
 *   mvn -B -q test -Dtest=Start -Dfolders=Turnip,Mesa -Ddetails=v1,v2 -Dselected=Mesa -Dpick=Turnip -Dtree=primary:Games/X
 *
 * DriverPicker takes folders, details (comma-separated), selected, failed, failedValue and reply;
 * pick names the row to tap (empty for the device row), and back=true presses Back instead of
 * Continue. FolderPicker is answered with the tree of the document id in tree, or with a cancel
 * when tree is not given.
 */
package com.miroria.prototype2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith( RobolectricTestRunner.class )
@Config( qualifiers = "w800dp-h360dp-land-xhdpi" )
@GraphicsMode( GraphicsMode.Mode.NATIVE )
public class Start
{
	private static String[] List( String name )
	{
		String value = System.getProperty( name );
		return value == null ? null : value.split( ",", -1 );
	}

	private static void Print( String what, File file ) throws Exception
	{
		System.out.println( file.exists( ) ? what + " " + file + ":\n" + Files.readString( file.toPath( ) ) : what + ": nothing was written to " + file );
	}

	@Test
	public void driver( ) throws Exception
	{
		String[] folders = List( "folders" );
		Intent intent = new Intent( RuntimeEnvironment.getApplication( ), DriverPicker.class );
		intent.putExtra( "folders", folders ).putExtra( "details", List( "details" ) );
		for( String name : new String[]{ "selected", "failed", "failedValue", "reply" } ) intent.putExtra( name, System.getProperty( name ) );
		DriverPicker picker = Robolectric.buildActivity( DriverPicker.class, intent ).setup( ).get( );

		View screen = picker.getWindow( ).getDecorView( );
		Bitmap shot = Bitmap.createBitmap( screen.getWidth( ), screen.getHeight( ), Bitmap.Config.ARGB_8888 );
		screen.draw( new Canvas( shot ) );
		try( FileOutputStream out = new FileOutputStream( "target/driver-picker.png" ) )
		{
			shot.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "DriverPicker: the screen is in target/driver-picker.png" );

		// The device row comes first, then one row per folder in the order given.
		String pick = System.getProperty( "pick" );
		int folder = folders == null || pick == null || pick.isEmpty( ) ? -1 : Arrays.asList( folders ).indexOf( pick );
		if( "".equals( pick ) ) DriverPickerTest.Row( picker, 0 ).performClick( );
		else if( folder >= 0 ) DriverPickerTest.Row( picker, folder + 1 ).performClick( );

		if( Boolean.getBoolean( "back" ) ) picker.onBackPressed( );
		else DriverPickerTest.Continue( picker );

		String reply = System.getProperty( "reply" );
		Print( "DriverPicker wrote", reply == null ? new File( picker.getExternalFilesDir( null ), "driver_choice.txt" ) : new File( reply ) );
	}

	@Test
	public void folder( ) throws Exception
	{
		FolderPicker picker = Robolectric.buildActivity( FolderPicker.class ).setup( ).get( );
		Intent request = shadowOf( picker ).getNextStartedActivity( );
		String tree = System.getProperty( "tree" );
		Intent answer = tree == null ? null : FolderPickerTest.Tree( "com.android.externalstorage.documents", tree );
		shadowOf( picker ).receiveResult( request, tree == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer );

		Print( "FolderPicker wrote", new File( picker.getExternalFilesDir( null ), "game_folder.txt" ) );
	}
}
