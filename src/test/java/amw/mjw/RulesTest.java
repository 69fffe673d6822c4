package amw.mjw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.Servers;

/** The rules that the jobs rest on. */
public class RulesTest extends App {
    @Test
    @Config(qualifiers = "w360dp-h740dp-xhdpi")
    public void tapAtViewPixelsReachesTheScreenButtonOnAnotherDisplay() throws Exception {
        start();
        waitLogin();
        // 720x1480 pixels: the 480x854 screen is drawn 1.5 times as large, 99 pixels down
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 231 * 1.5f, 99 + 282 * 1.5f, 0);
        mjw.gameMain.dispatchTouchEvent(down);
        dialog("ID入力画面");
    }

    @Test
    public void tokenGivesThePiecesBetweenItsCharacter() {
        Token t = new Token("OK,13\n1,1", ',');
        List<String> pieces = new ArrayList<>();
        while (t.hasMoreTokens()) {
            pieces.add(t.nextToken());
        }
        assertEquals(List.of("OK", "13\n1", "1"), pieces);
    }

    @Test
    public void commonRecords() throws Exception {
        start();
        Common c = new Common(act, mjw.gameMain.loop, act);
        assertArrayEquals(new byte[] {0}, c.readData("RS_NONE", 0, -1));
        assertEquals(0, c.readDataI("RS_NONE", 0));
        c.writeData("abcdef".getBytes(), "RS_X");
        c.writeData("xyz".getBytes(), "RS_X");
        assertEquals("yz", new String(c.readData("RS_X", 1, -1)));
        assertEquals("y", new String(c.readData("RS_X", 1, 1)));
        c.writeDataI(1000, "RS_I");
        assertEquals(1000, c.readDataI("RS_I", 0));
    }

    @Test
    public void wrongPasswordGivesMessageAndStaysOnLogin() throws Exception {
        typeIn("tokyo13", "wrong1");
        tap(240, 480);
        press(dialog("ＩＤ・パスワードが間違っております"), AlertDialog.BUTTON_POSITIVE);
        frames(5);
        enter(200, 380, "パスワード", "pass13");
        tap(240, 480);
        waitPage(13);
    }

    @Test
    public void emptyEntryLeavesLoginButtonDead() throws Exception {
        typeIn("tokyo13", "");
        tap(240, 480);
        frames(10);
        assertFalse(has(Game.file_name[1]));
        assertFalse(has("20240730_tokyo05_s.png"));
    }

    @Test
    public void errorStatusGivesCommunicationErrorAndThrows() throws Exception {
        start();
        try {
            new Common(act, mjw.gameMain.loop, act).getData("http://wallpaper.example/wp/1/1/none.png");
            fail();
        } catch (java.io.IOException e) {
            dialog("通信エラー");
        }
    }

    @Test
    public void emptySignInAnswerGivesCommunicationError() throws Exception {
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        System.setProperty("http.proxyPort", Integer.toString(empty.getAddress().getPort()));
        startSaved("tokyo13", "pass13");
        dialog("通信エラー");
        empty.stop(0);
    }

    @Test
    public void laterSignInFetchesOnlyWhatIsNewAndMarksOnlyItNew() throws Exception {
        signedIn();
        controller.pause().stop().destroy();
        // the held items were fetched on earlier days; one more is released in region 13
        record("RS_DLDAY_1", "20240105\n20240210\n");
        // tokyo05 was fetched yesterday, so it is still NEW
        record("RS_DLDAY_13", "20240301\n20240415\n20240520\n20240625\n"
                + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "\n");
        new File(act.getFilesDir(), "20240415_tokyo02_t.jpg").delete();
        Path data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(Path.of("stubs/data"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, data.resolve(Path.of("stubs/data").relativize(p).toString()),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path wp13 = data.resolve("wp/13/1");
        Files.writeString(wp13.resolve("list.txt"), Files.readString(wp13.resolve("list.txt"))
                .replace("29991231", "20241101_tokyo07.png\n29991231").replace("20240301_tokyo01.png\n", ""));
        for (String part : new String[] {"_s.png", "_t.jpg", "_f.jpg"}) {
            Files.copy(wp13.resolve("20240301_tokyo01" + part), wp13.resolve("20241101_tokyo07" + part));
        }
        servers.stop();
        servers = Servers.start(data.toFile());
        start();
        waitPage(13);
        assertTrue(has("20241101_tokyo07_t.jpg"));
        assertFalse(has("20240415_tokyo02_t.jpg"));
        // tokyo01 is gone from the server's list: each held item keeps its own day
        assertArrayEquals(new boolean[] {true, true, false, false, false}, mjw.gameMain.loop.new_fl[13]);
        assertArrayEquals(new boolean[] {false, false}, mjw.gameMain.loop.new_fl[1]);
    }

    @Test
    public void pauseDuringDownloadsReturnsAndResumes() throws Exception {
        typeIn("tokyo13", "pass13");
        // the sign-in's answer comes 500 ms late, through a relay in front of the stand-in
        String port = System.getProperty("http.proxyPort");
        ServerSocket relay = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", Integer.toString(relay.getLocalPort()));
        Thread late = new Thread(() -> {
            try (Socket app = relay.accept()) {
                System.setProperty("http.proxyPort", port);
                Thread.sleep(500);
                try (Socket server = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(port))) {
                    Thread up = new Thread(() -> pipe(app, server));
                    up.setDaemon(true);
                    up.start();
                    pipe(server, app);
                }
            } catch (Exception e) {
                // the app closed its connection
            }
        });
        late.setDaemon(true);
        late.start();
        tap(240, 480);
        dialog("通信中");
        controller.pause();
        relay.close();
        controller.resume();
        surface();
        waitPage(13);
    }

    private static void pipe(Socket from, Socket to) {
        try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
            in.transferTo(out);
        } catch (Exception e) {
            // closed
        }
    }
}
