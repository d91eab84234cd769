package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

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
 * Starts the app: the stub web-service server, then MainActivity under Robolectric, and prints
 * what the first screen shows. Not part of the normal test run (its name matches no test pattern):
 * mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MobileWsServer server = new MobileWsServer().start(0);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Settings.getInstance().updateSettings(
                    new JSONObject().put("webServiceEndpoint", "http://127.0.0.1:" + server.port()), app);
            ServiceBuilder.initMainService(Settings.getInstance().getSetting(app, "webServiceEndpoint"), new APIGuard());

            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            MainActivity activity = controller.get();

            StringBuilder screen = new StringBuilder();
            screen.append("web service: ").append(Settings.getInstance().getSetting(app, "webServiceEndpoint")).append("/mobilews/\n");
            screen.append("web app: ").append(shadowOf(WebFragment.mWebView).getLastLoadedUrl())
                    .append(MainActivity.webFrag.isHidden() ? " (loading, hidden)\n" : "\n");
            Fragment initial = activity.getSupportFragmentManager().findFragmentByTag("initial");
            screen.append("screen: ").append(initial.getClass().getSimpleName()).append('\n');
            describe(initial.getView(), screen);
            DrawerLayout drawer = activity.findViewById(com.q2.app.core.R.id.drawer_layout);
            screen.append("drawer: ").append(drawer.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    ? "locked closed" : "unlocked").append('\n');
            System.out.println("\n=== " + activity.getTitle() + " ===\n" + screen);

            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** Lists the visible texts and hints of a view tree. */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
