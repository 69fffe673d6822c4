package amw.mjw;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Servers;

/** Runs the app as Android would, against the stand-in servers, and acts as its user. */
@RunWith(RobolectricTestRunner.class)
public abstract class App {
    Servers servers;
    ActivityController<mjw> controller;
    mjw act;

    @Before
    public void startServers() throws Exception {
        servers = Servers.start(new File("stubs/data"));
    }

    @After
    public void pause() {
        if (mjw.gameMain != null) {
            controller.pause();
        }
        servers.stop();
    }

    void start() {
        controller = Robolectric.buildActivity(mjw.class).setup();
        act = controller.get();
        surface();
    }

    // Robolectric's holder never calls its callbacks: do what the surface's creation does
    void surface() {
        Game game = mjw.gameMain;
        for (SurfaceHolder.Callback cb : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(game.getHolder());
        }
    }

    // a start with a saved ID and password, which signs in by itself
    void startSaved(String id, String pass) throws Exception {
        record(Game.file_name[1], id);
        record(Game.file_name[2], pass);
        start();
    }

    void signedIn() throws Exception {
        startSaved("tokyo13", "pass13");
        waitPage(13);
    }

    // a first start, with the ID and password typed in the login screen's dialogs
    void typeIn(String id, String pass) throws Exception {
        start();
        waitLogin();
        enter(200, 280, "ID", id);
        enter(200, 380, "パスワード", pass);
    }

    void record(String name, String text) throws Exception {
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0)) {
            out.write(text.getBytes());
        }
    }

    boolean has(String record) {
        return new File(act.getFilesDir(), record).exists();
    }

    void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(10);
        }
    }

    // lets n frames of the loop pass: each frame's start hands Loop a new key_move
    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Object frame = mjw.gameMain.loop.key_move;
            waitFor("a frame", () -> mjw.gameMain.loop.key_move != frame);
        }
    }

    void idle(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
    }

    // a touch at x,y of the 480x854 screen, sent at the matching view pixel
    void touch(int action, int x, int y) {
        Loop l = mjw.gameMain.loop;
        float vx = l.disp_off[0] + x * (float) l.disp_size[0] / l.MAX_X;
        float vy = l.disp_off[1] + y * (float) l.disp_size[1] / l.MAX_Y;
        mjw.gameMain.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, vx, vy, 0));
    }

    void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    void swipe(int dx) {
        touch(MotionEvent.ACTION_DOWN, 240, 600);
        touch(MotionEvent.ACTION_MOVE, 240 + dx / 2, 600);
        touch(MotionEvent.ACTION_UP, 240 + dx, 600);
    }

    int pixel(int x, int y) {
        return mjw.gameMain.loop.offscrean.getPixel(x, y);
    }

    int colour(int drawable) {
        return BitmapFactory.decodeResource(act.getResources(), drawable).getPixel(0, 0);
    }

    int colour(String record) throws Exception {
        byte[] b = new Common(act, null, act).readData(record, 0, -1);
        return BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(50, 50);
    }

    void waitLogin() throws Exception {
        int box = colour(R.drawable.bg_pass);
        waitFor("the login screen", () -> pixel(0, 0) == box);
        frames(20);
    }

    int nameColour(int region) {
        return colour(act.getResources().getIdentifier(
                String.format("name_%02d", region == 48 ? 99 : region), "drawable", "amw.mjw"));
    }

    void waitPage(int region) throws Exception {
        int c = nameColour(region);
        waitFor("region " + region, () -> pixel(240, 250) == c);
        frames(10);
    }

    // the third thumbnail of a region's page, drawn half transparent over its name image
    void waitThumbnail(int region, String item) throws Exception {
        int t = colour(item + "_s.png");
        int n = nameColour(region);
        waitFor(item, () -> {
            int p = pixel(120, 600);
            for (int shift = 0; shift < 24; shift += 8) {
                if (Math.abs((p >> shift & 255) - ((t >> shift & 255) + (n >> shift & 255)) / 2) > 2) {
                    return false;
                }
            }
            return true;
        });
    }

    void waitWallpaper(String item) throws Exception {
        int c = colour(item + "_t.jpg");
        waitFor(item, () -> pixel(240, 400) == c);
        frames(10);
    }

    /** Waits for a showing dialog whose title or message holds text. */
    AlertDialog dialog(String text) throws Exception {
        waitFor("a dialog with " + text, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && (String.valueOf(shadowOf(d).getTitle()).contains(text)
                    || String.valueOf(shadowOf(d).getMessage()).contains(text));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void press(AlertDialog d, int button) throws Exception {
        d.getButton(button).performClick();
        idle(0);
    }

    void enter(int x, int y, String title, String text) throws Exception {
        tap(x, y);
        AlertDialog d = dialog(title + "入力画面");
        act.edtInput.setText(text);
        press(d, AlertDialog.BUTTON_POSITIVE);
    }
}
