/*
 * Runs a game thread that draws each frame into a fixed-size offscreen bitmap and copies it,
 * scaled and letterboxed, onto a SurfaceHolder. Setup reads the display, picks the logical canvas
 * size and loads the bitmaps. It then restores saved state from the param vector in the layout
 * that set_suspend builds. run() polls input through Game, advances the current screen (a Wall
 * object in mode 2) about every WAIT_TICKS milliseconds, and stops once lRun turns false. Drawing
 * helpers add the origin offset (off_x, off_y) and share one Paint, so a colour or alpha set by
 * one call carries into the next. read_list syncs the stored per-index file lists with a remote
 * list and downloads the files it is missing.
 */
package amw.mjw;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Vector;

//--------------------------------------------------------------------------
//  画面描画部クラス
//--------------------------------------------------------------------------
public class Loop extends Thread
{
	/**
	 * Input phases: passed to game.set_key, and used by push_key to choose which of Game's state
	 * arrays to test.
	 */
	public  static final int KEY_DOWN = 0;
	public  static final int KEY_MOVE = 1;
	public  static final int KEY_UP   = 2;
	
	/**
	 * Values of fadeMode; fade() steps col toward 0 or 255 depending on which is set.
	 */
	public  static final int FADE_IN    = 1;
	public  static final int FADE_OUT   = 2;
	public  static final int WHITE_IN   = 3;
	public  static final int WHITE_OUT  = 4;
	public  static final int NO_FADE    = 0;
	
	/**
	 * Minimum milliseconds between frames in run's pacing loop.
	 */
	public  static final int WAIT_TICKS = 16;

	public  mjw          act;       // 起動元Activity
	public  Game         game;      // 起動元View
	private SurfaceHolder lHold;
	private Context         context;       // 起動元Context
	/**
	 * Overlay colour and current overlay alpha (0 to 255) that fade() and the init methods
	 * maintain.
	 */
	private int fade_color = 0xFF000000;
	private int col = 0;
	public  int fadeMode = NO_FADE;
	/**
	 * Volatile so that a change made through setRunning on another thread is seen by run and
	 * read_list, which check it between steps.
	 */
	public  volatile boolean  lRun = false;     // 走行状態
	
	/**
	 * Logical size of the offscreen canvas, with the short side in MAX_X; drawing coordinates and
	 * clear/fade rectangles use these bounds.
	 */
	public int MAX_X,MAX_Y;
	/**
	 * Raw display width and height, without the portrait swap or clamping.
	 */
	public int MAX_X_W,MAX_Y_W;
	
	private Canvas g;
	private Paint  paint;
	/**
	 * Origin added to the x and y of most drawing calls and passed to push_key.
	 */
	public  int   off_x = 0;
	public  int   off_y = 0;
	/**
	 * Shared scratch counter: stringWidth loops with it, and read_list uses it as this.i, so those
	 * loops must not run at the same time.
	 */
	private int   i = 0;
	/**
	 * Current screen; do_mode dispatches on it, and Wall writes back the next value when its
	 * screen ends.
	 */
	public  int   mode = 0;
	public Point  key_move;
	/**
	 * Resume data from the constructor; kept only while it holds a saved Wall at element 2 for
	 * do_mode to take.
	 */
	private Vector game_data = null;
	public int    sub_mode = 3;
	
	private Wall   wall = null;
	/**
	 * True while a canvas state saved by setClip is still waiting for clearClip to restore it.
	 */
	private boolean c_save = false;
	
    public Loop(final SurfaceHolder holder,final Context context,Vector param,mjw act,Game v) throws Exception
    {
    	// All setup, including resource loading and restoring state, is done in Loop_first.
    	Loop_first(holder,context,param,act,v);
    }

//--------------------------------------------------------------------------
    public Bitmap[] waku    = new Bitmap[14];
    /**
     * Every entry from 0 to 12 is decoded in Loop_first; of waku, only indices 0 to 3 and 13 are
     * decoded there.
     */
    public Bitmap[] button      = new Bitmap[13];
    public Bitmap   offscrean;   // オフスクリーン
    /**
     * Size in device pixels of the area that unlock scales the offscreen into; it equals MAX_X by
     * MAX_Y when no scaling is needed.
     */
    public int[]    disp_size   = new int[2];
    /**
     * Letterbox offset that centres that area on the axis with spare room.
     */
    public int[]    disp_off    = new int[2];
    private Common common;
    
	public boolean clear    = false;
	
	public int sound_mode = 0;
	
	public int[] q_genre = new int[5];
	public int   s_genre = -1;
	public int   font_size;
	
	public int stage = 0;
	
	public int read_counter = 0;
	public int read_counter2 = 0;
	
	/**
	 * Per-index arrays that read_list fills at slot index, so they must be allocated with room for
	 * that index before it runs.
	 */
	public String[][] list_string = null;
	public String[][] img_day     = null;
	public boolean[][] new_fl     = null;
	public Vector dl_day          = new Vector();
	
	public int[] level_table;
//--------------------------------------------------------------------------

    public void Loop_first(SurfaceHolder holder,final Context context, Vector param, mjw act, Game game) throws Exception
    {
    	// Stores the references, sizes the canvas, loads the bitmaps, creates the Canvas and
    	// Paint, and then unpacks param.
    	lHold         = holder;
    	this.context  = context;
    	this.act      = act;
    	this.game     = game;
    	
    	// 画面サイズ取得
		Display disp = ((WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Swaps so MAX_X is the shorter side, giving a portrait layout whatever the device
		// orientation.
		MAX_X = disp.getWidth();
		MAX_Y = disp.getHeight();
		if ( MAX_X > MAX_Y )
		{
			int xx = MAX_X;
			MAX_X  = MAX_Y;
			MAX_Y  = xx;
		}
		
		// Reads the display again, so these keep the unswapped width and height.
		MAX_X_W = disp.getWidth();
		MAX_Y_W = disp.getHeight();
		
		disp_size[0]  = MAX_X;
		disp_size[1]  = MAX_Y;
		
		Resources r = this.context.getResources();
		
		waku[2]       = BitmapFactory.decodeResource(r, R.drawable.basyo_0);
		waku[3]       = BitmapFactory.decodeResource(r, R.drawable.basyo_1);
		
		button[4]     = BitmapFactory.decodeResource(r, R.drawable.win_2_0);
		button[5]     = BitmapFactory.decodeResource(r, R.drawable.win_2_1);
		button[6]     = BitmapFactory.decodeResource(r, R.drawable.win_4_0);
		button[7]     = BitmapFactory.decodeResource(r, R.drawable.win_4_1);
		button[8]     = BitmapFactory.decodeResource(r, R.drawable.win_3_0);
		button[9]     = BitmapFactory.decodeResource(r, R.drawable.win_3_1);
		button[10]    = BitmapFactory.decodeResource(r, R.drawable.wait);
		
		
		boolean henka = false;
		// A display smaller than 480 by 854 on either side has that side raised, and the device
		// area shrinks on one axis to keep the aspect ratio. For 320x480: 480/854 is about 0.562
		// and 320/480 about 0.667, so the width becomes (int)(480*0.562) = 269 with an offset of
		// (320-269)/2 = 25.
		if ( MAX_Y < 854 )
		{
			MAX_Y = 854;
			henka = true;
		}
    	if ( MAX_X < 480 )
    	{
    		MAX_X = 480;
    		henka = true;
    	}
    	
    	if ( henka )
    	{
    		// The axis with the smaller device-to-logical ratio sets the scale, and the other axis
    		// is shortened and centred.
    		if ( (float)disp_size[1] / (float)MAX_Y < (float)disp_size[0] / (float)MAX_X )
    		{
    			int x = disp_size[0];
    			disp_size[0] = (int)( MAX_X * ((float)disp_size[1] / (float)MAX_Y) );
    			disp_off[0] = ( x - disp_size[0] ) / 2;
    		}
    		else if ( (float)disp_size[1] / (float)MAX_Y > (float)disp_size[0] / (float)MAX_X )
    		{
    			int y = disp_size[1];
    			disp_size[1] = (int)( MAX_Y * ((float)disp_size[0] / (float)MAX_X) );
    			disp_off[1] = ( y - disp_size[1] ) / 2;
    		}
    	}
		
		// Reached only when no side was raised; larger displays are capped to 480 by 854 and
		// scaled down the same way.
		if ( !henka )
		{
			disp_size[0]  = MAX_X;
		    disp_size[1]  = MAX_Y;
		    
		    if ( MAX_Y > 854 )
			{
				MAX_Y = 854;
				henka = true;
			}
	    	if ( MAX_X > 480 )
	    	{
	    		MAX_X = 480;
	    		henka = true;
	    	}
	    	
	    	if ( henka )
	    	{
	    		// For 800x1280: 1280/854 is about 1.499 and 800/480 about 1.667, so the width
	    		// becomes (int)(480*1.499) = 719 with an offset of (800-719)/2 = 40.
	    		if ( (float)disp_size[1] / (float)MAX_Y < (float)disp_size[0] / (float)MAX_X )
	    		{
	    			int x = disp_size[0];
	    			disp_size[0] = (int)( MAX_X * ((float)disp_size[1] / (float)MAX_Y) );
	    			disp_off[0] = ( x - disp_size[0] ) / 2;
	    		}
	    		else if ( (float)disp_size[1] / (float)MAX_Y > (float)disp_size[0] / (float)MAX_X )
	    		{
	    			int y = disp_size[1];
	    			disp_size[1] = (int)( MAX_Y * ((float)disp_size[0] / (float)MAX_X) );
	    			disp_off[1] = ( y - disp_size[1] ) / 2;
	    		}
	    	}
		}
		
		waku[0]  = BitmapFactory.decodeResource(r, R.drawable.bg_t);
		waku[1]  = BitmapFactory.decodeResource(r, R.drawable.bar_t);
		
		waku[13] = BitmapFactory.decodeResource(r, R.drawable.bg_pass);
		
		button[0]   = BitmapFactory.decodeResource(r, R.drawable.back_t_0);
		button[1]   = BitmapFactory.decodeResource(r, R.drawable.back_t_1);
		button[2]   = BitmapFactory.decodeResource(r, R.drawable.next_t_0);
		button[3]   = BitmapFactory.decodeResource(r, R.drawable.next_t_1);
		
		button[11]   = BitmapFactory.decodeResource(r, R.drawable.login_0);
		button[12]   = BitmapFactory.decodeResource(r, R.drawable.login_1);
		
    	// 描画領域と属するグラフィック領域の取得
		offscrean = Bitmap.createBitmap(MAX_X,MAX_Y,Bitmap.Config.ARGB_8888);
		// All frame drawing goes to this canvas over offscrean, and unlock presents it.
		g = new Canvas(offscrean);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(0xFF,0xFF,0xFF,0xFF);
 		// Also records font_size, which the text helpers add to y to place the baseline.
 		setFont(24);
 		
 		common = new Common(this.context,this,this.act);
 		
 		game_data = param;
 		// Element 0 is the saved mode; element 1 is a vector read by position (1 read_counter, 2
 		// dl_day, 3 list_string, 4 img_day, 5 new_fl), and each item is read only if the vector is
 		// long enough.
 		if ( game_data != null )
 		{
 	 		if ( game_data.size() != 0 )
 	 		{
 	 			mode = ((Integer)game_data.elementAt(0)).intValue();
 	 		}
 	 		if ( game_data.size() > 1 )
 	 		{
 	 			Vector v      = (Vector)game_data.elementAt(1);
 	 			if ( v.size() > 1 )
 	 			{
 	 				read_counter = ((Integer)v.elementAt(1)).intValue();
 	 			}
 	 			if ( v.size() > 2 )
 	 			{
 	 				dl_day = (Vector)v.elementAt(2);
 	 			}
 	 			if ( v.size() > 3 )
 	 			{
 	 				list_string = (String[][])v.elementAt(3);
 	 			}
 	 			if ( v.size() > 4 )
 	 			{
 	 				img_day = (String[][])v.elementAt(4);
 	 			}
 	 			if ( v.size() > 5 )
 	 			{
 	 				new_fl = (boolean[][])v.elementAt(5);
 	 			}
 	 		}
 	 		// With no saved Wall at element 2, the data is dropped here, so do_mode builds a new
 	 		// Wall rather than resuming one.
 	 		if ( game_data.size() <= 2 )
 	 		{
 	 			// 起動データ解放
 	 			game_data.removeAllElements();
 	 			game_data = null;
 	 		}
 		}
    }
    
    
//--------------------------------------------------------------------------
    public void run()
	{
        // Starting at 0 lets the first frame pass the timing check at once.
        long nextFrame = 0;

    	// On the first launch, a thread started without lRun set ends straight away; otherwise
    	// act.first is cleared so later threads skip this check.
    	if ( act.first )
    	{
    	    try
    	    {
    	    	if ( !lRun )
    	    	{
    	    		end = true;
    	    		return;
    	    	}
    		    act.first = false;
    	    }
    	    catch ( Exception e )
    	    {
    	    	act.prog_end();
    	    	act.window(e.toString(), 0);
				lRun = false;
				end  = true;
    		    return;
    	    }
    	}
    	// If the activity is showing a window or is busy with its other state, the thread stops
    	// before doing any work.
    	if ( act.win || act.tsushin )
		{
			lRun = false;
			end  = true;
			return;
		}
    	
    	if ( !lRun )
    	{
    		end = true;
    		return;
    	}
    	
		try
		{				    	
	    	// A stored value that reads as 0 is set to 1000 before the loop starts.
	    	if ( common.readDataI(Game.file_name[0],0) == 0 )
	    	{
	    		common.writeDataI(1000,Game.file_name[0]);
	    	}
	    	
			// A fresh start, or saved mode 0, goes to the Wall screen (mode 2), because do_mode
			// does nothing in mode 0.
			if ( mode == 0 )
			{
				mode = 2;
			}
		}
		catch ( Exception e )
    	{
    		act.window(e.toString(), 0);
			end  = true;
    		return;
    	}
		
    	while ( lRun )
		{
    		if ( !lRun )
    		{
    			end = true;
    			return; 
    		}
    		
			// Polls the down state once per frame before the screen logic runs.
			key_move = game.set_key(KEY_DOWN);
			
			// Screen logic is paused while either activity window flag is set, but the frame
			// timing keeps running.
			if ( !act.e_win && !act.r_win )
			{
				try
				{
					do_mode(mode);
				}
				catch ( Exception e )
		    	{
		    		act.window(e.toString(), 0);
		    		end = true;
					return;
		    	}
			}
			
			if ( !lRun )
    		{
    			end = true;
    			return; 
    		}
			
			// Sleeps in 10 ms steps until the deadline passes, then sets the next deadline
			// WAIT_TICKS ahead and polls the move state. A drop of lRun during the wait exits
			// through the check below.
			do
			{
				if ( System.currentTimeMillis() - nextFrame >= 0 )
				{
					nextFrame = System.currentTimeMillis() + WAIT_TICKS;
					game.set_key(KEY_MOVE);
					break;
				}
				try
				{
					Thread.sleep( 10 );
				}
				catch ( Exception e )
				{					
				}	
			} while( lRun );
			
			if ( !lRun )
    		{
    			end = true;
    			return; 
    		}
		}
    	// Every exit path from run sets end to true.
    	lRun = false;
    	end = true;
	}
    
    /**
     * The parameter shadows the field, so the assignment inside writes this.mode.
     */
    public void do_mode(int mode) throws Exception
    {
    	switch ( mode )
    	{
    	case 0 :
	    	break;
    	case 2 :
    		// The Wall is created lazily, either new or taken from the resume data and rebound to
    		// this thread, context and Common; game_data is then cleared so it is not resumed
    		// again.
    		if ( wall == null )
    		{
    			if ( game_data == null )
    			{
    				wall = new Wall(context,this,common);
    			}
    			else
    			{
    				wall = (Wall)game_data.elementAt(2);
    				wall.set_resume(context, this, common);
    				game_data = null;
    			}
    		}
    		// do_title runs one frame and returns false when the title screen is done; its chosen
    		// mode becomes the next screen, and wall is released.
    		if ( !wall.do_title() )
    		{
    			this.mode = wall.mode;
    			wall = null;
    			System.gc();
    		}
	    	break;
    	}
    }

//--------------------------------------------------------------------------
    public void read_setting() throws Exception
	{
	}
	
	/**
	 * Must be set true before start(), or run exits at once.
	 */
	public void setRunning(boolean b)
    {	
    	lRun = b;
    }
	
    /**
     * Resets the origin and clip first so the opaque fill covers the whole logical canvas.
     */
    public void clear(int r,int g,int b) throws Exception
    {
		setOrigin(0,0);			// 原点復帰
		clearClip();
		setColor(r,g,b);
		setAlpha(0xFF);
		fillRect(0,0,MAX_X,MAX_Y);
    }
    
    // フェードアウト初期化
    public void initFadeOut() throws Exception
    {
   		// Each init method sets the start colour and alpha only when its mode is not already
   		// active, so calling it every frame does not restart the fade.
   		if ( fadeMode != FADE_OUT )
   		{
   			fadeMode   = FADE_OUT;
   			col        = 0;
   			fade_color = 0xff000000;
   		}
    }
    
    // フェードイン初期化
    public void initFadeIn() throws Exception
    {
    	if ( fadeMode != FADE_IN )
    	{
    		fadeMode   = FADE_IN;
    		col        = 255;
    		fade_color = 0xff000000;
    	}
    }
    
    // ホワイトイン初期化
    public void initWhiteIn() throws Exception
    {
    	if( fadeMode != WHITE_IN )
    	{
    		fadeMode = WHITE_IN;
    		col = 255;
    		fade_color = 0xffffffff;
    	}
    }
    
    // ホワイトアウト初期化
    public void initWhiteOut() throws Exception
    {
    	if( fadeMode != WHITE_OUT )
    	{
    		fadeMode = WHITE_OUT;
    		col = 0;
    		fade_color = 0xffffffff;
    	}    
    }

    
    // フェード処理
    public boolean fade()
    {
    	// Steps the alpha by 16 per call and draws the overlay. FADE_OUT from 0 reaches 240 after
    	// 15 calls; the 16th call gives 256, which is clamped to 255, sets NO_FADE and returns
    	// false. With NO_FADE no case matches, so col is unchanged, the overlay is still drawn and
    	// true is returned.
    	RectF rc = new RectF(0,0,MAX_X,MAX_Y);
    	boolean fade = true;
    	
    	switch ( fadeMode )
    	{
    	case FADE_OUT:  col += 0x10;if ( col >= 0xff ) {col = 0xff; fadeMode = NO_FADE;fade = false;}fade_color = 0xff000000; break;
    	case FADE_IN :  col -= 0x10;if ( col <= 0x00 ) {col = 0x00; fadeMode = NO_FADE;fade = false;}fade_color = 0xff000000; break;
    	case WHITE_IN:  col -= 0x10;if ( col <= 0x00 ) {col = 0x00; fadeMode = NO_FADE;fade = false;}fade_color = 0xffffffff; break;
    	case WHITE_OUT: col += 0x10;if ( col >= 0xff ) {col = 0xff; fadeMode = NO_FADE;fade = false;}fade_color = 0xffffffff; break;
    	}
    	
    	paint.setColor(fade_color);
    	paint.setAlpha(col);
		g.drawRect(rc,paint);
		
		return fade;
    }
    
    
    /**
     * Draws the overlay with a given alpha instead of stepping col; the colour comes from
     * fadeMode, or stays at the last fade_color under NO_FADE.
     */
    public void draw_fade(int f_col,int mode)
    {
    	RectF rc = new RectF(0,0,MAX_X,MAX_Y);
    	
    	switch ( fadeMode )
    	{
    	case FADE_OUT:  fade_color = 0xff000000; break;
    	case FADE_IN :  fade_color = 0xff000000; break;
    	case WHITE_IN:  fade_color = 0xffffffff; break;
    	case WHITE_OUT: fade_color = 0xffffffff; break;
    	}
    	
    	paint.setColor(fade_color);
    	paint.setAlpha(f_col);
		g.drawRect(rc,paint);
    }
    
    // 原点設定
	public void setOrigin(int x,int y)
	{
		// Only sets the offset; each drawing helper adds it itself.
		off_x = x;
		off_y = y;
	}

	// クリッピング領域の設定
	public void setClip(int x,int y,int dx,int dy)
	{
		// The canvas state is saved only before the first clip, so clearClip's single restore
		// undoes every clip set since then. Each clipRect intersects with the current clip, so
		// repeated calls narrow it.
		if( !c_save )
		{
			g.save(Canvas.CLIP_SAVE_FLAG);
			c_save = true;
		}

		// Canvas.clipRect takes left, top, right and bottom, so dx and dy are the far edges and
		// are not shifted by the origin.
		g.clipRect( x + off_x , y + off_y  , dx, dy);
	}
	
	public void clearClip()
	{
		// Restores the saved state, then clips to the full logical canvas.
		if( c_save )
		{
			g.restore();
			c_save = false;
		}
				
		Path p = new Path();
        p.addRect(new RectF(0,0,MAX_X,MAX_Y), Path.Direction.CW);
        g.clipPath(p);
	}
	

	
	public void unlock()
	{
		// Skips presenting once lRun is false.
		if ( lRun )
		{
	        // lockCanvas may return null when the surface is not ready, and the frame is then
	        // dropped.
	        Canvas gg = lHold.lockCanvas(null);
	        if ( gg != null )
	        {
	        	synchronized(lHold)
				{
					int x = disp_size[0];
					int y = disp_size[1];
					// When no scaling was set up the bitmap is copied 1:1; otherwise the full
					// logical area is stretched into disp_size at disp_off.
					if ( y == MAX_Y && x == MAX_X )
					{
						gg.drawBitmap(offscrean,0,0,null);
					}
					else
					{
						Bitmap bim  = Bitmap.createBitmap(offscrean,0,0,MAX_X,MAX_Y);
						gg.drawBitmap(bim,new Rect(0,0,MAX_X,MAX_Y),new RectF(disp_off[0],disp_off[1],disp_off[0]+x,disp_off[1]+y),null);
					}
	        		lHold.unlockCanvasAndPost(gg);
				}
	        }
		}
	}
	
	// 色設定
	public void setColor(int r,int g,int b)
	{
		paint.setColor(Color.rgb(r,g,b));
	}
	
	// 透明度
	public void setAlpha(int a)
	{
		paint.setAlpha(a);
	}
	// 塗りつぶし
	public void fillRect(int x,int y,int dx,int dy)
	{
		g.drawRect(new RectF(x + off_x,y + off_y,dx,dy),paint);
	}
	


	/**
	 * Centres horizontally within a fixed width of 480 less off_x, and does not add off_x again.
	 * For a string 200 wide at off_x 0, x = (480-200)/2 = 140.
	 */
	public void outlineString(String s,int y)
	{
		int x = (480 -off_x - stringWidth(s)) / 2;
		g.drawText(s,x,y + off_y + font_size + paint.getFontMetrics().bottom ,paint);
	}
	
	// 文字列描画
	public void drawString(String s,int x,int y)
	{
		// The text helpers treat y as the top of the text: the baseline is moved down by font_size
		// plus the font's bottom metric.
		g.drawText(s,x + off_x, y + off_y + font_size + paint.getFontMetrics().bottom,paint);
	}
	
	public void shadowString(String s,int x,int y)
	{
		// A black copy one pixel down and right, then the white text on top; the Paint is left
		// white.
		setColor(0,0,0);
		g.drawText(s,x + off_x + 1,y + off_y + 1 + font_size + paint.getFontMetrics().bottom,paint);
		setColor(255,255,255);
		g.drawText(s,x + off_x,y + off_y + font_size + paint.getFontMetrics().bottom,paint);
	}
	
	// 縁付き文字列描画
	public void frameString(String s,int x,int y)
	{
		// Four grey copies at the diagonal one-pixel offsets make the outline, then white text on
		// top; the Paint is left white.
		setColor(128,128,128);
		drawString(s, x + 1, y + 1);
		drawString(s, x + 1, y - 1);
		drawString(s, x - 1, y + 1);
		drawString(s, x - 1, y - 1);
		
		setColor(255,255,255);
		drawString(s,x,y);
	}
	
	// 文字列幅取得
	public int stringWidth(String s)
	{
		// Sums the width of each character. The compound += truncates to int at every step, so
		// three characters 10.6 wide give 10, 20, 30 instead of 31.8.
		float strWidths[] = new float[s.length()];
		
		paint.getTextWidths(s,strWidths);
		
		int sw = 0;
		
		for(i=0;i<strWidths.length;i++)
		{
			sw += strWidths[i];
		}
		return sw;
	}
	
	// フォント設定
	public void setFont(int size)
	{
		// Keeps font_size in step with the Paint text size, because the text helpers read it.
		paint.setTextSize(size);
		font_size = size;
	}
	
	// 画像描画(Bitmap,x,y)
	public void drawImage(Bitmap im,int x,int y)
	{
		g.drawBitmap(im,x + off_x, y + off_y, paint);
	}
	public void drawImage(Bitmap im,int x,int y,int dx,int dy,int w,int h)
	{
		// Copies the source rectangle (dx, dy, w, h) into a new bitmap and draws it with its
		// top-left at the shifted point.
		Bitmap bim  = Bitmap.createBitmap(im,dx,dy,w,h);
		g.drawBitmap(bim,x + off_x, y + off_y, paint);
	}
	
	public void drawScaledImage(Bitmap im, int x, int y,int left,int bottom,int dx, int dy, int w, int h)
	{
		Bitmap bim  = Bitmap.createBitmap(im,dx,dy,w,h);
		// The destination's left and top are shifted by the origin; left and bottom are used as
		// the right and bottom edges as given.
		g.drawBitmap(bim,new Rect(0,0,w,h),new RectF(x + off_x, y + off_y,left,bottom),paint);
	}
	
	public void drawrotateImage(Bitmap im,int x,int y,int dx,int dy,int w,int h,float r)
	{
		 // Rotates the cut-out by r degrees; the new bitmap is sized to the rotated bounds, and
		 // its top-left is placed at x, y.
		 Matrix aMatrix = new Matrix();
		 aMatrix.setRotate(r);
		 
		 Bitmap bim  = Bitmap.createBitmap(im,dx,dy,w,h,aMatrix,false);
		 g.drawBitmap(bim, x + off_x, y + off_y,paint);
	}
	
	public void drawreflectImage(Bitmap im,int x,int y,int dx,int dy,int w,int h,int r)
	{
		// r 1 flips both axes, 2 flips vertically and 3 flips horizontally; any other value leaves
		// an identity matrix, so the part is drawn unflipped.
		Matrix aMatrix = new Matrix();
		if ( r == 1 )
		{
			aMatrix.setScale(-1,-1);
		}
		else if ( r == 2 )
		{
			aMatrix.setScale(1,-1);
		}
		else if ( r == 3 )
		{
			aMatrix.setScale(-1,1);
		}
		
		Bitmap bim  = Bitmap.createBitmap(im,dx,dy,w,h,aMatrix,false);
		g.drawBitmap(bim, x + off_x, y + off_y,paint);
    }
	
	// ライン描画
	public void drawLine(int x1,int y1,int x2,int y2)
	{
		g.drawLine(x1 + off_x, y1 + off_y,x2 + off_x, y2 + off_y,paint);
	}
	

	
//--------OriginalKey--------------------------------------------------------------------
	public boolean push_key(int[] key,int key_state)
	{
		// Hit-tests key against the Game state array for the given phase, passing the current
		// origin; an unknown phase returns false.
		boolean push = false;
		switch ( key_state )
		{
			case KEY_DOWN:
				push = game.get_state(key,game.strig_down,off_x,off_y);
				break;
			case KEY_MOVE:
				push = game.get_state(key,game.stick,off_x,off_y);
				break;
			case KEY_UP:
				push = game.get_state(key,game.strig_up,off_x,off_y);
				break;
		}
		return push;
		
	}
	
	public void read_list(int index,int type) throws Exception
	{
		// The local i shadows the field, so the for loops over the downloaded list use the local
		// while the rewrite loops use this.i. Type 1 also tracks per-entry dates and new flags;
		// type 2 only fetches the _s.png files; type 0 does nothing.
		byte[] b;
 		String list;
 		int i;	
 		
 		switch ( type )
 		{
 		case 1:
 		{
 			boolean list_write = false;
 			int     today;
 			
 			Calendar cal   = Calendar.getInstance();
 			String   year  = Integer.toString(cal.get(Calendar.YEAR));
			String   month;
			int      n     = cal.get(Calendar.MONTH) + 1;
			String   day;
			// today is built as the year followed by a two-digit month and day, so comparing the
			// integers orders by calendar date; a month of 3 becomes "03".
			if( n / 10 == 0 )
			{
				month = "0" + n;
			}
			else
			{
				month = Integer.toString(n);
			}
			n = cal.get(Calendar.DAY_OF_MONTH);
			if( n / 10 == 0 )
			{
				day = "0" + n;
			}
			else
			{
				day = Integer.toString(n);
			}
			
			today = Integer.parseInt(year + month + day);
 			
 			int yyy = Integer.parseInt(year);
			int mmm = Integer.parseInt(month);
			int ddd = Integer.parseInt(day);
			
			int dd = daysOfMonth(yyy,mmm);
			
			// Moves ddd on to the next day, rolling into the next month and, after month 12, into
			// month 1 of the next year; day 31 of a 31-day month becomes day 1.
			ddd += 1;
			
			while ( ddd > dd )
			{
				ddd = ddd - dd;
				mmm = mmm + 1;
				if( mmm > 12 )
				{
					mmm = 1;
					yyy = yyy + 1;
				}
				dd = daysOfMonth(yyy,mmm);
			}
 			
			// A read_counter above zero means an interrupted pass is being resumed, so the dates
			// already collected are kept.
			if ( read_counter == 0 )
			{
				dl_day.removeAllElements();
			}
			// A first byte of 0 is treated as no stored list. Otherwise the stored names and their
			// dates become list_string[index] and img_day[index], with lines of two characters or
			// fewer dropped.
			b = common.readData("RS_DLLIST_" + index,0,-1);
			if ( b[0] != 0 )
			{
				Token tok = new Token(new String(b),'\n');
				Vector v  = new Vector();
				while ( tok.hasMoreTokens() ) 
				{
					if ( !lRun )
					{
						end = true;
						return;
					}
					String s = tok.nextToken();
					if ( s.length() > 2 )
					{
						v.addElement(s);
					}
				}
				list_string[index] = new String[v.size()];
				v.copyInto(list_string[index]);
				v.removeAllElements();
				
				b = common.readData("RS_DLDAY_" + index,0,-1);
				tok = new Token(new String(b),'\n');
				v   = new Vector();
				while ( tok.hasMoreTokens() ) 
				{
					if ( !lRun )
					{
						end = true;
						return;
					}
					String s = tok.nextToken();
					if ( s.length() > 2 )
					{
						v.addElement(s);
					}
				}
				img_day[index] = new String[v.size()];
				v.copyInto(img_day[index]);
				v.removeAllElements();
			}
			
			// The remote list is fetched from a directory named by the index; index 48 uses a
			// fixed directory segment instead.
			if ( index == 48 )
 			{
	 			b = common.getData("http://wallpaper.example/wp/99/" + type + "/" + "list.txt");
 			}
			else
			{				
	 			b = common.getData("http://wallpaper.example/wp/" + index + "/" + type + "/" + "list.txt");
			}
			list = new String(b);
			Token tok = new Token(list,'\n');
 			
 			Vector  lines = new Vector();
			while ( tok.hasMoreTokens() )
			{
				if ( !lRun )
				{
					return;
				}
				String s  = tok.nextToken();
				s = s.trim();
				// Trimmed lines that are empty or start with ':' are skipped.
				if ( !s.startsWith(":") && !s.equals("") )
				{
					lines.addElement(s);
				}
			}
			String[] in = new String[lines.size()];
			lines.copyInto(in);
			lines.removeAllElements();
 			
 			// read_counter is updated before each entry, so a pass stopped by lRun and saved by
 			// set_suspend resumes at that entry.
 			for ( i = read_counter ; i < in.length ; i++ )
 			{
 				read_counter = i;
 				
 				if ( !lRun )
	    	    {
	    	    	return;
	    	    }
 				
 				boolean dl   = true;
 				int     held = 0;
 				// The text before the first '_' is the entry's release number, compared with today
 				// in the same format; entries not yet released are skipped.
 				int     release = Integer.parseInt(new Token(in[i].trim(),'_').nextToken().trim());
 				
 				if ( today >= release )
 				{
 					// A match in the stored list means the files are already local, and held keeps
 					// its position so its stored date can be reused.
 					if ( list_string[index] != null )
 					{
 						for ( int j = 0 ; j < list_string[index].length ; j++ )
 	 					{
 	 						if ( in[i].equals(list_string[index][j]) )
 	 						{
 	 							dl = false;
 	 							held = j;
 	 							break;
 	 						}
 	 					}
 					}
 					
 					if ( dl )
 					{
 						// The name before the first '.' is the stem for the three files downloaded
 						// and written to local storage.
 						String dl_s = new Token(in[i].trim(),'.').nextToken().trim();
 						
 						if ( index == 48 )
 						{
	 						b = common.getData("http://wallpaper.example/wp/99/" + type + "/" + dl_s + "_t.jpg");
 						}
 						else
 						{
	 						b = common.getData("http://wallpaper.example/wp/" + index + "/" + type + "/" + dl_s + "_t.jpg");
 						}
						common.writeData(b,dl_s + "_t.jpg");
	 					if ( index == 48 )
 						{
	 						b = common.getData("http://wallpaper.example/wp/99/" + type + "/" + dl_s + "_s.png");
 						}
 						else
 						{
	 						b = common.getData("http://wallpaper.example/wp/" + index + "/" + type + "/" + dl_s + "_s.png");
 						}
						common.writeData(b,dl_s + "_s.png");
						if ( index == 48 )
 						{
	 						b = common.getData("http://wallpaper.example/wp/99/" + type + "/" + dl_s + "_f.jpg");
 						}
 						else
 						{
	 						b = common.getData("http://wallpaper.example/wp/" + index + "/" + type + "/" + dl_s + "_f.jpg");
 						}
						common.writeData(b,dl_s + "_f.jpg");
						
 						list_write = true;
 						
 						// A newly downloaded entry is stamped with tomorrow's date. Because new_fl
 						// marks dates on or after today, it shows as new on the day it is
 						// downloaded and the next day, then not after that.
 						String ss_dd = Integer.toString(yyy);
 						if( mmm / 10 == 0 )
						{
 							//月
							ss_dd += "0" + mmm;
						}
						else
						{
							ss_dd += Integer.toString(mmm);
						}
						if( ddd / 10 == 0 )
						{
 							//日
							ss_dd += "0" + ddd;
						}
						else
						{
							ss_dd += Integer.toString(ddd);
						}
						dl_day.addElement(ss_dd);
 					}
 					else
 					{
 						// Relies on img_day[index] lining up with list_string[index], as loaded
 						// from storage above.
 						dl_day.addElement(img_day[index][held]);
 					}
 				}
 			}
 			System.gc();
 			// The stored list and dates are rewritten only if at least one entry was downloaded in
 			// this pass.
 			if ( list_write )
 			{
 				img_day[index] = new String[dl_day.size()];
				dl_day.copyInto(img_day[index]);
				dl_day.removeAllElements();
				
 				// The first entry is always kept; each later entry is kept only if released, and
 				// its date is taken from img_day[index] at the same position.
 				String s  = in[0] + "\n";
 				String d  = img_day[index][0] + "\n";
 				for ( this.i = 1 ; this.i < in.length ; this.i++ )
 				{
 					int release = Integer.parseInt(new Token(in[this.i].trim(),'_').nextToken().trim());
 					if ( today >= release )
 					{
 						s = s + in[this.i] + "\n";
 						d = d + img_day[index][this.i] + "\n";
 					}
 				}
				common.writeData(s.getBytes(),"RS_DLLIST_" + index);
				common.writeData(d.getBytes(),"RS_DLDAY_" + index);
 					
 				tok = new Token(s,'\n');
				Vector  v = new Vector();
				while ( tok.hasMoreTokens() ) 
				{
					if ( !lRun )
					{
						end = true;
						return;
					}
					s = tok.nextToken();
					if ( s.length() > 2 )
					{
						v.addElement(s);
					}
				}
				list_string[index] = new String[v.size()];
				v.copyInto(list_string[index]);
				v.removeAllElements();
 			}
 			
 			Vector vl = new Vector();
 			// List entries are reversed and cut at the first '.', and each flag is placed at the
 			// reversed position, so flag 0 belongs to the last list entry.
 			new_fl[index] = new boolean[img_day[index].length];
 			
 			for ( i = ( list_string[index].length - 1 ) ; i >= 0  ; i-- )
 			{
 				vl.addElement(new Token(list_string[index][i],'.').nextToken());
				
				if ( Integer.parseInt(img_day[index][i]) >= today )
				{
					new_fl[index][(list_string[index].length - 1) - i] = true;
				}
				else
				{
					new_fl[index][(list_string[index].length - 1) - i] = false;
				}
 			}
 			
			list_string[index] = new String[vl.size()];
			
			vl.copyInto(list_string[index]);
			vl.removeAllElements();
 			break;
 		}
 		case 2:
 		{
 			// Same sync as type 1 but without date tracking or new flags.
 			boolean list_write = false;
 			int     today;
 			
 			Calendar cal   = Calendar.getInstance();
 			String   year  = Integer.toString(cal.get(Calendar.YEAR));
			String   month;
			int      n     = cal.get(Calendar.MONTH) + 1;
			String   day;
			if( n / 10 == 0 )
			{
				month = "0" + n;
			}
			else
			{
				month = Integer.toString(n);
			}
			n = cal.get(Calendar.DAY_OF_MONTH);
			if( n / 10 == 0 )
			{
				day = "0" + n;
			}
			else
			{
				day = Integer.toString(n);
			}
			
			today = Integer.parseInt(year + month + day);
 			
 			b = common.readData("RS_DLLIST_" + index,0,-1);
			if ( b[0] != 0 )
			{
				Token tok = new Token(new String(b),'\n');
				Vector v  = new Vector();
				while ( tok.hasMoreTokens() ) 
				{
					if ( !lRun )
					{
						end = true;
						return;
					}
					String s = tok.nextToken();
					if ( s.length() > 2 )
					{
						v.addElement(s);
					}
				}
				list_string[index] = new String[v.size()];
				v.copyInto(list_string[index]);
				v.removeAllElements();
			}
			
			if ( index == 48 )
 			{
	 			b = common.getData("http://wallpaper.example/wp/99/" + type + "/" + "list.txt");
 			}
			else
			{				
	 			b = common.getData("http://wallpaper.example/wp/" + index + "/" + type + "/" + "list.txt");
			}
			list = new String(b);
			Token tok = new Token(list,'\n');
 			
 			Vector  lines = new Vector();
			while ( tok.hasMoreTokens() )
			{
				if ( !lRun )
				{
					return;
				}
				String s  = tok.nextToken();
				s = s.trim();
				if ( !s.startsWith(":") && !s.equals("") )
				{
					lines.addElement(s);
				}
			}
			String[] in = new String[lines.size()];
			lines.copyInto(in);
			lines.removeAllElements();
 			
 			// Only _s.png is fetched for each released entry not already in the stored list.
 			for ( i = read_counter ; i < in.length ; i++ )
 			{
 				read_counter = i;
 				
 				if ( !lRun )
	    	    {
	    	    	return;
	    	    }
 				
 				boolean dl   = true;
 				int     release = Integer.parseInt(new Token(in[i].trim(),'_').nextToken().trim());
 				
 				if ( today >= release )
 				{
 					if ( list_string[index] != null )
 					{
 						for ( int j = 0 ; j < list_string[index].length ; j++ )
 	 					{
 	 						if ( in[i].equals(list_string[index][j]) )
 	 						{
 	 							dl = false;
 	 							break;
 	 						}
 	 					}
 					}
 					
 					if ( dl )
 					{
 						String dl_s = new Token(in[i].trim(),'.').nextToken().trim();
 						
	 					if ( index == 48 )
 						{
	 						b = common.getData("http://wallpaper.example/wp/99/" + type + "/" + dl_s + "_s.png");
 						}
 						else
 						{
	 						b = common.getData("http://wallpaper.example/wp/" + index + "/" + type + "/" + dl_s + "_s.png");
 						}
						common.writeData(b,dl_s + "_s.png");
						
 						list_write = true;
 					}
 				}
 			}
 			System.gc();
 			if ( list_write )
 			{
 				// As in type 1, the first entry is always kept and later ones only if released;
 				// this list is then stored and parsed again.
 				String s  = in[0] + "\n";
 				for ( this.i = 1 ; this.i < in.length ; this.i++ )
 				{
 					int release = Integer.parseInt(new Token(in[this.i].trim(),'_').nextToken().trim());
 					if ( today >= release )
 					{
 						s = s + in[this.i] + "\n";
 					}
 				}
				common.writeData(s.getBytes(),"RS_DLLIST_" + index);
				
 				tok = new Token(s,'\n');
				Vector  v = new Vector();
				while ( tok.hasMoreTokens() ) 
				{
					if ( !lRun )
					{
						end = true;
						return;
					}
					s = tok.nextToken();
					if ( s.length() > 2 )
					{
						v.addElement(s);
					}
				}
				list_string[index] = new String[v.size()];
				v.copyInto(list_string[index]);
				v.removeAllElements();
 			}
 			
 			// The result is reversed and stripped of everything from the first '.', as in type 1.
 			Vector vl = new Vector();
 			for ( i = ( list_string[index].length - 1 ) ; i >= 0  ; i-- )
 			{
 				vl.addElement(new Token(list_string[index][i],'.').nextToken());
 			}
 			
			list_string[index] = new String[vl.size()];
			vl.copyInto(list_string[index]);
			vl.removeAllElements();
 			break;
 		}
 		case 0:
 		{
 			
 			break;
 		}
 		}
	}
	
	/**
	 * Returns the number of days in month mmm of year yyy; unknown months keep the default of 28.
	 */
	private int daysOfMonth(int yyy,int mmm)
	{
		int ans = 28;
		
		switch( mmm )
		{
		    case 1:
		    case 3:
		    case 5:
		    case 7:
		    case 8:
		    case 10:
		    case 12:
		        ans = 31;
			    break;
		    case 2:
		    {
		        // Gregorian rule: a year divisible by 400 is a leap year, one divisible by 100 but
		        // not 400 is not, and otherwise one divisible by 4 is.
		        if( yyy % 400 == 0 )
		        {
		            ans = 29;
		        }
		        else
		        {
			        if( yyy % 100 == 0 )
			        {
			            ans = 28;
			        }
			        else
			        {
				        if( yyy % 4 == 0 )
				        {
				            ans = 29;
				        }
			        }
		        }
		        break;
		    }
		    case 4:
		    case 6:
		    case 9:
		    case 11:
		        ans = 30;
		        break;
		}
		return ans;
	}
	
	/**
	 * Set true on every exit from run, so other code can poll it to learn the thread has stopped.
	 */
	public volatile boolean end = false;
	
	/**
	 * Builds the vector that Loop_first reads back: element 0 is the mode, element 1 the read
	 * state, and element 2 the Wall's own saved state when a Wall exists. The Wall is dropped
	 * afterwards.
	 */
	public Vector set_suspend() 
	{
		Vector param = new Vector();
		
		param.addElement(new Integer(this.mode));
		
		// Element 0 of the inner vector is this int array, which Loop_first does not read.
		int[]  s = new int[2];
		Vector v = new Vector();
		v.addElement(s);
		v.addElement(new Integer(read_counter));
		// A null field is not added, which moves the later items down one position from where
		// Loop_first looks for them.
		if ( dl_day != null )
		{
			v.addElement(dl_day);
		}
		if ( list_string != null )
		{
			v.addElement(list_string);
		}
		if ( img_day != null )
		{
			v.addElement(img_day);
		}
		if ( new_fl != null )
		{
			v.addElement(new_fl);
		}
		param.addElement(v);
		if ( wall != null )
		{
			// Only when this element is present does the constructor keep game_data, so that
			// do_mode resumes this Wall.
			param.addElement(wall.set_suspend());
		}
		wall = null;
    	
		return param;
	}
}
