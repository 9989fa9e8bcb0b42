/*
 * Starts BackendStandIn on TestHost.PORT and brings ExampleActivity through its lifecycle with
 * Robolectric. It then waits for the first text view of the first screen to be filled and checks
 * that text. After that, the whole decor view is drawn into an ARGB_8888 bitmap under native
 * graphics mode and written as a PNG. The finally block destroys the activity and stops the server
 * even when an assertion fails.
 */
package com.ixtalor.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.sdk.TestHost;
import com.ixtalor.sdk.stub.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * "Start the example": runs ExampleActivity against the stand-in on 18321, checks that its first
 * screen shows the init success and saves it to target/example.png. Run with
 * {@code mvn test -Dtest=ExampleScreenshotTest}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleScreenshotTest {

    @Test
    public void startTheExample() throws Exception {
        BackendStandIn server = BackendStandIn.start(TestHost.PORT);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class);
        try {
            final ExampleActivity activity = controller.setup().get();
            // the log line on top of the first screen shows the result of register
            ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            final TextView log = (TextView) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
            TestHost.idleUntil(new TestHost.Condition() {
                @Override
                public boolean met() {
                    // Any text at all ends the wait, so a wrong message fails on the assertion
                    // below instead of waiting out the 5000 ms.
                    return log.getText().length() > 0;
                }
            }, 5000);
            assertEquals("初始化成功", log.getText().toString());
            View decor = activity.getWindow().getDecorView();
            // Uses the decor view's laid-out size, so the picture covers the whole window and not
            // only the content area.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File("target", "example.png");
            // Creates target when it is absent; if that fails, opening the stream throws.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // The quality value 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            // A non-empty file is the only check made on the image itself.
            assertTrue(out.length() > 0);
        } finally {
            controller.pause().stop().destroy();
            server.stop();
        }
    }
}
