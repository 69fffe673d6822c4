/*
 * Hosts one game view inside a ViewFlipper, ties it to the activity lifecycle, and shows the modal
 * dialogs the game asks for. onCreate picks num and portrait mode, then start builds the flipper
 * and a Game from the saved data. onPause stops the game loop, stores its state in data and drops
 * the view; onResume rebuilds it through start. window, select_window, prog and prog_end post
 * their dialog work with runOnUiThread and return answers through public fields such as yes, text,
 * place_no and r_win. Lifecycle exceptions go to window mode 0, whose OK button ends the process.
 */
package amw.mjw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ViewFlipper;

import java.util.Vector;

public class mjw extends Activity implements DialogInterface.OnCancelListener{
	/**
	 * Static, so it outlives an activity instance; onPause sets it to null so the next start
	 * builds a new Game.
	 */
	public static Game gameMain=null;
	/**
	 * Value 1 makes controlOrientationFix request landscape and any other value requests portrait;
	 * onCreate sets it to 0.
	 */
	public static int DISPLAY=1;
	/**
	 * Hands the message from a window call to its posted runnable, which reads it only when it
	 * runs, so a second call before then replaces the text of the first.
	 */
	private String str;
	/**
	 * Game state returned by set_suspend in onPause and passed to the next Game constructor; it is
	 * null on a fresh create.
	 */
	public Vector data=null;
	public ViewFlipper flip=null;
	public boolean first=true;
	private boolean create=false;
	public boolean intext=false;
	/**
	 * Copy of first taken in onPause and written back into first in onResume.
	 */
	private boolean susp=true;
	public boolean change=false;
	public int seen_no=0;
	public boolean win=false;
	private mjw act=this;
	/**
	 * tsushin turns true once a communication error dialog is requested and then blocks most other
	 * dialogs; yes holds the answer of the mode 2 yes/no dialog.
	 */
	public boolean tsushin=false,yes=false;
	/**
	 * r_win is true while a mode 2, 3 or 4 dialog awaits a button; e_win is true while the exit
	 * confirmation is showing.
	 */
	public boolean r_win=false,e_win=false;
	public int f_repaint=0;
	private boolean suspend=false;
	public boolean yoko=true;
	public float bairitsu=1.0f;
	/**
	 * Set to 1 on API level DONUT or lower and to 2 above it, so it is never 0 once onCreate has
	 * run.
	 */
	public int num=0;
	private ProgressDialog progressDialog=null;
	/**
	 * True while the progress spinner is up; while true, the back key shows no exit dialog.
	 */
	private boolean prog_fl=false;
	/**
	 * Only dialogs stored here are dismissed by onPause and onResume and matched by onCancel; the
	 * mode 0, 1 and back-key paths differ in whether they store theirs.
	 */
	private AlertDialog alertDialog;
	public EditText edtInput=null;
	private InputFilter[] filters=null;
	/**
	 * text holds the input dialog's result (null when empty or cancelled) and pre-fills the next
	 * input dialog; places carries the list items from select_window to its runnable.
	 */
	public String text=null,places[]=null;
	/**
	 * Written only by the list dialog's click handler and never reset in this class, so it keeps
	 * the last pick.
	 */
	public int place_no=0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
        	// Passing null skips any saved state, and onSaveInstanceState writes nothing, so each
        	// create starts from these fields plus whatever static values remain.
        	super.onCreate(null);
    		data=null;
            System.gc();
            // DONUT is API level 4, so a level 4 device gets 1 and a level 8 device gets 2; either
            // value lets start build the view.
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.DONUT)num=1;
            else num=2;
            yoko=false;
    		// Forces portrait, because controlOrientationFix treats only 1 as landscape.
    		DISPLAY=0;
    		alertDialog=null;
    		r_win=false;
    		start();
        }
        catch(NullPointerException e){
        	window(e.toString(),0);
        }
        catch(ArrayIndexOutOfBoundsException e){
        	window(e.toString(),0);
        }
        catch(ArithmeticException e){
        	window(e.toString(),0);
        }
        catch(Exception e){
        	window(e.toString(),0);
        }
    }
    @Override
    public void onStart(){
    	try{
    		super.onStart();
    	}
        catch(NullPointerException e){
        	window(e.toString(),0);
        }
        catch(ArrayIndexOutOfBoundsException e){
        	window(e.toString(),0);
        }
        catch(ArithmeticException e){
        	window(e.toString(),0);
        }
        catch(Exception e){
        	window(e.toString(),0);
        }
    }
    public void start() {
        	// The build path runs only before creation is finished; once create is true (it is
        	// cleared again in onResume), the call goes to the input dialog instead.
        	if(!create&&num!=0){
        		try{
    	    		// The orientation is requested before the content view is set.
    	    		controlOrientationFix(true);
    	    		// An existing flipper and Game are reused, so a second start after onCreate
    	    		// only re-applies the orientation and flag.
    	    		if(flip==null){
    	    			flip=new ViewFlipper(this);
    	    			setContentView(flip);
    	    		}
    	    		if(gameMain==null){
    	    			// data is null on first launch, or the state saved by the last onPause.
    	    			gameMain=new Game(getApplication(),data,this);
    	    			gameMain.setId(1);//IDセット
    	    			flip.addView(gameMain);//Viewの登録
    	    		}
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Marks the view as built so a repeat start takes the else path until onResume
                    // clears it.
                    create=true;
                }
                catch(NullPointerException e){
                	window(e.toString(),0);
                }
                catch(ArrayIndexOutOfBoundsException e){
                	window(e.toString(),0);
                }
                catch(ArithmeticException e){
                	window(e.toString(),0);
                }
                catch(Exception e){
                	window(e.toString(),0);
                }
            }
        	else{
        		try{
        			// Mode 3 is the text-input dialog, so any answer lands in text.
        			window("壁紙を縦横どちらで\n設定しますか？",3);
        		}
                catch(NullPointerException e){
                	window(e.toString(),0);
                }
                catch(ArrayIndexOutOfBoundsException e){
                	window(e.toString(),0);
                }
                catch(ArithmeticException e){
                	window(e.toString(),0);
                }
                catch(Exception e){
                	window(e.toString(),0);
                }
            }
    }
	public void prog(){
		// Posted to the UI thread so a worker thread can call it; prog_fl is set only when the
		// runnable actually runs.
		runOnUiThread(new Runnable() {
			public void run() {
				prog_fl=true;
				progressDialog=new ProgressDialog(act);
				progressDialog.setTitle("通信中");
				progressDialog.setMessage("データ取得中・・・");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		});
	}
	public void prog_end(){
		runOnUiThread(new Runnable() {
			public void run() {
				// The null check makes a second prog_end, or one after onPause or onResume already
				// dismissed the spinner, do nothing.
				if(progressDialog!=null){
					prog_fl=false;
					progressDialog.dismiss();
					progressDialog=null;
				}
			}
		});
	}
	public void select_window(String[] s,int m) {
		// Only m equal to 0 shows anything; other values fall to default and are ignored.
		switch(m){
		default:
		break;
		case 0:
			try{
		    	if(!tsushin&&!win&&!r_win){
					r_win=true;
					places=s;
					runOnUiThread(new Runnable(){
					public void run(){
						AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(act);
						alertDialogBuilder.setTitle("場所選択");
						alertDialogBuilder.setItems(places,new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
								// place_no is 1-based so that 0 can mean no pick yet; the first list
								// item gives 1.
								place_no=which+1;
								places=null;
							}
						});
						alertDialog=alertDialogBuilder.create();
						// Routes a back-key cancel of this list to onCancel, which clears places.
						alertDialog.setOnCancelListener(act);
						alertDialog.show();
						r_win=false;
					}
					});
				}
			}
        	catch(Exception e){
            	window(e.toString(),0);
        	}
		break;
		}
	}
	public void window(String s,int m) {
		// Modes: 0 error exiting on OK, 1 communication error exiting on OK, 2 yes/no, 3 text
		// input, 4 notice with one button, 5 confirm that exits; any other m does nothing.
		switch(m){
		default:
		break;
		case 0:
			try{
		    	// Once win is true, later mode 0 calls are ignored, so only the first error is
		    	// shown; the recursive calls in the catch blocks stop here too.
		    	if(!tsushin&&!win){
					str=s;
					win=true;
					runOnUiThread(new Runnable(){
					public void run(){
				    	AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(act);
				    	alertDialogBuilder.setTitle("エラー");
				    	alertDialogBuilder.setMessage(str);
				    	alertDialogBuilder.setIcon(R.drawable.icon);
				    	alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				    		public void onClick(DialogInterface dialog,int which){
				    			System.exit(0);
				    		}
				    	});
				    	alertDialogBuilder.setCancelable(false);
				    	alertDialogBuilder.create().show();
					}
					});
				}
			}
        	catch(Exception e){
            	window(e.toString(),0);
        	}
		break;
		case 1:
			try{
		    	if(!tsushin&&!win){
					str=s;
					tsushin=true;
					runOnUiThread(new Runnable(){
					public void run(){
				    	AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(act);
				    	alertDialogBuilder.setTitle("通信エラー");
				    	alertDialogBuilder.setMessage(str);
				    	alertDialogBuilder.setIcon(R.drawable.icon);
				    	alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				    		public void onClick(DialogInterface dialog,int which){
				    			System.exit(0);
				    		}
				    	});
				    	alertDialogBuilder.setCancelable(false);
				    	alertDialogBuilder.create().show();
				    	win=true;
					}
					});
				}
			}
        	catch(Exception e){
            	window(e.toString(),0);
        	}
		break;
		case 2:
			try{
				// Unlike modes 0, 1 and 3, this mode has no guard, so it can show even after an
				// error dialog.
				str=s;
				r_win=true;
				runOnUiThread(new Runnable(){
				public void run(){
			    	AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(act);
			    	alertDialogBuilder.setTitle("確認");
			    	alertDialogBuilder.setMessage(str);
			    	alertDialogBuilder.setIcon(R.drawable.icon);
			    	alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog,int which){
			    			// r_win turning false signals that yes holds the answer.
			    			yes=true;
			    			r_win=false;
			    			alertDialog=null;
				    	}
			    	});
			    	alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog,int which){
			    			yes=false;
			    			r_win=false;
			    			alertDialog=null;
				    	}
			    	});
			    	alertDialogBuilder.setCancelable(false);
			    	alertDialog=alertDialogBuilder.create();
			    	alertDialog.show();
				}
				});
			}
        	catch(Exception e){
            	window(e.toString(),0);
        	}
		break;
		case 3:
			try{
				if(!tsushin&&!win){
					str=s;
					r_win=true;
					runOnUiThread(new Runnable(){
					public void run(){
						edtInput=new EditText(act);
						// The password variation hides the typed characters.
						edtInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						if(text!=null)edtInput.setText(text);
						filters=new InputFilter[2];
						// A prompt starting with "ID" allows up to 255 characters; any other
						// prompt allows 8.
						if(str.startsWith("ID"))filters[0]=new InputFilter.LengthFilter(255);
						else filters[0]=new InputFilter.LengthFilter(8);
						filters[1]=new AlphanumericFilter();
						edtInput.setFilters(filters);
						AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(act);
						alertDialogBuilder.setTitle(str+"入力画面");
						alertDialogBuilder.setMessage(str+"を入力してください");
						alertDialogBuilder.setIcon(R.drawable.icon);
						alertDialogBuilder.setView(edtInput);
						alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which){
								text=edtInput.getText().toString();
								// An empty entry becomes null, so it reads the same as Cancel.
								if(text.length()==0)text=null;
								r_win=false;
								alertDialog=null;
							}
						});
						alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog,int which){
								text=null;
								r_win=false;
								alertDialog=null;
							}
						});
						alertDialogBuilder.setCancelable(false);
						alertDialog=alertDialogBuilder.create();
						alertDialog.show();
					}
					});
				}
			}
        	catch(Exception e){
            	window(e.toString(),0);
        	}
		break;
		case 4:
			try{
				str=s;
				r_win=true;
				runOnUiThread(new Runnable(){
				public void run(){
			    	AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(act);
			    	alertDialogBuilder.setTitle("確認");
			    	alertDialogBuilder.setMessage(str);
			    	alertDialogBuilder.setIcon(R.drawable.icon);
			    	alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog,int which){
			    			r_win=false;
			    			alertDialog=null;
				    	}
			    	});
			    	alertDialogBuilder.setCancelable(false);
			    	alertDialog=alertDialogBuilder.create();
			    	alertDialog.show();
				}
				});
			}
        	catch(Exception e){
            	window(e.toString(),0);
        	}
		break;
		case 5:
			try{
				str=s;
				// Only the exit button closes this dialog, so r_win is never cleared here.
				r_win=true;
				runOnUiThread(new Runnable(){
				public void run(){
			    	AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(act);
			    	alertDialogBuilder.setTitle("確認");
			    	alertDialogBuilder.setMessage(str);
			    	alertDialogBuilder.setIcon(R.drawable.icon);
			    	alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog,int which){
			    			System.exit(0);
				    	}
			    	});
			    	alertDialogBuilder.setCancelable(false);
			    	alertDialog=alertDialogBuilder.create();
			    	alertDialog.show();
				}
				});
			}
        	catch(Exception e){
            	window(e.toString(),0);
        	}
		break;
		}
	}
    protected void onPause() {
    	try{
    		// first is saved here and restored in onResume.
    		susp=first;
    		suspend=true;
			if(suspend){
        		if(progressDialog!=null){
					prog_fl=false;
					progressDialog.dismiss();
					progressDialog=null;
				}
    			if(gameMain!=null){
    				gameMain.loop.lRun=false;
    				// Spins until the loop reports end, so the game thread has stopped before its
    				// state is read below.
    				while(!gameMain.loop.end){}
    			}
    			// Clears every dialog-related flag with the dialog, so nothing waits on an answer
    			// that will never come.
    			if(alertDialog!=null){
    				alertDialog.dismiss();
    				alertDialog=null;
    				e_win=false;
    				r_win=false;
    				edtInput=null;
    				filters=null;
    				places=null;
    			}
    			if(gameMain!=null){
    				// Runs after the loop has stopped; the returned state feeds the Game built on
    				// resume.
    				data=gameMain.set_suspend();
    		        // Dropping the static Game makes the next start construct a fresh one.
    		        gameMain.loop=null;
    		        gameMain=null;
    			}
    			if(flip!=null){
    				// Detaches the Game view so a new flipper can receive the new Game.
    				flip.removeAllViews();
    				flip=null;
    			}
        		System.gc();
    		}
			super.onPause();
    	}
        catch(NullPointerException e){
        	window(e.toString(),0);
        }
        catch(ArrayIndexOutOfBoundsException e){
        	window(e.toString(),0);
        }
        catch(ArithmeticException e){
        	window(e.toString(),0);
        }
        catch(Exception e){
        	window(e.toString(),0);
        }
    }
    protected void onStop(){
    	try{
			super.onStop();
    	}
        catch(NullPointerException e){
        	window(e.toString(),0);
        }
        catch(ArrayIndexOutOfBoundsException e){
        	window(e.toString(),0);
        }
        catch(ArithmeticException e){
        	window(e.toString(),0);
        }
        catch(Exception e){
        	window(e.toString(),0);
        }
    }
    protected void onDestroy() {
    	try{
			super.onDestroy();
    	}
        catch(NullPointerException e){
        	window(e.toString(),0);
        }
        catch(ArrayIndexOutOfBoundsException e){
        	window(e.toString(),0);
        }
        catch(ArithmeticException e){
        	window(e.toString(),0);
        }
        catch(Exception e){
        	window(e.toString(),0);
        }
    }
    protected void onRestart(){
    	try{
            super.onRestart();
        }
        catch(NullPointerException e){
        	window(e.toString(),0);
        }
        catch(ArrayIndexOutOfBoundsException e){
        	window(e.toString(),0);
        }
        catch(ArithmeticException e){
        	window(e.toString(),0);
        }
        catch(Exception e){
        	window(e.toString(),0);
        }
    }
    protected void onResume(){
    	try{
    		super.onResume();
            System.gc();
    		if(progressDialog!=null){
				prog_fl=false;
				progressDialog.dismiss();
				progressDialog=null;
    		}
    		if(alertDialog!=null){
				alertDialog.dismiss();
				alertDialog=null;
				e_win=false;
				r_win=false;
				edtInput=null;
				filters=null;
				places=null;
			}
    		// With create false, start takes the build path; because onPause nulled gameMain and
    		// flip, a new flipper and a Game fed with data are made.
    		create=false;
            first=susp;
            if(suspend){
            	suspend=false;
            }
            start();
    	}
        catch(NullPointerException e){
        	window(e.toString(),0);
        }
        catch(ArrayIndexOutOfBoundsException e){
        	window(e.toString(),0);
        }
        catch(ArithmeticException e){
        	window(e.toString(),0);
        }
        catch(Exception e){
        	window(e.toString(),0);
        }
    }
    /**
     * Does not call super, so nothing is written to outState.
     */
    protected void onSaveInstanceState(Bundle outState){
    }
    protected void onRestoreInstanceState(Bundle savedInstanceState){
    	super.onRestoreInstanceState(savedInstanceState);
    }
    public boolean dispatchKeyEvent(KeyEvent event){
    	// The search key is consumed and does nothing.
    	if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH)return true; //無反応
    	else if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
    	    	// No exit dialog while a communication error is up or the spinner is showing.
    	    	if(!tsushin&&!prog_fl){
    				AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);
    				alertDialogBuilder.setTitle("終了確認");
    				alertDialogBuilder.setMessage("アプリを終了します。");
    				alertDialogBuilder.setIcon(R.drawable.icon);
    				alertDialogBuilder.setPositiveButton("はい", new DialogInterface.OnClickListener(){
    					public void onClick(DialogInterface dialog,int which){
    						// Stops the game loop and waits for it to end before exiting the
    						// process.
    						gameMain.loop.lRun=false;
    						while(!gameMain.loop.end){}
    		    			System.exit(0);
    		    		}
    		    	});
    				alertDialogBuilder.setNegativeButton("いいえ", new DialogInterface.OnClickListener(){
    					public void onClick(DialogInterface dialog,int which){
    						e_win=false;
    					}
    				});
    				alertDialogBuilder.setCancelable(false);
    				alertDialog=alertDialogBuilder.create();
    				alertDialog.show();
    				// Set after show, and cleared only by the No button.
    				e_win=true;
    			}
    		// A back key-down is consumed whether or not the dialog appeared; back key-up and all
    		// other keys go to the default handling.
    		return true;
    	}
    	return super.dispatchKeyEvent(event);
    	}
	/**
	 * start only passes true; false would hand orientation back to the system.
	 */
	private void controlOrientationFix(boolean fixOrient){
    	try{
    		if(fixOrient){
    			if(DISPLAY==1)
    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    			else
    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}
    		else{
    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    		}
    	}
        catch(Exception e){
        	window(e.toString(),0);
        }
    }
	/**
	 * Returns the inserted text unchanged when every character is an ASCII letter or digit,
	 * otherwise returns an empty string, which drops the whole chunk: typing "a" is kept, but
	 * pasting "ab-1" drops all four characters.
	 */
	class AlphanumericFilter implements InputFilter{
        public CharSequence filter(CharSequence source,int start,int end,Spanned dest,int dstart,int dend){
           // A deletion passes an empty source, which fails the + in the pattern and returns an
           // empty string, so deleting still works.
           return source.toString().matches("^[a-zA-Z0-9]+$")?source:"";
        }
    }
	/**
	 * Registered as a cancel listener only for the list dialog built in select_window.
	 */
	public void onCancel(DialogInterface dialog){
		// Only a cancel of the current dialog clears the pending list items, so a stale dialog
		// cannot wipe places.
		if(alertDialog==dialog)places=null;
	}

}
