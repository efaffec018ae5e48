/*
 * Shows a full-screen picker listing a "Device driver" entry followed by every folder name passed
 * in the intent extras, keeps exactly one row selected, and writes either "choice\n<value>\n" or
 * "cancel\n" to a reply file before finishing. Each row is built by addRow into four parallel
 * lists, so position i in boxes, rows, texts and values always describes the same row. select is
 * the only place that changes which row is checked, and chosen reads the result back. The nested
 * Drawable classes paint the angular red styling, and MaxScroll caps how tall the list can grow.
 */
package com.miroria.prototype2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class DriverPicker extends Activity
{
	/**
	 * Palette shared by the activity and the nested drawables, which can use it because they are
	 * static nested classes.
	 */
	static final int RED = Color.rgb( 212, 22, 28 ), RED_HI = Color.rgb( 255, 46, 46 ), RED_DARK = Color.rgb( 92, 10, 13 ),
					 WHITE = Color.rgb( 242, 238, 238 ), GREY = Color.rgb( 150, 140, 140 ), INK = Color.rgb( 10, 8, 9 );

	/**
	 * Set at the start of onCreate, before any label is built; label derives both its regular and
	 * bold faces from it.
	 */
	private Typeface condensed;
	/**
	 * The device row stores value "" here and each folder row stores its folder name, so
	 * values.indexOf maps a saved choice back to a row index.
	 */
	private final ArrayList<CheckBox> boxes = new ArrayList<>( );
	private final ArrayList<View> rows = new ArrayList<>( );
	private final ArrayList<TextView[]> texts = new ArrayList<>( );
	private final ArrayList<String> values = new ArrayList<>( );
	/**
	 * True while select checks and unchecks boxes itself, so the checked-change listener ignores
	 * those changes instead of calling select again from inside its own loop.
	 */
	private boolean updating;

	/**
	 * Converts density-independent units to pixels and truncates toward zero; for example, 22 at
	 * density 2.75 gives 60.5, which becomes 60.
	 */
	private int dp( float v )
	{
		return (int) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, v, getResources( ).getDisplayMetrics( ) );
	}

	/**
	 * Uppercases with Locale.ROOT so the shown text does not change with the user's locale, for
	 * example with Turkish dotted and dotless i.
	 */
	private TextView label( String s, float sp, int color, boolean bold, float spacing )
	{
		TextView t = new TextView( this );
		t.setText( s.toUpperCase( Locale.ROOT ) );
		t.setTextSize( TypedValue.COMPLEX_UNIT_SP, sp );
		t.setTextColor( color );
		t.setTypeface( bold ? Typeface.create( condensed, Typeface.BOLD ) : condensed );
		t.setLetterSpacing( spacing );
		t.setIncludeFontPadding( false );

		return t;
	}

	@Override
	protected void onCreate( final Bundle saved )
	{
		super.onCreate( saved );
		condensed = Typeface.create( "sans-serif-condensed", Typeface.NORMAL );

		WindowManager.LayoutParams lp = getWindow( ).getAttributes( );
		lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		getWindow( ).setAttributes( lp );

		// folders and details are parallel arrays; failed is the name shown in the warning, and
		// failedValue is the row value to mark as broken.
		String[] folders = getIntent( ).getStringArrayExtra( "folders" );
		String[] details = getIntent( ).getStringArrayExtra( "details" );
		String selected = getIntent( ).getStringExtra( "selected" );
		String failed = getIntent( ).getStringExtra( "failed" );
		String failedValue = getIntent( ).getStringExtra( "failedValue" );

		if( folders == null ) folders = new String[0];

		// When details is missing or has a different length, it is replaced by an array of nulls
		// of the right size, so details[i] in the row loop cannot go out of range. The loop shows
		// each null as an empty line.
		if( details == null || details.length != folders.length )
		{
			details = new String[folders.length];
		}
		if( selected == null ) selected = "";
		if( failed == null ) failed = "";
		if( failedValue == null ) failedValue = "";
		// After recreation, the selection saved by onSaveInstanceState takes priority over the one
		// in the intent.
		if( saved != null ) selected = saved.getString( "selected", selected );

		FrameLayout root = new FrameLayout( this );
		root.setBackground( new Backdrop( dp( 1 ) ) );
		root.setFitsSystemWindows( true );

		final LinearLayout panel = new LinearLayout( this );
		panel.setOrientation( LinearLayout.VERTICAL );
		panel.setBackground( new Panel( dp( 22 ), dp( 2 ), dp( 4 ) ) );
		panel.setPadding( dp( 26 ), dp( 18 ), dp( 26 ), dp( 16 ) );

		int screen = getResources( ).getDisplayMetrics( ).widthPixels;
		// The panel is the screen width minus 40dp, capped at 780dp. For example, a 1080px screen
		// at density 2.75 gives min(1080-110, 2145) = 970px.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams( Math.min( screen - dp( 40 ), dp( 780 ) ), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER );
		flp.topMargin = flp.bottomMargin = dp( 10 );
		root.addView( panel, flp );

		LinearLayout header = new LinearLayout( this );
		header.setOrientation( LinearLayout.HORIZONTAL );
		header.setGravity( Gravity.CENTER_VERTICAL );
		View bar = new View( this );
		bar.setBackground( new Slant( RED, RED, dp( 6 ) ) );
		header.addView( bar, new LinearLayout.LayoutParams( dp( 16 ), dp( 24 ) ) );
		TextView title = label( "Select graphics driver", 25, WHITE, true, 0.08f );
		title.setPadding( dp( 12 ), 0, 0, 0 );
		header.addView( title );
		panel.addView( header );

		// When a failure is reported, the subtitle switches to a red, bold warning that quotes the
		// failed name.
		TextView sub = label( failed.isEmpty( ) ? "Drivers found in the game's Drivers folder - your choice is remembered" : "\u26A0  \"" + failed + "\" failed last time - pick another driver", 13, failed.isEmpty( ) ? GREY : RED_HI, !failed.isEmpty( ), 0.05f );
		sub.setPadding( dp( 28 ), dp( 6 ), 0, dp( 12 ) );
		panel.addView( sub );

		// Limits the list to the screen height minus 200dp, leaving room for the header and the
		// Continue bar.
		MaxScroll scroll = new MaxScroll( this, getResources( ).getDisplayMetrics( ).heightPixels - dp( 200 ) );
		scroll.setVerticalScrollBarEnabled( false );
		LinearLayout list = new LinearLayout( this );
		list.setOrientation( LinearLayout.VERTICAL );
		scroll.addView( list );
		panel.addView( scroll, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );

		// At most one kind of row is marked broken: the device row when failedValue is empty,
		// otherwise every folder whose name equals failedValue. Nothing is marked unless failed is
		// non-empty.
		boolean reported = !failed.isEmpty( );
		// The device row is always added first, so it sits at index 0.
		addRow( list, "", "Device driver", "The phone's own Vulkan driver", reported && failedValue.isEmpty( ) );
		for( int i = 0; i < folders.length; i++ ) addRow( list, folders[i], folders[i], details[i] == null ? "" : details[i], reported && folders[i].equals( failedValue ) );

		// An unknown or empty saved value gives indexOf -1, which is clamped to 0 so the device
		// driver is selected. This must run after every row is added, because select only walks
		// the rows that already exist.
		select( Math.max( 0, values.indexOf( selected ) ) );
		LinearLayout bottom = new LinearLayout( this );
		bottom.setOrientation( LinearLayout.HORIZONTAL );
		bottom.setGravity( Gravity.CENTER_VERTICAL );
		bottom.setPadding( 0, dp( 12 ), 0, 0 );
		TextView hint = label( "Change it later: Edit controls \u25B8 Change driver on launch", 12, GREY, false, 0.05f );
		bottom.addView( hint, new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1 ) );

		TextView go = label( "Continue  \u25B6", 18, WHITE, true, 0.15f );
		go.setGravity( Gravity.CENTER );

		StateListDrawable sl = new StateListDrawable( );
		// The pressed state is added first because StateListDrawable uses the first matching
		// entry, and the empty state set that follows matches everything.
		sl.addState( new int[]{ android.R.attr.state_pressed }, new Slant( RED_DARK, RED, dp( 14 ) ) );
		sl.addState( new int[]{}, new Slant( RED, RED_HI, dp( 14 ) ) );
		go.setBackground( sl );
		go.setClickable( true );
		go.setFocusable( true );
		go.setOnClickListener( new View.OnClickListener( )
		{
			@Override
			public void onClick( View v ) { reply( "choice\n" + chosen( ) + "\n" ); }
		} );
		bottom.addView( go, new LinearLayout.LayoutParams( dp( 210 ), dp( 46 ) ) );
		panel.addView( bottom );

		setContentView( root );
		immersive( );
	}

	/**
	 * Builds one clickable row containing a check box, a title and a detail line, then appends its
	 * parts to the four parallel lists.
	 */
	private void addRow( LinearLayout list, final String value, String name, String detail, boolean broken )
	{
		// Captured before the lists grow, so it equals this row's position in all four lists and
		// in the list layout.
		final int index = boxes.size( );
		LinearLayout row = new LinearLayout( this );
		row.setOrientation( LinearLayout.HORIZONTAL );
		row.setGravity( Gravity.CENTER_VERTICAL );
		row.setPadding( dp( 14 ), dp( 9 ), dp( 16 ), dp( 9 ) );
		row.setClickable( true );
		row.setOnClickListener( new View.OnClickListener( )
		{
			@Override
			public void onClick( View v ) { select( index ); }
		} );

		final CheckBox box = new CheckBox( this );
		StateListDrawable tick = new StateListDrawable( );
		tick.addState( new int[]{ android.R.attr.state_checked }, new Tick( true, dp( 22 ), dp( 2 ) ) );
		tick.addState( new int[]{}, new Tick( false, dp( 22 ), dp( 2 ) ) );
		box.setButtonDrawable( tick );
		box.setBackground( null );
		box.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener( )
		{
			@Override
			public void onCheckedChanged( CompoundButton b, boolean checked )
			{
				// Tapping an already checked box unchecks it; this listener then calls select,
				// which checks it again, so the list never ends with nothing selected.
				if( !updating ) select( index );
			}
		} );
		row.addView( box, new LinearLayout.LayoutParams( dp( 30 ), dp( 30 ) ) );

		LinearLayout text = new LinearLayout( this );
		text.setOrientation( LinearLayout.VERTICAL );
		text.setPadding( dp( 14 ), 0, 0, 0 );
		TextView title = label( name, 18, WHITE, true, 0.06f );
		title.setSingleLine( true );
		title.setEllipsize( TextUtils.TruncateAt.END );
		text.addView( title );

		// For a broken row with detail "X", this shows "X  -  failed last time"; with an empty
		// detail it shows just "failed last time".
		String line = broken ? ( detail.isEmpty( ) ? "" : detail + "  -  " ) + "failed last time" : detail;
		TextView info = label( line, 12, broken ? RED_HI : GREY, false, 0.04f );
		info.setSingleLine( true );
		info.setEllipsize( TextUtils.TruncateAt.END );
		info.setPadding( 0, dp( 3 ), 0, 0 );
		// An empty detail line is hidden with GONE, so it takes no space and the title is centred
		// alone.
		if( line.isEmpty( ) ) info.setVisibility( View.GONE );
		text.addView( info );
		row.addView( text, new LinearLayout.LayoutParams( 0, ViewGroup.LayoutParams.WRAP_CONTENT, 1 ) );

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		lp.bottomMargin = dp( 6 );
		list.addView( row, lp );

		boxes.add( box );
		rows.add( row );
		texts.add( new TextView[]{ title, info } );
		values.add( value );
	}

	/**
	 * Checks only the row at index and unchecks the rest. A fresh Row background is built for
	 * every row, because the selected style is fixed when each Row is constructed.
	 */
	private void select( int index )
	{
		updating = true;
		for( int i = 0; i < boxes.size( ); i++ )
		{
			boolean on = i == index;
			boxes.get( i ).setChecked( on );
			// The selected row gets a 2dp outline; the others get 1dp.
			rows.get( i ).setBackground( new Row( on, dp( 12 ), dp( on ? 2 : 1 ), dp( 5 ) ) );
			texts.get( i )[0].setTextColor( on ? Color.WHITE : WHITE );
		}

		updating = false;
	}

	/**
	 * Returns the value of the first checked row, or "" if none is checked. Because "" is also the
	 * device row's value, no selection and the device driver look the same in the reply.
	 */
	private String chosen( )
	{
		for( int i = 0; i < boxes.size( ); i++ )
		{
			if( boxes.get( i ).isChecked( ) ) return values.get( i );
		}

		return "";
	}

	/**
	 * Hides the status and navigation bars, and sticky mode lets them reappear briefly on a swipe.
	 */
	private void immersive( )
	{
		getWindow( ).getDecorView( ).setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
	}

	@Override
	public void onWindowFocusChanged( boolean focus )
	{
		super.onWindowFocusChanged( focus );
		// Reapplied whenever focus returns, because the hidden bars can come back while the window
		// has lost focus.
		if( focus ) immersive( );
	}

	@Override
	protected void onSaveInstanceState( Bundle out )
	{
		super.onSaveInstanceState( out );
		// Saves the value rather than the index, and onCreate maps it back with values.indexOf.
		out.putString( "selected", chosen( ) );
	}

	@Override
	public void onBackPressed( )
	{
		// Back writes an explicit cancel and finishes through reply, without calling the default
		// back handling.
		reply( "cancel\n" );
	}

	private void reply( String content )
	{
		// Writes to the path in the "reply" extra if given, otherwise to driver_choice.txt in the
		// app's external files directory. If neither is available, nothing is written, but the
		// activity still finishes.
		String path = getIntent( ).getStringExtra( "reply" );
		File file = path == null ? ( getExternalFilesDir( null ) == null ? null : new File( getExternalFilesDir( null ), "driver_choice.txt" ) ) : new File( path );
		if( file != null )
		{
			// Content goes to a ".tmp" sibling first and is renamed over the target, so the target
			// is never a half-written file. If writing throws, the temp file is deleted, the
			// rename then fails, and the target keeps its previous contents.
			File tmp = new File( file.getPath( ) + ".tmp" );
			try( FileOutputStream out = new FileOutputStream( tmp ) )
			{
				out.write( content.getBytes( "UTF-8" ) );
			}
			catch( Exception e )
			{
				tmp.delete( );
			}

			if( !tmp.renameTo( file ) ) tmp.delete( );
		}

		finish( );
	}

	/**
	 * Traces a rectangle with its top-left and bottom-right corners cut off at 45° by c. For a
	 * 100×40 box with c = 10, the outline starts at (10,0) and cuts back in at (90,40) and (0,10).
	 */
	static Path Cut( RectF r, float c )
	{
		Path p = new Path( );
		p.moveTo( r.left + c, r.top );
		p.lineTo( r.right, r.top );
		p.lineTo( r.right, r.bottom - c );
		p.lineTo( r.right - c, r.bottom );
		p.lineTo( r.left, r.bottom );
		p.lineTo( r.left, r.top + c );
		p.close( );

		return p;
	}

	/**
	 * Shared base for the painted backgrounds: alpha and colour filters are ignored, and every
	 * shape reports itself as translucent.
	 */
	abstract static class Shape extends Drawable
	{
		@Override
		public void setAlpha( int alpha )
		{
		}

		@Override
		public void setColorFilter( ColorFilter filter )
		{
		}

		@Override
		public int getOpacity( )
		{
			return PixelFormat.TRANSLUCENT;
		}
	}

	static class Backdrop extends Shape
	{
		final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		final float unit;

		Backdrop( float unit )
		{
			this.unit = unit;
		}

		@Override
		public void draw( Canvas canvas )
		{
			Rect r = getBounds( );
			canvas.drawColor( Color.rgb( 6, 5, 6 ) );
			// Reach is three quarters of the longer side; for example, bounds of 1080×2400 give a
			// glow radius of 1800.
			float reach = Math.max( r.width( ), r.height( ) ) * 0.75f;
			p.setShader( new RadialGradient( r.left + r.width( ) * 0.12f, r.bottom, reach, Color.argb( 150, 138, 8, 12 ), Color.TRANSPARENT, Shader.TileMode.CLAMP ) );
			canvas.drawRect( r, p );
			p.setShader( new RadialGradient( r.right, r.top, reach * 0.6f, Color.argb( 70, 106, 6, 10 ), Color.TRANSPARENT, Shader.TileMode.CLAMP ) );
			canvas.drawRect( r, p );

			p.setShader( null );
			p.setStrokeWidth( unit * 1.5f );
			p.setColor( Color.argb( 28, 255, 48, 48 ) );
			// Thin diagonal stripes 46 units apart. Starting x at minus the height lets lines that
			// begin left of the view still slant into its left part.
			for( float x = -r.height( ); x < r.width( ); x += unit * 46 ) canvas.drawLine( r.left + x, r.bottom, r.left + x + r.height( ) * 0.6f, r.top, p );
		}
	}

	static class Panel extends Shape
	{
		final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		final float cut, edge, bar;

		Panel( float cut, float edge, float bar )
		{
			this.cut = cut;
			this.edge = edge;
			this.bar = bar;
		}

		@Override
		public void draw( Canvas canvas )
		{
			RectF r = new RectF( getBounds( ) );
			// The outline is inset by half the stroke width so the whole stroke stays inside the
			// bounds.
			r.inset( edge / 2, edge / 2 );
			Path shape = Cut( r, cut );

			p.setStyle( Paint.Style.FILL );
			p.setShader( new LinearGradient( 0, r.top, 0, r.bottom, Color.argb( 240, 26, 11, 12 ), Color.argb( 240, 11, 7, 8 ), Shader.TileMode.CLAMP ) );
			canvas.drawPath( shape, p );

			p.setShader( null );
			p.setStyle( Paint.Style.STROKE );
			p.setStrokeWidth( edge );
			p.setColor( Color.argb( 200, 212, 22, 28 ) );
			canvas.drawPath( shape, p );

			p.setStyle( Paint.Style.FILL );
			p.setColor( RED );
			Path top = new Path( );
			// The red bar runs along the top edge from the end of the chamfer across 42% of the
			// width, and its slanted ends make a thin trapezoid bar units deep.
			top.moveTo( r.left + cut, r.top );
			top.lineTo( r.left + cut + r.width( ) * 0.42f, r.top );
			top.lineTo( r.left + cut + r.width( ) * 0.42f - bar * 2, r.top + bar );
			top.lineTo( r.left + cut - bar, r.top + bar );
			top.close( );
			canvas.drawPath( top, p );

			Path corner = new Path( );
			// A small slanted red tab on the right edge, just above the cut bottom-right corner.
			corner.moveTo( r.right, r.bottom - cut );
			corner.lineTo( r.right, r.bottom - cut - bar * 6 );
			corner.lineTo( r.right - bar * 1.5f, r.bottom - cut - bar * 4.5f );
			corner.lineTo( r.right - bar * 1.5f, r.bottom - cut + bar * 1.5f );
			corner.close( );
			canvas.drawPath( corner, p );
		}
	}

	static class Slant extends Shape
	{
		final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		final int fill, hi;
		final float lean;

		Slant( int fill, int hi, float lean )
		{
			this.fill = fill;
			this.hi = hi;
			this.lean = lean;
		}

		@Override
		public void draw( Canvas canvas )
		{
			Rect r = getBounds( );
			// Lean is capped at a third of the width so the shape never folds over itself; for the
			// 16dp header bar at density 1, l = min(6, 5.33) = 5.33.
			float l = Math.min( lean, r.width( ) / 3f );
			Path quad = new Path( );
			quad.moveTo( r.left + l, r.top );
			quad.lineTo( r.right, r.top );
			quad.lineTo( r.right - l, r.bottom );
			quad.lineTo( r.left, r.bottom );
			quad.close( );

			p.setStyle( Paint.Style.FILL );
			// The gradient runs vertically from hi at the top down to fill at the bottom.
			p.setShader( new LinearGradient( 0, r.top, 0, r.bottom, hi, fill, Shader.TileMode.CLAMP ) );
			canvas.drawPath( quad, p );
			p.setShader( null );
		}
	}

	static class Row extends Shape
	{
		final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		final boolean on;
		final float cut, edge, bar;

		Row( boolean on, float cut, float edge, float bar )
		{
			this.on = on;
			this.cut = cut;
			this.edge = edge;
			this.bar = bar;
		}

		@Override
		public boolean getPadding( Rect pad )
		{
			// Reports no padding, so swapping in a new Row background in select leaves the row
			// padding set in addRow unchanged.
			return false;
		}

		@Override
		public void draw( Canvas canvas )
		{
			RectF r = new RectF( getBounds( ) );
			r.inset( edge / 2, edge / 2 );
			// Only the top-right corner is cut; the left side stays square for the accent bar.
			Path shape = new Path( );
			shape.moveTo( r.left, r.top );
			shape.lineTo( r.right - cut, r.top );
			shape.lineTo( r.right, r.top + cut );
			shape.lineTo( r.right, r.bottom );
			shape.lineTo( r.left, r.bottom );
			shape.close( );

			p.setStyle( Paint.Style.FILL );
			if( on )
			{
				p.setShader( new LinearGradient( r.left, 0, r.right, 0, Color.argb( 235, 134, 14, 18 ), Color.argb( 200, 42, 7, 9 ), Shader.TileMode.CLAMP ) );
			}
			else
			{
				p.setColor( Color.argb( 200, 23, 15, 16 ) );
			}

			canvas.drawPath( shape, p );
			p.setShader( null );
			p.setStyle( Paint.Style.STROKE );
			p.setStrokeWidth( edge );
			p.setColor( on ? RED_HI : Color.rgb( 64, 28, 29 ) );
			canvas.drawPath( shape, p );

			if( on )
			{
				p.setStyle( Paint.Style.FILL );
				p.setColor( RED_HI );
				// The selected row gets a solid accent bar bar units wide along its left edge.
				canvas.drawRect( r.left, r.top, r.left + bar, r.bottom, p );
			}
		}
	}

	static class Tick extends Shape
	{
		final Paint p = new Paint( Paint.ANTI_ALIAS_FLAG );
		final boolean on;
		final int size;
		final float edge;

		Tick( boolean on, int size, float edge )
		{
			this.on = on;
			this.size = size;
			this.edge = edge;
		}

		/**
		 * The intrinsic size lets the CheckBox size its button from this drawable.
		 */
		@Override
		public int getIntrinsicWidth( )
		{
			return size;
		}

		@Override
		public int getIntrinsicHeight( )
		{
			return size;
		}

		@Override
		public void draw( Canvas canvas )
		{
			Rect r = getBounds( );
			float s = Math.min( r.width( ), r.height( ) );
			// Uses the largest square centred in the bounds, then insets it by the stroke width.
			RectF box = new RectF( r.centerX( ) - s / 2, r.centerY( ) - s / 2, r.centerX( ) + s / 2, r.centerY( ) + s / 2 );
			box.inset( edge, edge );
			// The corner cut is 22% of the square's side.
			Path shape = Cut( box, s * 0.22f );

			p.setStyle( Paint.Style.FILL );
			p.setColor( on ? RED : Color.argb( 220, 10, 6, 7 ) );
			canvas.drawPath( shape, p );
			p.setStyle( Paint.Style.STROKE );
			p.setStrokeWidth( edge );
			p.setColor( on ? RED_HI : Color.rgb( 154, 34, 36 ) );
			canvas.drawPath( shape, p );

			if( on )
			{
				p.setColor( Color.WHITE );
				p.setStrokeWidth( edge * 1.6f );
				p.setStrokeCap( Paint.Cap.SQUARE );
				Path tick = new Path( );
				// The tick's three points are fixed fractions of the box, so it scales with the
				// drawable's size.
				tick.moveTo( box.left + box.width( ) * 0.22f, box.top + box.height( ) * 0.52f );
				tick.lineTo( box.left + box.width( ) * 0.43f, box.top + box.height( ) * 0.72f );
				tick.lineTo( box.left + box.width( ) * 0.8f, box.top + box.height( ) * 0.28f );
				canvas.drawPath( tick, p );
			}
		}
	}

	/**
	 * A ScrollView whose height grows with its content up to max and scrolls beyond that.
	 */
	static class MaxScroll extends ScrollView
	{
		final int max;

		MaxScroll( Context context, int max )
		{
			super( context );
			// Clamped to at least 1, because on a short screen height minus 200dp can be zero or
			// negative.
			this.max = Math.max( max, 1 );
		}

		@Override
		protected void onMeasure( int widthSpec, int heightSpec )
		{
			// The parent's height spec is replaced by an AT_MOST cap, so shorter content still
			// wraps.
			super.onMeasure( widthSpec, MeasureSpec.makeMeasureSpec( max, MeasureSpec.AT_MOST ) );
		}
	}
}
