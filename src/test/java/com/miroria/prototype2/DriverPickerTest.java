/*
 * Drives DriverPicker under Robolectric through Intent extras, then checks both its screen and the
 * reply file it writes. The helpers reach views by child index: content, then panel, then scroll
 * view, then rows, with each row a checkbox followed by a text group. Reordering those children
 * breaks every test at once. Row 0 is the device row and each entry of folders follows it, so the
 * folder at array index k is row k + 1. Each test builds a fresh activity and writes its reply
 * into a TemporaryFolder, except where the default file is checked.
 */
package com.miroria.prototype2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith( RobolectricTestRunner.class )
public class DriverPickerTest
{
	/**
	 * JUnit creates a fresh directory before each test and deletes it afterwards, so reply files
	 * never carry over between tests.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder( );

	/**
	 * details may be null. Callers chain reply, failed or failedValue onto the result because
	 * putExtra returns the same Intent.
	 */
	private static Intent Extras( String[] folders, String[] details, String selected )
	{
		return new Intent( RuntimeEnvironment.getApplication( ), DriverPicker.class ).putExtra( "folders", folders ).putExtra( "details", details ).putExtra( "selected", selected );
	}

	/**
	 * The panel inside the content view: header, subtitle, the scrolling list, the Continue bar.
	 */
	private static ViewGroup Panel( DriverPicker picker )
	{
		// The content view's first child is the activity's root view, and the root's first child
		// is the panel; every helper below starts from here.
		return (ViewGroup) ( (ViewGroup) ( (ViewGroup) picker.findViewById( android.R.id.content ) ).getChildAt( 0 ) ).getChildAt( 0 );
	}

	/**
	 * The list of rows inside the scroll view.
	 */
	private static ViewGroup Rows( DriverPicker picker )
	{
		// Child 2 of the panel is the scroll view, and its single child holds the rows.
		return (ViewGroup) ( (ViewGroup) Panel( picker ).getChildAt( 2 ) ).getChildAt( 0 );
	}

	/**
	 * Package-private so Start can tap rows with it too.
	 */
	static ViewGroup Row( DriverPicker picker, int i )
	{
		return (ViewGroup) Rows( picker ).getChildAt( i );
	}

	private static CheckBox Box( DriverPicker picker, int i )
	{
		// A row holds the checkbox at child 0 and the title/detail group at child 1.
		return (CheckBox) Row( picker, i ).getChildAt( 0 );
	}

	/**
	 * The title and the detail line of row i.
	 */
	private static TextView Text( DriverPicker picker, int i, int line )
	{
		return (TextView) ( (ViewGroup) Row( picker, i ).getChildAt( 1 ) ).getChildAt( line );
	}

	/**
	 * Clicks child 1 of the panel's last child, the Continue button in the bottom bar; Start
	 * reuses this as well.
	 */
	static void Continue( DriverPicker picker )
	{
		( (ViewGroup) Panel( picker ).getChildAt( 3 ) ).getChildAt( 1 ).performClick( );
	}

	/**
	 * Fails unless row i is the only checked row.
	 */
	private static void AssertChecked( DriverPicker picker, int i )
	{
		// Checks every row rather than row i alone, so a second checked row also fails.
		for( int r = 0; r < Rows( picker ).getChildCount( ); r++ ) assertEquals( "row " + r, r == i, Box( picker, r ).isChecked( ) );
	}

	@Test
	public void ContinueWritesTheTappedFolder( ) throws Exception
	{
		File reply = new File( temp.getRoot( ), "reply.txt" );
		Intent intent = Extras( new String[]{ "Turnip", "Mesa" }, new String[]{ "v1", "v2" }, "Mesa" ).putExtra( "reply", reply.getPath( ) );
		DriverPicker picker = Robolectric.buildActivity( DriverPicker.class, intent ).setup( ).get( );
		// selected Mesa is folders[1], so row 2 starts checked.
		AssertChecked( picker, 2 );

		Row( picker, 1 ).performClick( );
		AssertChecked( picker, 1 );
		Continue( picker );
		// The reply is a choice line, then the tapped folder's name, each ending in a newline.
		assertEquals( "choice\nTurnip\n", Files.readString( reply.toPath( ) ) );
		assertTrue( picker.isFinishing( ) );
	}

	@Test
	public void BackCancelsIntoDriverChoiceWithoutAReplyExtra( ) throws Exception
	{
		// details is null and no reply extra is given here.
		DriverPicker picker = Robolectric.buildActivity( DriverPicker.class, Extras( new String[]{ "Turnip" }, null, "Turnip" ) ).setup( ).get( );
		picker.onBackPressed( );
		// With no reply extra the picker writes to driver_choice.txt in its external files dir,
		// and Back writes cancel instead of a choice.
		assertEquals( "cancel\n", Files.readString( new File( picker.getExternalFilesDir( null ), "driver_choice.txt" ).toPath( ) ) );
		assertTrue( picker.isFinishing( ) );
	}

	@Test
	public void AnUnknownSelectionChoosesTheDevice( ) throws Exception
	{
		File reply = new File( temp.getRoot( ), "reply.txt" );
		DriverPicker picker = Robolectric.buildActivity( DriverPicker.class, Extras( new String[]{ "Turnip" }, null, "Gone" ).putExtra( "reply", reply.getPath( ) ) ).setup( ).get( );
		// A selected name that matches no folder falls back to the device row, row 0.
		AssertChecked( picker, 0 );
		Continue( picker );
		// The device row's value is empty, so the second line is empty.
		assertEquals( "choice\n\n", Files.readString( reply.toPath( ) ) );
	}

	@Test
	public void AFailureMarksTheBrokenRow( )
	{
		Intent intent = Extras( new String[]{ "Turnip", "Mesa" }, new String[]{ "v1", "v2" }, "" ).putExtra( "failed", "Mesa 24" ).putExtra( "failedValue", "Mesa" );
		DriverPicker picker = Robolectric.buildActivity( DriverPicker.class, intent ).setup( ).get( );
		// The subtitle quotes the failed extra upper-cased, while failedValue chooses which row
		// gets marked.
		assertTrue( ( (TextView) Panel( picker ).getChildAt( 1 ) ).getText( ).toString( ).contains( "\"MESA 24\" FAILED LAST TIME" ) );
		// failedValue Mesa matches row 2, so its detail v2 is upper-cased and gets the suffix; row
		// 1 only shows V1.
		assertEquals( "V2  -  FAILED LAST TIME", Text( picker, 2, 1 ).getText( ).toString( ) );
		assertEquals( "V1", Text( picker, 1, 1 ).getText( ).toString( ) );
		assertFalse( Text( picker, 0, 1 ).getText( ).toString( ).contains( "FAILED" ) );

		// putExtra changes the same Intent, so only failedValue differs; empty marks the device
		// row 0 instead.
		picker = Robolectric.buildActivity( DriverPicker.class, intent.putExtra( "failedValue", "" ) ).setup( ).get( );
		assertTrue( Text( picker, 0, 1 ).getText( ).toString( ).endsWith( "  -  FAILED LAST TIME" ) );
		assertEquals( "V2", Text( picker, 2, 1 ).getText( ).toString( ) );
	}

	@Test
	public void DetailsOfAnotherLengthStillBuildEveryRow( )
	{
		DriverPicker picker = Robolectric.buildActivity( DriverPicker.class, Extras( new String[]{ "Turnip", "Mesa" }, new String[]{ "v1" }, "Mesa" ) ).setup( ).get( );
		// One details entry for two folders still gives the device row plus both folder rows.
		assertEquals( 3, Rows( picker ).getChildCount( ) );
		assertEquals( "MESA", Text( picker, 2, 0 ).getText( ).toString( ) );
		// Mesa has no details entry, so its detail line is hidden rather than shown empty.
		assertEquals( View.GONE, Text( picker, 2, 1 ).getVisibility( ) );
	}

	@Test
	public void TappingTheCheckedBoxKeepsItChecked( )
	{
		DriverPicker picker = Robolectric.buildActivity( DriverPicker.class, Extras( new String[]{ "Turnip" }, null, "Turnip" ) ).setup( ).get( );
		// Turnip is selected, so row 1 starts checked; tapping its box again must not leave the
		// list with no row chosen.
		Box( picker, 1 ).performClick( );
		AssertChecked( picker, 1 );
	}

	@Test
	public void RecreationKeepsTheChosenRow( )
	{
		ActivityController<DriverPicker> controller = Robolectric.buildActivity( DriverPicker.class, Extras( new String[]{ "Turnip", "Mesa" }, null, "Mesa" ) ).setup( );
		// Moves the choice from row 2 to row 1 before the activity is destroyed and rebuilt.
		Box( controller.get( ), 1 ).performClick( );
		controller.recreate( );
		// controller.get() now returns the new instance, which must keep row 1 rather than going
		// back to the selected extra's row 2.
		AssertChecked( controller.get( ), 1 );
	}

	/**
	 * A reply path in a missing folder can't be written, and one that names a folder holding a
	 * file can't be renamed over: neither leaves a reply or a .tmp file, and both finish.
	 */
	@Test
	public void AReplyThatCannotBeWrittenLeavesNothing( ) throws Exception
	{
		File held = temp.newFolder( "held" );
		new File( held, "file" ).createNewFile( );
		// The second reply path is the held directory itself, which already exists.
		for( File reply : new File[]{ new File( temp.getRoot( ), "missing/reply.txt" ), held } )
		{
			DriverPicker picker = Robolectric.buildActivity( DriverPicker.class, Extras( new String[]{ "Turnip" }, null, "" ).putExtra( "reply", reply.getPath( ) ) ).setup( ).get( );
			Continue( picker );
			// Uses isFile rather than exists, because held is still there as a directory.
			assertFalse( reply.isFile( ) );
			assertFalse( new File( reply.getPath( ) + ".tmp" ).exists( ) );
			assertTrue( picker.isFinishing( ) );
		}
	}
}
