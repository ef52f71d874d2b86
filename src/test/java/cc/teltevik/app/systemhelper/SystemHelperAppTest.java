/*
 * Checks that an exception escaping a background thread is turned into a toast and that the main
 * screen still runs root commands afterwards.
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.*;


import cc.teltevik.app.systemhelper.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SystemHelperAppTest extends AppTestBase {

    @Test
    public void uncaughtExceptionIsToastedAndAppGoesOn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        }, "worker");
        worker.start();
        // join makes sure the thread has died, and its exception has been passed on, before the
        // wait for the toast begins.
        worker.join();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast begins with a fixed header and the thread's toString, which starts with
        // Thread[ and the name, and ends with the exception's own toString.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception Happend\nThread[worker"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("java.lang.IllegalStateException: boom"));
        activity.findViewById(R.id.do_reboot_normal).performClick();
        waitUntil(() -> deviceLog().contains("reboot"));
    }
}
