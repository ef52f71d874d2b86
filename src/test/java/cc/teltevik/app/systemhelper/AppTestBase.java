/*
 * Package fakes go through the Robolectric shadow package manager, and every wait runs the main
 * looper by hand. JUnit runs resetState before a subclass's own @Before methods and
 * removeDeviceDirs after each test. So setup in a subclass always starts from a cleared settings
 * singleton and an absent log.
 */
package cc.teltevik.app.systemhelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.teltevik.app.systemhelper.preferences.AppSettings;
import cc.teltevik.lib.base.ResourceIds.IdRes;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps: a fresh AppSettings and device log for each test, waiting for the app's
 * background work, and reading what the screen shows.
 */
public abstract class AppTestBase {
    /**
     * Read from the DEVICE_LOG environment variable; when it is unset, getenv returns null and new
     * File throws while the class loads.
     */
    protected static final File DEVICE_LOG = new File(System.getenv("DEVICE_LOG"));

    @Before
    public void resetState() throws Exception {
        // Reflection sets the private static field named instance to null, so the next use of
        // AppSettings builds a new one; renaming that field breaks every test.
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Otherwise lines from an earlier test could satisfy waits on deviceLog.
        Files.deleteIfExists(DEVICE_LOG.toPath());
    }

    /**
     * Holds the highest folder that each deviceDir call created, so it can be removed after the
     * test.
     */
    private final List<File> createdDirs = new ArrayList<File>();

    /** Makes a folder on a device path such as /data/app; what did not exist before goes in tearDown. */
    protected File deviceDir(String path) {
        File dir = new File(path);
        // Climbs to the highest missing ancestor: for /data/system/ifw when only /data exists, top
        // ends as /data/system.
        File top = dir;
        while (top.getParentFile() != null && !top.getParentFile().exists()) top = top.getParentFile();
        // A folder that already exists is not recorded, so it is never removed.
        if (!dir.exists()) createdDirs.add(top);
        assertTrue("cannot make " + path, dir.isDirectory() || dir.mkdirs());
        return dir;
    }

    @After
    public void removeDeviceDirs() throws Exception {
        for (File dir : createdDirs) {
            // Runs rm -rf on the host and waits for it, so the folder is gone before the next
            // test.
            Process rm = new ProcessBuilder("rm", "-rf", dir.getPath()).start();
            rm.waitFor();
        }
    }

    /** An installed app as the package manager reports it. */
    protected static PackageInfo newApp(String packageName, String label, long lastUpdateTime, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = packageName;
        pi.lastUpdateTime = lastUpdateTime;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = packageName;
        // A non-localized label lets the label load without resources.
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        return pi;
    }

    protected static void install(PackageInfo pi) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline; the condition is checked before the deadline, so a final pass can
        // still succeed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper, including results posted from background
            // threads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // Gives background threads time to work between passes.
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the tasks on the app's single-thread executor, and the ones they queue in turn,
     * then runs what they posted to the main looper.
     */
    protected static void drainSingleThreadExecutor() throws Exception {
        // The executor runs tasks in order, so a latch task completes only after all earlier
        // tasks; the second round covers tasks that those queued while they ran.
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            SystemHelperApp.getSingleThreadExecutor().execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> deviceLog() throws Exception {
        // No file means no commands were logged, so the list is empty.
        return DEVICE_LOG.exists() ? Files.readAllLines(DEVICE_LOG.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /** The text of the app's toast bar, or null when none shows. */
    protected static String toastText(Activity activity) {
        View toast = activity.findViewById(IdRes.toast_id);
        return toast == null ? null : ((TextView) toast.findViewById(IdRes.tv_toast_msg)).getText().toString();
    }

    /** The first view under root showing this text. */
    protected static View findByText(View root, String text) {
        // Searches depth-first in child order; any TextView subclass, such as a CheckBox or
        // Switch, also matches on its text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
