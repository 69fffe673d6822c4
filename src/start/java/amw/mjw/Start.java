package amw.mjw;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;

/**
 * The start: runs the app in Robolectric, its host here, against the stand-in servers, and writes
 * the screen to target/screen.png. Not a test: it asserts nothing. Run with
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Servers servers = Servers.start(new File("stubs/data"));
        Robolectric.buildActivity(mjw.class).setup();
        Game game = mjw.gameMain;
        SurfaceHolder holder = game.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(game).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        long end = System.currentTimeMillis() + Long.getLong("seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            game.loop.offscrean.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        servers.stop();
    }
}
