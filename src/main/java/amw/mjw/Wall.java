/*
 * Runs a wallpaper gallery screen that logs in with a stored or typed ID and password, downloads a
 * per-place list of unlocked pictures, and lets the user page through places, open a picture full
 * screen and set it as the device wallpaper. Everything is driven by do_title, which the loop
 * calls once per frame: it updates swipe tracking, clears the screen, runs the branch for the
 * current state value and finishes drawing with g.unlock(). Timed transitions between states
 * advance through the shared count field one frame at a time. Place pages, picture names and
 * new-badge flags live in arrays held by the Loop object g and are indexed by page and w_no.
 * set_suspend and set_resume drop and restore the context, loop and storage references around a
 * pause.
 */
package amw.mjw;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * Every screen, animation and dialog is one value of state, and do_title branches on it each
 * frame, so most fields below persist between frames.
 */
public class Wall {
    /**
     * Sized from the login reply, one entry per reply line, and indexed by page. Paging skips
     * entries equal to 0, and index 0 is never a page.
     */
    private int[] get_list;  //取得リスト
  // 0：未取得, 1：取得
    private Bitmap[] img = new Bitmap[5]; // 表示中の画像
    /**
     * Uses the same slot layout as img. During a page or wallpaper scroll it holds the incoming
     * images, and they move into img or w once the scroll ends.
     */
    private Bitmap[] pre = new Bitmap[5]; // 切替先の画像
    /**
     * The full-size wallpaper shown in states 6 to 13. It is decoded from the picture name plus
     * "_t.jpg".
     */
    private Bitmap w = null;
    /**
     * The badge drawn over a thumbnail whose g.new_fl flag is set. It is loaded once after a
     * successful login.
     */
    private Bitmap ne = null;
  /**
   * Frame counter for the timed transitions, reset to 0 whenever a transition starts.
   */
  private int count = 0;  // カウント
  /**
   * Index of the place shown, kept between 1 and get_list.length - 1 by the paging loops.
   */
  private int page = 0;
  /**
   * The page before a switch. While the old thumbnails are still in img, their new badges are
   * looked up by this index.
   */
  private int pre_page = 0;
  /**
   * Which picture of the current page is selected, an index into g.list_string[page].
   */
  private int w_no = 0;
  public int mode = 0;
  private boolean hyouji = true;  //　ボタン表示Flg
  /**
   * Horizontal drag total compared against ±10 to detect a swipe.
   */
  private int move = 0;  // 移動量
  /**
   * True while a touch is held, and also set after login so the next untouched frame clears move.
   */
  private boolean m_f = false; // 押し状態
  /**
   * Counts consecutive frames with no horizontal movement. After 10 of them, move is cleared.
   */
  private int m_c = 0;  // 静止カウント
  /**
   * Login credentials. They are either read from storage in the constructor or typed in state
   * 1001, and they are written back after a successful login.
   */
  private String id = null;
  private String pass = null;
  /**
   * Which field the pending text dialog fills: 0 for the ID, 1 for the password.
   */
  private int in_type = 0;
    /**
     * Indexed by page, like get_list. Index 0 is blank, and the final entry is only offered in the
     * list when get_list[48] is nonzero.
     */
    private String[] place = { // 都道府県
    "",
    "北海道", "青森県", "岩手県", "宮城県", "秋田県", "山形県",
    "福島県", "茨城県", "栃木県", "群馬県", "埼玉県", "千葉県",
    "東京都", "神奈川県", "新潟県", "富山県", "石川県", "福井県",
    "山梨県", "長野県", "岐阜県", "静岡県", "愛知県", "三重県",
    "滋賀県", "京都府", "大阪府", "兵庫県", "奈良県", "和歌山県",
    "鳥取県", "島根県", "岡山県", "広島県", "山口県", "徳島県",
    "香川県", "愛媛県", "高知県", "福岡県", "佐賀県", "長崎県",
    "熊本県", "大分県", "宮崎県", "鹿児島県", "沖縄県", "電撃島"
  };
    /**
     * Background image resource ids indexed by page, so it must stay in step with place.
     */
    private int[] place_imglist = { // 都道府県　背景用
    0,                  // 未使用
    R.drawable.name_01, // 北海道
    R.drawable.name_02, // 青森県
    R.drawable.name_03, // 岩手県
    R.drawable.name_04, // 宮城県
    R.drawable.name_05, // 秋田県
    R.drawable.name_06, // 山形県
    R.drawable.name_07, // 福島県
    R.drawable.name_08, // 茨城県
    R.drawable.name_09, // 栃木県
    R.drawable.name_10, // 群馬県
    R.drawable.name_11, // 埼玉県
    R.drawable.name_12, // 千葉県
    R.drawable.name_13, // 東京都
    R.drawable.name_14, // 神奈川県
    R.drawable.name_15, // 新潟県
    R.drawable.name_16, // 富山県
    R.drawable.name_17, // 石川県
    R.drawable.name_18, // 福井県
    R.drawable.name_19, // 山梨県
    R.drawable.name_20, // 長野県
    R.drawable.name_21, // 岐阜県
    R.drawable.name_22, // 静岡県
    R.drawable.name_23, // 愛知県
    R.drawable.name_24, // 三重県
    R.drawable.name_25, // 滋賀県
    R.drawable.name_26, // 京都府
    R.drawable.name_27, // 大阪府
    R.drawable.name_28, // 兵庫県
    R.drawable.name_29, // 奈良県
    R.drawable.name_30, // 和歌山県
    R.drawable.name_31, // 鳥取県
    R.drawable.name_32, // 島根県
    R.drawable.name_33, // 岡山県
    R.drawable.name_34, // 広島県
    R.drawable.name_35, // 山口県
    R.drawable.name_36, // 徳島県
    R.drawable.name_37, // 香川県
    R.drawable.name_38, // 愛媛県
    R.drawable.name_39, // 高知県
    R.drawable.name_40, // 福岡県
    R.drawable.name_41, // 佐賀県
    R.drawable.name_42, // 長崎県
    R.drawable.name_43, // 熊本県
    R.drawable.name_44, // 大分県
    R.drawable.name_45, // 宮崎県
    R.drawable.name_46, // 鹿児島県
    R.drawable.name_47, // 沖縄県
    R.drawable.name_99  // 電撃島
  };
    /**
     * True when both stored credentials were found. In that case login runs without a button
     * press.
     */
    private boolean auto = true;
  
  // コンストラクタ（クラス名と同じ）
  public Wall(Context c, Loop g, Common cm) throws Exception {
	// The constructor takes the context, loop and storage helper that set_suspend later drops and
	// set_resume restores.
	context = c;
    this.g = g;
    common = cm;
    // State 1000 runs a fade-in before the login form, and 1001 is the form itself.
    state = 1000;
    
    count = 0;
    
    // IDのキー読み込み
    byte[] b = common.readData(Game.file_name[1], 0, -1);
    // A first byte of 0 is treated as "nothing stored", and any missing credential turns automatic
    // login off.
    if(b[0] != 0)
      id = new String(b);
    else
      auto = false;
    // PASSのキー読み込み
    b = common.readData(Game.file_name[2], 0, -1);
    if(b[0] != 0)
      pass = new String(b);
    else
      auto = false;
    
    // With both credentials stored, the fade-in state is skipped and login proceeds straight from
    // state 1001.
    if(auto)
      state = 1001;
  }
  
  /**
   * タイトル画面の処理など
   * @return boolean ゲームの継続
   */
  public boolean do_title() throws Exception {
    // While the touch coordinate is set, drags add to move. The frame the touch ends clears move,
    // so a swipe counts only while the finger is down.
    if(g.game.strig_up.x != -1) {
      move += g.key_move.x;
      m_f = true;
    }
    else {
      if(m_f) {
        // 移動量リセット
        move = 0;
        m_f = false;
      }
      else {
        // With no touch, movement still accumulates, but 10 still frames in a row clear it.
        if(g.key_move.x == 0) {
          m_c++;
          if(m_c >= 10) {
            // 移動量リセット
            move = 0;
          }
        }
        else {
          move += g.key_move.x;
          m_c = 0;
        }
      }
    }
    
    // Every state redraws the whole frame on a cleared screen and must end with g.unlock() to
    // present it.
    g.clear(0, 0, 0);
    
    switch(state) {
      // The page view, which shows a place's background and up to four thumbnails with paging,
      // list, shop and thumbnail buttons.
      case 1:
        
            // 一覧から戻った時の処理
            if (g.act.place_no != 0) {
              // g.act.place_no carries the list dialog's choice back as a page index. The choice
              // is loaded only if that place is unlocked, and it is always reset to 0 so it is
              // handled once.
              if (get_list[ g.act.place_no ] != 0) {
                  page = g.act.place_no;
                  Resources r = context.getResources();
                  // Each of the four thumbnail slots is loaded from the picture name plus "_s.png"
                  // when the page has that many pictures, and set to null otherwise so the grid
                  // leaves the cell empty.
                  if (g.list_string[page].length > 0) {
                      byte[] b = common.readData(g.list_string[page][0]+"_s.png", 0, -1);
                      img[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      img[0] = null;
                  }
                  if (g.list_string[page].length > 1) {
                      byte[] b = common.readData(g.list_string[page][1]+"_s.png", 0, -1);
                      img[1] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      img[1] = null;
                  }
                  if (g.list_string[page].length > 2) {
                      byte[] b = common.readData(g.list_string[page][2]+"_s.png", 0, -1);
                      img[2] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      img[2] = null;
                  }
                  if (g.list_string[page].length > 3) {
                      byte[] b = common.readData(g.list_string[page][3]+"_s.png", 0, -1);
                      img[3] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      img[3] = null;
                  }
                  // The background comes from the app's own resources rather than downloaded data.
                  img[4] = BitmapFactory.decodeResource(r, place_imglist[page]);
              } else {
                  g.act.window("まだ収穫されていません",4);
              }
              g.act.place_no = 0;
          }
          
          // Records that a swipe already started a transition, so the button checks below are
          // skipped for this frame.
          boolean flip = false;
          
          if (m_f == true) {
              // A leftward drag (move below -10) goes to the next page, and a rightward drag
              // (above 10) goes to the previous one, matching the scroll direction drawn in states
              // 3 and 2.
              if (move < -10) {
                  // 次
                  pre_page = page;
                  // This loop steps forward and wraps from the last index back to 1, skipping
                  // locked pages. For example, with pages 1 to 48 where only 5 and 12 are
                  // unlocked, page 12 steps to 13, 14 and so on up to 48, wraps to 1, and stops at
                  // 5.
                  do {
                      page++;
                      if (page > get_list.length - 1) {
                          page = 1;
                      }
                  } while (get_list[page] == 0);
                  // State 3 animates the scroll to the next page.
                  state = 3;
                  count = 0;
                  /* 画像の準備 */
                  Resources r = context.getResources();
                  // The incoming page's images go into pre, not img, because the scroll draws both
                  // pages until it finishes.
                  if (g.list_string[page].length > 0) {
                      byte[] b = common.readData(g.list_string[page][0]+"_s.png", 0, -1);
                      pre[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[0] = null;
                  }
                  if (g.list_string[page].length > 1) {
                      byte[] b = common.readData(g.list_string[page][1]+"_s.png", 0, -1);
                      pre[1] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[1] = null;
                  }
                  if (g.list_string[page].length > 2) {
                      byte[] b = common.readData(g.list_string[page][2]+"_s.png", 0, -1);
                      pre[2] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[2] = null;
                  }
                  if (g.list_string[page].length > 3) {
                      byte[] b = common.readData(g.list_string[page][3]+"_s.png", 0, -1);
                      pre[3] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[3] = null;
                  }
                  pre[4] = BitmapFactory.decodeResource(r, place_imglist[page]);
                  flip = true;
              } else if (move > 10) {
                  // 前
                  pre_page = page;
                  // This loop steps backward and wraps from 1 to the last index, skipping locked
                  // pages.
                  do {
                      page--;
                      if (page < 1) {
                          page = get_list.length - 1;
                      }
                  } while (get_list[page] == 0);
                  // State 2 animates the scroll to the previous page.
                  state = 2;
                  count = 0;
                  /* 画像の準備 */
                  Resources r = context.getResources();
                  if (g.list_string[page].length > 0) {
                      byte[] b = common.readData(g.list_string[page][0]+"_s.png", 0, -1);
                      pre[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[0] = null;
                  }
                  if (g.list_string[page].length > 1) {
                      byte[] b = common.readData(g.list_string[page][1]+"_s.png", 0, -1);
                      pre[1] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[1] = null;
                  }
                  if (g.list_string[page].length > 2) {
                      byte[] b = common.readData(g.list_string[page][2]+"_s.png", 0, -1);
                      pre[2] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[2] = null;
                  }
                  if (g.list_string[page].length > 3) {
                      byte[] b = common.readData(g.list_string[page][3]+"_s.png", 0, -1);
                      pre[3] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[3] = null;
                  }
                  pre[4] = BitmapFactory.decodeResource(r, place_imglist[page]);
                  flip = true;
              }
          }
          
          // キー入力
          int[][] event = new int[8][];
          // Touch rectangles for the previous, next, shop and list buttons and for the four
          // thumbnail cells. Cell i holds the thumbnail drawn at x = i % 2 * 220 + 28, y = i / 2 *
          // 204 + 316; for i = 3 that is (248, 520), inside event[6].
          event[0] = new int[] { 18, 730, 108, 820 };
          event[1] = new int[] { 382, 730, 472, 820 };
          event[2] = new int[] { 202, 0, 480, 68 };
          event[3] = new int[] { 22, 316, 226, 316+184 };
          event[4] = new int[] { 242, 316, 446, 316+184 };
          event[5] = new int[] { 22, 520, 226, 520+184 };
          event[6] = new int[] { 242, 520, 446, 520+184 };
          event[7] = new int[] { 148, 724, 332, 724+64 };
          // The checks form an else-if chain, so at most one button acts per frame.
          if (flip == false) {
              // The previous-page button takes the same path as a rightward swipe.
              if (g.push_key(event[0], Loop.KEY_UP)) // 前
              {
                  pre_page = page;
                  do {
                      page--;
                      if (page < 1) {
                          page = get_list.length - 1;
                      }
                  } while (get_list[page] == 0);
                  state = 2;
                  count = 0;
                  /* 画像の準備 */
                  Resources r = context.getResources();
                  if (g.list_string[page].length > 0) {
                      byte[] b = common.readData(g.list_string[page][0]+"_s.png", 0, -1);
                      pre[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[0] = null;
                  }
                  if (g.list_string[page].length > 1) {
                      byte[] b = common.readData(g.list_string[page][1]+"_s.png", 0, -1);
                      pre[1] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[1] = null;
                  }
                  if (g.list_string[page].length > 2) {
                      byte[] b = common.readData(g.list_string[page][2]+"_s.png", 0, -1);
                      pre[2] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[2] = null;
                  }
                  if (g.list_string[page].length > 3) {
                      byte[] b = common.readData(g.list_string[page][3]+"_s.png", 0, -1);
                      pre[3] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[3] = null;
                  }
                  pre[4] = BitmapFactory.decodeResource(r, place_imglist[page]);
              }
              // 次
              else if (g.push_key(event[1], Loop.KEY_UP)) {
                  // The next-page button takes the same path as a leftward swipe.
                  pre_page = page;
                  do {
                      page++;
                      if (page > get_list.length - 1) {
                          page = 1;
                      }
                  } while (get_list[page] == 0);
                  state = 3;
                  count = 0;
                  /* 画像の準備 */
                  Resources r = context.getResources();
                  if (g.list_string[page].length > 0) {
                      byte[] b = common.readData(g.list_string[page][0]+"_s.png", 0,
                              -1);
                      pre[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[0] = null;
                  }
                  if (g.list_string[page].length > 1) {
                      byte[] b = common.readData(g.list_string[page][1]+"_s.png", 0,
                              -1);
                      pre[1] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[1] = null;
                  }
                  if (g.list_string[page].length > 2) {
                      byte[] b = common.readData(g.list_string[page][2]+"_s.png", 0,
                              -1);
                      pre[2] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[2] = null;
                  }
                  if (g.list_string[page].length > 3) {
                      byte[] b = common.readData(g.list_string[page][3]+"_s.png", 0,
                              -1);
                      pre[3] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      pre[3] = null;
                  }
                  pre[4] = BitmapFactory.decodeResource(r, place_imglist[page]);
              }
              // お店
              else if (g.push_key(event[2], Loop.KEY_UP)) {
                  // State 4 shows the pressed shop button for a few frames and then asks for
                  // confirmation.
                  state = 4;
                  count = 0;
              }
              // 一覧
              else if (g.push_key(event[7], Loop.KEY_UP)) {
                  // Builds the names for the list dialog, which has 47 entries, or 48 when page 48
                  // is unlocked. Locked places get a suffix marking them as not yet harvested.
                  String[] s;
                  if (get_list [48] == 0) {
                      s = new String[place.length - 2];
                  } else {
                      s = new String[place.length - 1];
                  }
                  for (int i = 1; i < s.length + 1; i++) {
                      s[i - 1] = place[i];
                      if (get_list[i] == 0) {
                    	  s[i - 1] += "(未収穫)";
                      }              
                  }

                  // The choice is not returned here. It arrives later through g.act.place_no and
                  // is handled at the top of this state.
                  g.act.select_window(s, 0);
              }
              else if (get_list[page] == 1) {
                  // Thumbnail taps only count on an unlocked page and only for cells that hold a
                  // picture. The tapped index becomes w_no and starts the zoom state 5.
                  for (int i = 0; i < 4; i++) {
                      if (i < g.list_string[page].length) {
                          if (g.push_key(event[i + 3], Loop.KEY_UP)) {
                              w_no = i;
                              state = 5;
                              count = 0;
                          }
                      }
                  }
              }
          }
        
        // 不透明表示
        g.drawImage(g.waku[0], 0, 0);
        // The list button graphic changes once g.act.places is set.
        g.drawImage(g.waku[1], 0, 720);
          /* お店ボタン */
          g.drawImage(g.button[4], 202, 8);
          /* 一覧ボタン */
          if (g.act.places != null) {
              g.drawImage(g.waku[3], 148, 734);
          } else {
              g.drawImage(g.waku[2], 148, 734);
          }
        g.drawImage(g.button[0], 28, 740); // 前
        g.drawImage(g.button[2], 392, 740); // 次
        // Thumbnails are drawn at half opacity over the background.
        g.drawImage(img[4], 0, 182);
        // アルファブレンド表示
        for (int i = 0; i < 4; i++) {
              // A button press earlier in this frame may already have set state 2 or 3 while img
              // still holds the old page's thumbnails. That is why the badge is taken from
              // pre_page in that case.
              if (img[i] != null) {
              g.setAlpha(128);
              g.drawImage(img[i], i % 2 * 220 + 28, i / 2 * 204 + 316);
              g.setAlpha(255);
              if (state == 2 || state == 3) {
                  if (get_list[pre_page] == 1 && g.new_fl[pre_page][i]) {
                      g.drawImage(ne, i % 2 * 220 + 28, i / 2 * 204 + 316);
                  }
              } else {
                  if (get_list[page] == 1 && g.new_fl[page][i]) {
                      g.drawImage(ne, i % 2 * 220 + 28, i / 2 * 204 + 316);
                  }
              }
          }
        }
        g.unlock();
        break;
      // Timed transitions for this screen: 2 and 3 scroll pages, 4 waits before the shop dialog,
      // and 5 highlights the chosen thumbnail before the wallpaper fades in.
      case 2: // 前
      case 3: // 次
      case 4: // お店
      case 5: // アップ
        // 不透明表示
        g.drawImage(g.waku[0], 0, 0);
        g.drawImage(g.waku[1], 0, 720);
          /* お店ボタン */
          if (state == 4) {
              g.drawImage(g.button[5], 202, 8);
          } else {
              g.drawImage(g.button[4], 202, 8);
          }
          /* 一覧ボタン */
          g.drawImage(g.waku[2], 148, 734);
        // Alpha value for the fade states 12 and 13, which share this switch's scope.
        int t;
          // 矢印ボタン
          if(state < 4) { // 前、次
              // f mirrors the scroll. It is 1 when the old page slides left for "next" and -1 when
              // it slides right for "previous".
              int f = 1;
              if(state == 2)
                f = -1;
          // Draws the pressed variant of the arrow in the scroll direction. State 2 gives
          // button[1] and button[2], and state 3 gives button[0] and button[3].
          g.drawImage(g.button[(state - 1) % 2 + 0], 28, 740);
          g.drawImage(g.button[state % 2 + 2], 392, 740);
            // 背景画像スクロール
            g.drawImage(img[4], -(count * 60) * f, 182);
            // The page moves 60 pixels per frame. At count 3 going next, the old background is at
            // -180 and the new one at 640 - 160 - 180 = 300.
            g.drawImage(pre[4], (640 - 160 - count * 60) * f, 182);
          // アルファブレンド表示
            for (int i = 0; i < 4; i++) {
              // The old thumbnails keep pre_page's badges and the incoming ones use page's, since
              // page has already changed.
              if (img[i] != null) {
                g.setAlpha(128);
                g.drawImage(img[i], i % 2 * 220 + 28 - count * 60 * f, i / 2
                    * 204 + 316);
                g.setAlpha(255);
                if (get_list[pre_page] == 1 && g.new_fl[pre_page][i]) {
                    g.drawImage(ne, i % 2 * 220 + 28 - count * 60 * f, i / 2
                        * 204 + 316);
                }
              }
              if (pre[i] != null) {
                g.setAlpha(128);
                g.drawImage(pre[i], i % 2 * 220 + 28
                    + (640 - 160 - count * 60) * f, i / 2 * 204 + 316);
                g.setAlpha(255);
                if (get_list[page] == 1 && g.new_fl[page][i]) {
                    g.drawImage(ne, i % 2 * 220 + 28 + (640 - 160 - count * 60)
                        * f, i / 2 * 204 + 316);
                  }
              }
            }
          } else { // お店　アップ
          // The shop and zoom states keep the grid still.
          g.drawImage(g.button[0], 28, 740);
          g.drawImage(g.button[2], 392, 740);
            // 背景画像
            g.drawImage(img[4], 0, 182);
          // アルファブレンド表示
            for (int i = 0; i < 4; i++) {
              // In state 5 the chosen cell (w_no % 4) is drawn fully opaque and the others at half
              // opacity.
              if (state == 5 && w_no % 4 == i) {
                  g.setAlpha(255);
              } else {
                  g.setAlpha(128);
              }
              if (img[i] != null) {
                g.drawImage(img[i], i % 2 * 220 + 28, i / 2 * 204 + 316);
                g.setAlpha(255);
                if (get_list[page] == 1 && g.new_fl[page][i]) {
                    g.drawImage(ne, i % 2 * 220 + 28, i / 2 * 204 + 316);
                }
              }
            }
          }
        g.unlock();
        // Shop and zoom wait until count passes 10, which happens on the twelfth frame, before
        // moving on.
        if (count > 10) {
          // State 100 waits for the answer to the confirmation dialog.
          if(state == 4) { // お店
              state = 100;
              g.act.window("モバイルコレクションにアクセスしますよろしいですか？", 2);
          } else if(state == 5) { // アップ
            // 壁紙読み込み
              byte[] b = common.readData(g.list_string[page][w_no]+"_t.jpg",
                  0, -1);
            // The full wallpaper is decoded before the fade-in state 12 so it can be drawn right
            // away.
            w = BitmapFactory.decodeByteArray(b, 0, b.length);
            state = 12;
            count = 0;
          }
          break;
        } else if(state < 4 && count > 6) {
          // Page scrolls finish when count passes 6, after 7 frames. Ownership of the new images
          // passes from pre to img, and pre is emptied for the next switch.
          for (int i = 0; i < 5; i++) {
            img[i] = pre[i];
            pre[i] = null;
          }
          state = 1;
          break;
        }
        count++;
        break;
      case 6: // 壁紙
          // 画面全体（タップで表示切替）
          int[] screen = new int[] { 0, 0, 480, 854 };
          // The full-screen wallpaper view. Its touch rectangles are the previous and next arrows,
          // the list button at the top and the set-as-wallpaper button at the bottom, and screen
          // covers the whole 480 by 854 area.
          event = new int[4][];
          event[0] = new int[] { 18, 730, 108, 820 };
          event[1] = new int[] { 382, 730, 472, 820 };
          event[2] = new int[] { 278, 0, 474, 70 };
          event[3] = new int[] { 142, 720, 142+196, 720+78 };
          flip = false;
           // 移動チェック
          if (m_f == true) {
              // Swipes step through pictures one at a time and cross into neighbouring unlocked
              // pages at either end.
              if (move < -10) {
                  // 次
                  w_no++;
                  // Past the page's last picture, this moves to the next page whose entry is
                  // exactly 1 and starts at its first picture.
                  if (w_no > g.list_string[page].length - 1) {
                      do {
                          page++;
                          if (page > get_list.length - 1) {
                              page = 1;
                          }
                      } while (get_list[page] != 1);
                      w_no = 0;
                  }
                  /* 壁紙読み込み */
                  byte[] b = common.readData(g.list_string[page][w_no] + "_t.jpg",
                          0, -1);
                  pre[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  state = 8;
                  count = 0;
                  flip = true;
              } else if (move > 10) {
                  // 前
                  w_no--;
                  // Before the page's first picture, this moves to the previous unlocked page and
                  // starts at its last picture.
                  if (w_no < 0) {
                      do {
                          page--;
                          if (page < 1) {
                              page = get_list.length - 1;
                          }
                      } while (get_list[page] != 1);
                      w_no = g.list_string[page].length - 1;
                  }
                  /* 壁紙読み込み */
                  byte[] b = common.readData(g.list_string[page][w_no] + "_t.jpg",
                          0, -1);
                  pre[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  state = 7;
                  count = 0;
                  flip = true;
              }
          }
          // Buttons respond only while the overlay is shown (hyouji). The whole-screen toggle is
          // checked last so a button tap is not also taken as a toggle.
          if (flip == false) {
              // ボタンチェック
              // 前
              if (hyouji && g.push_key(event[0], Loop.KEY_UP)) {
                  w_no--;
                  if (w_no < 0) {
                      do {
                          page--;
                          if (page < 1) {
                              page = get_list.length - 1;
                          }
                      } while (get_list[page] != 1);
                      w_no = g.list_string[page].length - 1;
                  }
                  /* 壁紙読み込み */
                  byte[] b = common.readData(g.list_string[page][w_no] + "_t.jpg",
                          0, -1);
                  pre[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  state = 7;
                  count = 0;
              }
              // 次
              else if (hyouji && g.push_key(event[1], Loop.KEY_UP)) {
                  w_no++;
                  if (w_no > g.list_string[page].length - 1) {
                      do {
                          page++;
                          if (page > get_list.length - 1) {
                              page = 1;
                          }
                      } while (get_list[page] != 1);
                      w_no = 0;
                  }
                  /* 壁紙読み込み */
                  byte[] b = common.readData(g.list_string[page][w_no] + "_t.jpg",
                          0, -1);
                  pre[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  state = 8;
                  count = 0;
              }
              // 一覧
              else if (hyouji && g.push_key(event[2], Loop.KEY_UP)) {
                  // State 9 leaves the wallpaper for the page view, so the current page's
                  // thumbnails and background are reloaded into img here for state 13 to draw.
                  count = 0;
                  state = 9;
                  /* 画像の準備 */
                  Resources r = context.getResources();
                  if (g.list_string[page].length > 0) {
                      byte[] b = common.readData(
                              g.list_string[page][0] + "_s.png", 0, -1);
                      img[0] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      img[0] = null;
                  }
                  if (g.list_string[page].length > 1) {
                      byte[] b = common.readData(
                              g.list_string[page][1] + "_s.png", 0, -1);
                      img[1] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      img[1] = null;
                  }
                  if (g.list_string[page].length > 2) {
                      byte[] b = common.readData(
                              g.list_string[page][2] + "_s.png", 0, -1);
                      img[2] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      img[2] = null;
                  }
                  if (g.list_string[page].length > 3) {
                      byte[] b = common.readData(
                              g.list_string[page][3] + "_s.png", 0, -1);
                      img[3] = BitmapFactory.decodeByteArray(b, 0, b.length);
                  } else {
                      img[3] = null;
                  }
                  img[4] = BitmapFactory.decodeResource(r, place_imglist[page]);
              }
              // 設定
              else if (hyouji && g.push_key(event[3], Loop.KEY_UP)) {
                  count = 0;
                  state = 10;
              }
              else if (g.push_key(screen, Loop.KEY_UP)) // タップで表示切替
              {
                  // Any tap outside the buttons shows or hides the overlay, and with it hidden the
                  // buttons stop responding.
                  if (hyouji) {
                      hyouji = false;
                  } else {
                      hyouji = true;
                  }
              }
          }

          // 描画
          g.drawImage(w, -53, -80);
          // The wallpaper is drawn offset by (-53, -80) in every state that shows it, and the
          // overlay bar and buttons go on top.
          if (hyouji) {
              g.drawImage(g.waku[1], 0, 720);
              g.drawImage(g.button[6], 278, 6);
              g.drawImage(g.button[8], 142, 730);
              g.drawImage(g.button[0], 28, 740);
              g.drawImage(g.button[2], 392, 740);
          }
          g.unlock();
          break;
      case 7: // 前
      case 8: // 次
      case 9: // 一覧
      case 10: // 設定
        // States 7 and 8 slide the wallpaper by 91 pixels per frame, and states 9 and 10 only show
        // a pressed button.
        if (state < 9) {
          int f = 1;
          if (state == 7)
              f = -1;
          // At count 7 going next, the old picture sits at -53 - 637 = -690 and the new one at
          // (640 - 637) - 53 = -50. The next frame shows it settled at -53.
          g.drawImage(w, -53 - count * 91 * f, -80);
          g.drawImage(pre[0], (640 - count * 91) * f - 53, -80);
        } else
          g.drawImage(w, -53, -80);
        if(hyouji) {
          g.drawImage(g.waku[1], 0, 720);
          if (state == 9) {
              g.drawImage(g.button[7], 278, 6);
          } else {
           g.drawImage(g.button[6], 278, 6);
          }
          if (state == 10) {
              g.drawImage(g.button[9], 142, 730);
          } else {
              g.drawImage(g.button[8], 142, 730);
          }
          if (state < 9) {
              // State 7 draws button[1] and button[2], and state 8 draws button[0] and button[3],
              // so only the arrow in the scroll direction looks pressed.
              g.drawImage(g.button[state % 2 + 0], 28, 740);
              g.drawImage(g.button[(state - 1) % 2 + 2], 392, 740);
          } else {
              g.drawImage(g.button[0], 28, 740);
              g.drawImage(g.button[2], 392, 740);
          }
        }
        g.unlock();
        // The button states wait 12 frames. Setting the wallpaper opens a confirmation dialog, and
        // returning to the list starts the cross-fade state 13.
        if (count > 10) {
          if(state == 10) {
          state = 11;
          g.act.window("壁紙に設定しますか？", 2);
          }
          else if(state == 9) {
            count = 0;
            state = 13;
          }
          break;
        }
        else if(state < 9 && count > 6) {
          // The scroll ends with the incoming picture becoming w, so navigation continues from it.
          state = 6;
          w = pre[0];
          pre[0] = null;
          break;
        }
        count++;
        break;
      case 11: // 張り付け
        // Waits until the dialog reports it is closed. State 6 resumes whether the answer was yes
        // or no.
        if(g.act.r_win == false) { // 入力完了
          if(g.act.yes) {
            // 張り付け呼び出し
              g.drawImage(w, -53, -80);
              g.drawImage(g.waku[1], 0, 720);
              g.drawImage(g.button[6], 278, 6);
              g.drawImage(g.button[9], 142, 730);
              g.drawImage(g.button[0], 28, 740);
              g.drawImage(g.button[2], 392, 740);
              // A busy indicator is drawn centred, (offscreen width - indicator width) / 2, and
              // shown with unlock before the slower wallpaper work so the user sees it during the
              // wait.
              g.drawImage(g.button[10], (g.offscrean.getWidth() - g.button[10].getWidth()) / 2, (g.offscrean.getHeight() - g.button[10].getHeight()) / 2);
            g.unlock();
              Bitmap ww;
              // When g.act.num is 1 the picture is used as it is. Any other value composes it
              // centred onto the matching "_f.jpg" frame image.
              if (g.act.num == 1) {
                  ww = w;
              } else {
                  byte[] b = common.readData(g.list_string[page][w_no] + "_f.jpg",
                          0, -1);
                  Bitmap frame = BitmapFactory.decodeByteArray(b, 0, b.length);
                  // The composite takes the frame's size. The picture is placed at half the size
                  // difference, so a 960-wide frame with a 640-wide picture puts it at x = 160.
                  ww = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(),
                          Bitmap.Config.ARGB_8888);
                  Canvas c = new Canvas(ww);
                  c.drawBitmap(frame, 0, 0, null);
                  c.drawBitmap(w, (ww.getWidth() - w.getWidth()) / 2,
                          (ww.getHeight() - w.getHeight()) / 2, null);
              }
              g.act.setWallpaper(ww);
          }
          state = 6;
        }
        break;
      case 12: // アップ終了
        // Fades the wallpaper in over the page view. count is raised before drawing, so the first
        // frame uses alpha 20.
        count++;
        // 不透明表示
        g.drawImage(g.waku[0], 0, 0);
        g.drawImage(g.waku[1], 0, 720);
        g.drawImage(g.button[4], 202, 8);
        g.drawImage(g.waku[2], 148, 734);
        g.drawImage(g.button[0], 28, 740); // 前
        g.drawImage(g.button[2], 392, 740); // 次
        g.drawImage(img[4], 0, 182);
        // アルファブレンド表示
        for (int i = 0; i < 4; i++) {
            // The chosen thumbnail stays fully opaque under the fade, matching the last frame of
            // state 5.
            if (w_no % 4 == i) {
                g.setAlpha(255);
            } else {
                g.setAlpha(128);
            }
            if (img[i] != null) {
                g.drawImage(img[i], i % 2 * 220 + 28, i / 2 * 204 + 316);
                g.setAlpha(255);
                if (get_list[page] == 1 && g.new_fl[page][i]) {
                    g.drawImage(ne, i % 2 * 220 + 28, i / 2 * 204 + 316);
                }
            }
          }
          // Alpha grows by 20 per frame and is capped at 255. At count 13 it would be 260, so it
          // becomes 255.
          t = count * 20;
          if (t > 255) t = 255;
          g.setAlpha(t);
          g.drawImage(w, -53, -80);
          g.drawImage(g.waku[1], 0, 720);
          g.drawImage(g.button[6], 278, 6);
          g.drawImage(g.button[8], 142, 730);
          g.drawImage(g.button[0], 28, 740); // 前
          g.drawImage(g.button[2], 392, 740); // 次
          g.setAlpha(255);
        g.unlock();
          // At count 14 the view switches to state 6 and the grid images are released, since state
          // 6 draws only w.
          if (count > 13) {
              state = 6;
              img[0] = null;
              img[1] = null;
              img[2] = null;
              img[3] = null;
              img[4] = null;
          }
          break;
      case 13: // 一覧へ戻る
        // The reverse cross-fade fades the page view in over the wallpaper, using the thumbnails
        // loaded when state 9 began.
        count++;
        // 背景
        g.drawImage(w, -53, -80);
        g.drawImage(g.waku[1], 0, 720);
        g.drawImage(g.button[7], 278, 6);
        g.drawImage(g.button[8], 142, 730);
        g.drawImage(g.button[0], 28, 740); // 前
        g.drawImage(g.button[2], 392, 740); // 次
          t = count * 20;
          if (t > 255) t = 255;
          g.setAlpha(t);
        // 前面
        // 不透明表示
        g.drawImage(g.waku[0], 0, 0);
        // Everything drawn from here to the unlock uses the fade alpha t set above. The loop below
        // then sets alpha per thumbnail.
        g.drawImage(g.waku[1], 0, 720);
          g.drawImage(g.button[4], 202, 8);
        g.drawImage(g.waku[2], 148, 734);
        g.drawImage(g.button[0], 28, 740); // 前
        g.drawImage(g.button[2], 392, 740); // 次
        g.drawImage(img[4], 0, 182);
        // アルファブレンド表示
        for (int i = 0; i < 4; i++) {
              if (img[i] != null) {
              g.setAlpha(128);
              g.drawImage(img[i], i % 2 * 220 + 28, i / 2 * 204 + 316);
              g.setAlpha(255);
              if (get_list[page] == 1 && g.new_fl[page][i]) {
                  g.drawImage(ne, i % 2 * 220 + 28, i / 2 * 204 + 316);
              }
          }
        }
        g.unlock();
          // After the fade the wallpaper is released and the page view resumes with the same page.
          if (count > 13) {
              w = null;
              state = 1;
          }
          break;
      case 100: // お店
        // Returns to the page view once the dialog closes. Only a yes answer opens the collection
        // page in a browser through an ACTION_VIEW intent.
        if(g.act.r_win == false) { // 入力完了
          state = 1;
              if (g.act.yes) {
                  Uri uri = Uri
                          .parse("http://gallery.example/collection/");
                  Intent i = new Intent(Intent.ACTION_VIEW, uri);
                  g.act.startActivity(i);
          }
        }
        break;
      case 1000: // フェードイン準備
        // Starts the fade only once, when none is running. Each later frame advances it until
        // g.fade() returns false.
        if (g.fadeMode == Loop.NO_FADE) g.initFadeIn();
        g.drawImage(g.waku[13], 0, 0);
        g.setAlpha(64);
        g.drawImage(g.button[11], 148, 460);
        g.setAlpha(255);
        // The login form is drawn during the fade with a dimmed button, so it matches what state
        // 1001 shows before any input.
        if (!g.fade()) {
            state++;
        }
        g.unlock();
        break;
      case 1001: // ID/PASS入力
        // The form is drawn only for manual login. With auto set, this state goes straight to the
        // request below.
        if(auto == false) {
          // 文字列の取得
          if(g.act.text != null) {
            // Text typed in the input dialog arrives through g.act.text and goes to the field that
            // opened it. The text is cleared after being stored so it is taken only once.
            if(in_type == 0) {
              if(g.act.text != null) {
                id = g.act.text.trim();
              }
            } else {
              if(g.act.text != null) {
                pass = g.act.text.trim();
              }
            }
            g.act.text = null;
          }
          g.drawImage(g.waku[13], 0, 0);
          // The login button stays dimmed until both fields have a value.
          if (id == null || pass == null) {
              g.setAlpha(64);
          }
          g.drawImage(g.button[11], 148, 460);
          g.setAlpha(255);
          // The ID is clipped to its field box, and the password is shown as one asterisk per
          // character, 12 pixels apart.
          g.setClip(21, 261, 441, 303);
          if(id != null) {
            g.drawString(id, 27, 264);
          }
            g.clearClip();
          if(pass != null) {
              for (int i = 0; i < pass.length(); i++) {
                  g.drawString("*", i * 12 + 27, 365);
          }
          }
          g.unlock();
        }
        // ID
        event = new int[3][];
        // Touch rectangles for the ID field, the password field and the login button. These checks
        // use KEY_DOWN, unlike the KEY_UP checks on the other screens.
        event[0] = new int[] { 21, 251, 441, 251+62 };
        event[1] = new int[] { 21, 352, 441, 352+62 };
        event[2] = new int[] { 148, 460, 148+184, 460+44 };
        // Before the input dialog opens, it is prefilled with the current value. The break skips
        // the login check while the dialog is pending.
        if(g.push_key(event[0], Loop.KEY_DOWN)) {
          if(id != null) {
            g.act.text = id;
          }
          g.act.window("ID", 3);  // 文字入力
          in_type = 0;
          break;
        }
        // PASS
        else if(g.push_key(event[1], Loop.KEY_DOWN)) {
          if(pass != null) {
            g.act.text = pass;
          }
          g.act.window("パスワード", 3);  // 文字入力
          in_type = 1;
          break;
        }

        // ログイン
        if (auto || (id != null && pass != null && g.push_key(event[2], Loop.KEY_DOWN))) {
            // ビュー更新
            if (auto == false) {
                // Shows the pressed login button and pauses half a second so it is visible before
                // the request blocks the frame.
                g.drawImage(g.button[12], 148, 460);
                g.unlock();
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
            // Once set, the request runs again on later frames without a button press until a
            // failure clears auto.
            auto = true;
            // 通信中
            g.act.prog();
            // リスト取得
            byte[] b = common.getData("http://gallery.example/collection/get_list.php?id="
                    + URLEncoder.encode(id, "UTF-8") + "&pw=" + URLEncoder.encode(pass, "UTF-8"));
            // バイト変換
            String list = new String(b);
            // The reply is split into lines and trimmed. Lines starting with ":" and blank lines
            // are dropped, so in holds only data lines.
            Token tok = new Token(list, '\n');
            Vector a = new Vector();
            String s1;
            while (tok.hasMoreTokens()) {
                s1 = tok.nextToken();
                s1 = s1.trim();
                if (s1.startsWith(":")) {
                    // コメント行
                } else if (s1.equals("")) {
                    // 空行
                } else {
                    a.addElement(s1);
                }
            }
            String[] in = new String[a.size()];
            a.copyInto(in);
            a.removeAllElements();
            // IDアクセス失敗
            if (in.length > 0 && in[0].startsWith("NG")) {
                // A reply whose first line starts with "NG" is a rejected login. Automatic login
                // is turned off so the form waits for new input.
                g.act.prog_end();
                g.act.window("ＩＤ・パスワードが間違っております。再度確認してください。",
                        4);
                auto = false;
            }
            // 受信完了時
            else if (in.length > 0 && in[0].startsWith("OK")) {
                int chk = 0;
                g.list_string = new String[in.length][];
                g.img_day = new String[in.length][];
                g.new_fl = new boolean[in.length][];
                get_list = new int[in.length];
                // g.read_counter2 marks the line reached, and g.read_counter is reset whenever a
                // new line begins. If g.lRun goes false, the method returns with both left where
                // processing stopped.
                for (int i = g.read_counter2; i < get_list.length; i++) {
                    if (i != g.read_counter2) {
                        g.read_counter2 = i;
                        g.read_counter = 0;
                    }
                    Token tok1 = new Token(in[i], ',');
                    tok1.nextToken();
                    get_list[i] = Integer.parseInt(tok1.nextToken().trim());
                    if (i != 0) {
                        g.read_list(i, get_list[i]);
                        chk += get_list[i];
                    }
                    // 終了チェック
                    if (g.lRun == false) {
                        return true;
                    }
                }
                // If the page entries add up to 0, an error window is shown and the page view is
                // not entered.
                if (chk == 0) {
                    g.act.prog_end();
                    g.act.window("どこも開放されいません", 5);
                    break;
                }
                // 表示画像読み込み
                /* 画像の準備 */
                Resources r = context.getResources();
                for (int i = 0; i < 4; i++) {
                    // The first line's value selects the starting page. For "OK,13" the thumbnails
                    // and background come from page 13.
                    if (g.list_string[get_list[0]].length > i) {
                        b = common.readData(g.list_string[get_list[0]][i] + "_s.png",
                                0, -1);
                        img[i] = BitmapFactory.decodeByteArray(b, 0, b.length);
                    } else {
                        img[i] = null;
                    }
                }
                img[4] = BitmapFactory.decodeResource(r, place_imglist[get_list[0]]);
                // 新着Icon読み込み
                ne = BitmapFactory.decodeResource(r, R.drawable.dl_new);
                page = get_list[0];
                // 通信終了
                g.act.prog_end();
                // Credentials are saved only after a successful login, and they are what the
                // constructor reads for automatic login next time.
                state = 1;
                // IDをキーに保存
                common.writeData(id.getBytes(), Game.file_name[1]);
                // PASSをキーに保存
                common.writeData(pass.getBytes(), Game.file_name[2]);
                // Setting the press flag makes the next frame without a touch clear move, so drag
                // left over from the form cannot count as a swipe on the page view.
                m_f = true;
            }
            // 応答不正
            else {
                // A reply with no lines, or one starting with neither "NG" nor "OK", goes to
                // common.commError() and turns automatic login off.
                common.commError();
                auto = false;
            }
        }
        break;
    }
    return true;
  }
  
  /**
   * スプライトでの画像（ソース）で描画
   * @param num 数字
   * @param x 描画位置
   * @param y 描画位置
   * @param l 右寄せ指定
   */
  public void draw_num(int num, int x, int y, boolean l) {
    // Digit images are g.waku[digit + 3], and a second digit is placed 24 pixels away. With l set,
    // the units digit stays at x and the tens digit goes to its left, so 57 draws g.waku[8] at x -
    // 24 and g.waku[10] at x.
    if (l) {
        if (num < 10)
          g.drawImage(g.waku[num + 3], x , y);
        else {
            g.drawImage(g.waku[num / 10 + 3], x - 24, y);
            g.drawImage(g.waku[num % 10 + 3], x, y);
        }
    }
    else {
        // Without l, the tens digit is drawn at x and the units digit at x + 24.
        if (num < 10)
          g.drawImage(g.waku[num + 3], x , y);
        else {
            g.drawImage(g.waku[num / 10 + 3], x , y);
            g.drawImage(g.waku[num % 10 + 3], x + 24, y);
        }
    }
  }

  /**
   * サスペンド
   * @return Object オブジェクト返却
   */
  public Object set_suspend() {
    // Clears the references to the context, loop and storage helper and returns this object so it
    // can be kept across the pause. set_resume must run before the next do_title call, which uses
    // all three.
    context = null;
    g = null;
    common = null;
    return this;
  }
  
  /**
   * レジューム
   * @param c Context
   * @param g Loop
   * @param cm Common
   */
  public void set_resume(Context c, Loop g, Common cm) {
    // Restores the references cleared by set_suspend. All other state, including state and count,
    // resumes where it stopped.
    context = c;
    this.g = g;
    common = cm;
  }

  /**
   * Current screen or transition, as handled by the switch in do_title.
   */
  private int state;
  private Context context;
  /**
   * The loop object used for drawing, input checks, shared list data and the activity behind
   * g.act.
   */
  private Loop g;
  /**
   * Storage and network helper used for reading and writing saved data, downloading the list and
   * reporting communication errors.
   */
  private Common common;
}
