package amw.mjw;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: runs the app in Robolectric, its host here, against the stand-in servers, and writes
 * the screen to target/screen.png. Not a test: it asserts nothing. Run with
 * mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
public class Start extends App {
    @Test
    public void run() throws Exception {
        start();
        long end = System.currentTimeMillis() + Long.getLong("seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            idle(20);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            mjw.gameMain.loop.offscrean.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
