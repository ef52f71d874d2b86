/*
 * Boots whatever activity the manifest marks as launcher, under the application class it declares,
 * and writes the visible text of its window to standard output; nothing is asserted, so it fails
 * only if startup throws.
 */
package cc.teltevik.app.systemhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the app as Android does, through the manifest's
 * launcher intent with its application class, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMainScreen {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by reflection from the resolved component, and asSubclass throws
        // ClassCastException if it is not an Activity.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();
        System.out.println(app.getClass().getSimpleName() + " started " + main.getSimpleName() + ", which shows:");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Walks the view tree depth first. An invisible or gone view is skipped together with all its
     * children, and any TextView subclass with text, including buttons and edit fields, is printed
     * indented by two spaces.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
