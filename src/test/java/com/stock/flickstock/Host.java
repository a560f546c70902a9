package com.stock.flickstock;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import com.stock.flickstock.activities.ActivityMovieProfile;
import com.stock.flickstock.activities.MainActivity;
import com.stock.flickstock.helper.SessionManagement;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Does the host's part for the app under Robolectric: starts it, lets the backend stand-in answer, follows its intents. */
final class Host {

    private Host() {
    }

    /** Waits until the backend stand-in that Maven started takes connections. */
    static void awaitBackend() throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", Integer.getInteger("stub.port"))) {
                return;
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    fail("the backend stand-in did not start");
                }
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper, with short real pauses for the answers that come on other threads, until done holds. */
    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the screen");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the app as the launcher does. */
    static MainActivity launch() throws InterruptedException {
        awaitBackend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Opens the profile of the Hindi list's row at the given position, from the app's start. */
    static ActivityMovieProfile openHindiMovie(int position) throws Exception {
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getChildCount() == 3);
        list.getChildAt(position).performClick();
        return follow(main);
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks an entry of MainActivity's menu, once the current screen has its answer, and gives the view of the screen it shows. */
    static View screen(MainActivity main, int entry) {
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu();
        waitUntil(() -> menu.findItem(entry) != null && answered());
        Fragment before = main.getFragmentManager().findFragmentById(R.id.container);
        menu.performIdentifierAction(entry, 0);
        waitUntil(() -> main.getFragmentManager().findFragmentById(R.id.container) != before && answered());
        return main.getFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** The screen's progress dialog is gone: its answer is in. */
    static boolean answered() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the given activity to start another, and gives that one's intent. */
    static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity that the given one asks for next, with its intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = started(from);
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void logIn(String id, String name, String email) {
        new SessionManagement(RuntimeEnvironment.getApplication()).createLoginSession(id, name, email);
    }

    /** The text of one view in each row of a list. */
    static List<String> column(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Runs a step with plain HTTP cut off (its proxy is a closed port), while HTTPS still reaches the stand-in. */
    static <T> T withoutCleartext(Callable<T> step) throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            return step.call();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** Calls the backend stand-in directly, as another player or to read its state. */
    static JSONObject call(String name, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://stockapp.example/flickstocks/api/" + name + ".php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
