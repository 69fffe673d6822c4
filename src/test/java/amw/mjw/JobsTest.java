package amw.mjw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** One test a job of ../shared/JOBS.md, each run as a user would. */
public class JobsTest extends App {
    @Test
    public void startShowsLoginAndWritesStartRecord() throws Exception {
        start();
        waitLogin();
        assertEquals(1000, new Common(act, null, act).readDataI(Game.file_name[0], 0));
    }

    @Test
    public void signInDownloadsAndShowsHomeRegion() throws Exception {
        typeIn("tokyo13", "pass13");
        assertTrue(act.edtInput.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(240, 480);
        waitPage(13);
        assertEquals("tokyo13", new String(new Common(act, null, act).readData(Game.file_name[1], 0, -1)));
        assertEquals("pass13", new String(new Common(act, null, act).readData(Game.file_name[2], 0, -1)));
        // flag 1: thumbnail, wallpaper and frame of each released item; the future one is not fetched
        for (String item : new String[] {"20240105_north01", "20240730_tokyo05", "20240801_island01"}) {
            assertTrue(item, has(item + "_s.png") && has(item + "_t.jpg") && has(item + "_f.jpg"));
        }
        assertFalse(has("29991231_tokyo06_s.png"));
        assertArrayEquals(new String[] {"20240730_tokyo05", "20240625_tokyo04", "20240520_tokyo03",
                "20240415_tokyo02", "20240301_tokyo01"}, mjw.gameMain.loop.list_string[13]);
        // flag 2: thumbnails only
        assertTrue(has("20240901_kana01_s.png") && has("20241001_kana02_s.png"));
        assertFalse(has("20240901_kana01_t.jpg"));
        // fetched today: NEW until the next day ends, badge on the first thumbnail
        assertArrayEquals(new boolean[] {true, true, true, true, true}, mjw.gameMain.loop.new_fl[13]);
        int badge = colour(R.drawable.dl_new);
        waitFor("NEW badge", () -> pixel(30, 318) == badge);
    }

    @Test
    public void regionPagesMoveToUnlockedNeighbours() throws Exception {
        signedIn();
        waitThumbnail(13, "20240520_tokyo03");
        tap(420, 770);
        waitPage(14);
        tap(420, 770);
        waitPage(48);
        swipe(-100);
        waitPage(1);
        swipe(100);
        waitPage(48);
        tap(60, 770);
        waitPage(14);
    }

    @Test
    public void regionListOpensPickedRegion() throws Exception {
        signedIn();
        tap(240, 760);
        AlertDialog list = dialog("場所選択");
        CharSequence[] items = shadowOf(list).getItems();
        assertEquals(48, items.length);
        assertEquals("北海道", items[0]);
        assertEquals("青森県(未収穫)", items[1]);
        assertEquals("電撃島", items[47]);
        shadowOf(list).clickOnItem(1);
        press(dialog("まだ収穫されていません"), AlertDialog.BUTTON_POSITIVE);
        tap(240, 760);
        shadowOf(dialog("場所選択")).clickOnItem(0);
        waitPage(1);
    }

    @Test
    public void wallpaperViewBrowsesAcrossRegions() throws Exception {
        signedIn();
        tap(120, 400);
        waitWallpaper("20240730_tokyo05");
        tap(420, 770);
        waitWallpaper("20240625_tokyo04");
        swipe(100);
        waitWallpaper("20240730_tokyo05");
        tap(60, 770);
        waitWallpaper("20240105_north01");
        int bar = colour(R.drawable.bar_t);
        waitFor("the buttons", () -> pixel(5, 840) == bar);
        tap(240, 400);
        waitFor("the buttons hidden", () -> pixel(5, 840) != bar);
        tap(240, 400);
        waitFor("the buttons shown", () -> pixel(5, 840) == bar);
        tap(400, 30);
        waitPage(1);
    }

    @Test
    public void setWallpaperPutsItInItsFrame() throws Exception {
        signedIn();
        tap(120, 400);
        waitWallpaper("20240730_tokyo05");
        WallpaperManager wm = WallpaperManager.getInstance(act);
        tap(240, 760);
        press(dialog("壁紙に設定しますか？"), AlertDialog.BUTTON_NEGATIVE);
        waitWallpaper("20240730_tokyo05");
        assertNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        tap(240, 760);
        press(dialog("壁紙に設定しますか？"), AlertDialog.BUTTON_POSITIVE);
        waitFor("the wallpaper", () -> shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        Bitmap set = shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(960, set.getWidth());
        assertEquals(colour("20240730_tokyo05_t.jpg"), set.getPixel(480, 507));
        assertEquals(colour("20240730_tokyo05_f.jpg"), set.getPixel(50, 507));
    }

    @Test
    public void shopOpensItsPageInTheBrowser() throws Exception {
        signedIn();
        tap(340, 30);
        press(dialog("アクセスします"), AlertDialog.BUTTON_POSITIVE);
        waitFor("the browser", () -> shadowOf(act).peekNextStartedActivity() != null);
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://gallery.example/collection/", i.getDataString());
        waitPage(13);
    }

    @Test
    public void backKeyAsksBeforeExit() throws Exception {
        signedIn();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = dialog("アプリを終了します。");
        tap(420, 770);
        idle(300);
        assertEquals(colour(R.drawable.name_13), pixel(240, 250));
        press(d, AlertDialog.BUTTON_NEGATIVE);
        tap(420, 770);
        waitPage(14);
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d = dialog("アプリを終了します。");
        // the exit is refused here, so that the test's JVM goes on
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            press(d, AlertDialog.BUTTON_POSITIVE);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(mjw.gameMain.loop.end);
    }

    @Test
    public void pauseAndResumeKeepScreenAndDownloads() throws Exception {
        signedIn();
        tap(420, 770);
        waitPage(14);
        controller.pause();
        controller.resume();
        surface();
        waitPage(14);
        tap(60, 770);
        waitPage(13);
        waitThumbnail(13, "20240520_tokyo03");
    }

    @Test
    public void unreachableServerGivesCommunicationError() throws Exception {
        servers.stop();
        startSaved("tokyo13", "pass13");
        dialog("通信エラー");
        waitFor("the loop to stop", () -> mjw.gameMain.loop.end);
    }

    @Test
    public void accountWithNoRegionGivesItsMessage() throws Exception {
        startSaved("nobody0", "pass0");
        dialog("どこも開放されいません");
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }
}
