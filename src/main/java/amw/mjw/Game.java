package amw.mjw;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Vector;

//--------------------------------------------------------------------------
//  描画View（Loop の起動とタッチ入力）
//--------------------------------------------------------------------------
public class Game extends SurfaceView implements SurfaceHolder.Callback
{
	// レコード名 [0]起動記録 [1]ID [2]パスワード
	public static String[] file_name = { "RS_START", "RS_ID", "RS_PASS" };

	public Loop  loop;
	public Point strig_down = new Point(-1,-1);   // 押した位置（1フレーム）
	public Point stick      = new Point(-1,-1);   // 押している位置
	public Point strig_up   = new Point(-1,-1);   // 離した位置（1フレーム）

	private Point   t_down = new Point(-1,-1);    // フレーム間のタッチ
	private Point   t_up   = new Point(-1,-1);
	private Point   t_pos  = new Point(-1,-1);
	private Point   last   = new Point(-1,-1);
	private boolean hold   = false;

	public Game(Context context,Vector data,mjw act) throws Exception
	{
		super(context);
		getHolder().addCallback(this);
		loop = new Loop(getHolder(),context,data,act,this);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		loop.setRunning(true);
		loop.start();
	}

	public void surfaceChanged(SurfaceHolder holder,int format,int width,int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	// View座標 → 480x854 画面座標
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int)( ( event.getX() - loop.disp_off[0] ) * loop.MAX_X / loop.disp_size[0] );
		int y = (int)( ( event.getY() - loop.disp_off[1] ) * loop.MAX_Y / loop.disp_size[1] );
		synchronized ( this )
		{
			switch ( event.getAction() )
			{
			case MotionEvent.ACTION_DOWN:
				t_down.set(x,y);
				last.set(x,y);
				hold = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				t_up.set(x,y);
				hold = false;
				break;
			}
			t_pos.set(x,y);
		}
		return true;
	}

	// KEY_DOWN: フレーム開始時にタッチを取り込み、前フレームからの移動量を返す
	public synchronized Point set_key(int key)
	{
		Point m = new Point(0,0);
		if ( key != Loop.KEY_DOWN )
		{
			return m;
		}
		strig_down.set(t_down.x,t_down.y);
		strig_up.set(t_up.x,t_up.y);
		stick.set(hold ? t_pos.x : -1,t_pos.y);
		if ( last.x != -1 )
		{
			m.set(t_pos.x - last.x,t_pos.y - last.y);
		}
		last.set(hold ? t_pos.x : -1,t_pos.y);
		t_down.set(-1,-1);
		t_up.set(-1,-1);
		return m;
	}

	// key = {x1,y1,x2,y2} を原点 off_x,off_y だけずらした矩形に p が入るか
	public boolean get_state(int[] key,Point p,int off_x,int off_y)
	{
		return p.x != -1 && p.x >= key[0] + off_x && p.x < key[2] + off_x
			&& p.y >= key[1] + off_y && p.y < key[3] + off_y;
	}

	public Vector set_suspend()
	{
		return loop.set_suspend();
	}
}
