/*
 * Serves one 80x20 PNG over loopback and loads it into a 40x40 ImageView through the request chain
 * started by es.a(activity). The source and target sizes were chosen so the bitmap's size shows
 * whether the loader cropped it to fill the view or scaled it to fit inside. setUp encodes the
 * image, starts the server and lays out the view, and loaded() keeps running the main looper until
 * the view holds a BitmapDrawable.
 */
package com.ixbemex.longboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.eo;
import android.support.v7.es;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** eo/ep (through es and ev) load an 80x20 image served on loopback into a 40x40 view. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private HttpServer server;
    private Activity activity;
    private ImageView view;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes the 80x20 source image as PNG bytes once; the server sends these bytes for every
        // path.
        ImageIO.write(new BufferedImage(80, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 picks any free port, and load() reads the chosen port back from the server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        activity = Robolectric.setupActivity(Activity.class);
        view = new ImageView(activity);
        // Laying the view out gives it a 40x40 size before the load starts.
        view.layout(0, 0, 40, 40);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each test asks for its own path name, even though the server ignores the path and returns
     * the same bytes every time.
     */
    private eo<String> load(String name) {
        return es.a(activity).a("http://127.0.0.1:" + server.getAddress().getPort() + "/" + name)
                .a(android.R.color.black).b(android.R.color.white);
    }

    private Bitmap loaded() throws InterruptedException {
        // Polls up to 200 times. Each round sleeps 20 ms so the download thread can move on, then
        // advances the main looper 100 ms so its posted results are applied.
        for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void loadsTheImageCentreCroppedToTheView() throws Exception {
        load("crop.png").a().a(view);
        Bitmap bitmap = loaded();
        // Cropping fills the square view: the 80x20 image is scaled to a height of 40 and cut to
        // 40 wide, so both sides are 40.
        assertEquals(40, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
    }

    @Test
    public void withoutATransformationAFittingViewFitsTheImageInside() throws Exception {
        load("fit.png").a(view);
        Bitmap bitmap = loaded();
        // Without the extra a() call the image is fitted inside: the scale is 40/80 = 0.5, so
        // 80x20 becomes 40x10.
        assertEquals(40, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
    }
}
