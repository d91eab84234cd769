/*
 * Boots the app to look at it rather than to check it. It starts MobileWsServer on a free port,
 * writes that address into Settings as webServiceEndpoint and initialises ServiceBuilder from the
 * setting. It then sets MainActivity up and prints the title, the server URL, the WebView's last
 * loaded URL, the fragment tagged initial and that fragment's visible texts. Nothing is asserted.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apiguard3.APIGuard;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.Settings;
import com.q2.app.ws.ServiceBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MobileWsServer;

/**
 * Starts the app: the stub web-service server, then MainActivity under Robolectric, and prints what
 * the first screen shows. Its name matches no test pattern, so only this runs it:
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MobileWsServer server = new MobileWsServer().start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The address is stored in Settings so the service is configured from the same setting the
        // app reads.
        Settings.getInstance().updateSettings(new JSONObject().put("webServiceEndpoint", "http://127.0.0.1:" + server.port()), app);
        // Read back from Settings rather than rebuilt, so the stored value is the one actually
        // used.
        ServiceBuilder.initMainService(Settings.getInstance().getSetting(app, "webServiceEndpoint"), new APIGuard());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs pending main-looper work so the fragments and the WebView load have started before
        // the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        StringBuilder screen = new StringBuilder("\n=== " + activity.getTitle() + " ===\n")
                .append("web service: http://127.0.0.1:").append(server.port()).append("/mobilews/\n")
                .append("web app (loading, hidden): ").append(shadowOf(WebFragment.mWebView).getLastLoadedUrl()).append('\n')
                .append("screen: ").append(activity.getSupportFragmentManager().findFragmentByTag("initial").getClass().getSimpleName()).append('\n');
        describe(activity.getSupportFragmentManager().findFragmentByTag("initial").getView(), screen);
        System.out.println(screen);

        // The activity is taken down before the server stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    /** Lists the visible texts (or hints) of a view tree. */
    private static void describe(View view, StringBuilder out) {
        // Only visible TextViews are listed, but children are walked regardless of visibility, so
        // a visible text inside a hidden parent is still printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // Empty text prints the hint in brackets, so an empty field with hint Name prints
            // [Name]; a missing hint prints [null].
            out.append("  ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        // For a view that is not a group the loop condition fails at once, so a leaf adds nothing
        // more.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
