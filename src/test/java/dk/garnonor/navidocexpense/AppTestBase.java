package dk.garnonor.navidocexpense;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.AllowanceSubmitter;
import app.events.AlertDialogManager;
import app.events.ExpenseDialogs;
import app.events.ExpenseSheetManager;
import app.expense.AppState;
import app.expense.ExpenseUtils;
import app.expense.PreferenceStore;
import app.expense.ProgressDialog;
import app.navigation.ExpenseNavigator;
import app.service.RetrofitHolder;
import backend.BackendServer;
import dk.garnonor.navidocexpense.activities.ExpenseListsActivity;

/**
 * Base of the app's tests: each test gets a fresh backend stand-in on loopback with the app pointed
 * at it through the server setting, the app's static state as on a fresh start, and helpers that
 * let the main looper run while a reply is on its way.
 */
public abstract class AppTestBase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        int port = server.start(0);
        System.setProperty("expense.server.url", "http://127.0.0.1:" + port + "/service.svc/");
        resetAppState();
    }

    @After
    public void stopBackend() {
        server.stop();
        System.clearProperty("expense.server.url");
    }

    /** The app keeps its state in statics, which outlive a test in Robolectric's sandbox. */
    static void resetAppState() throws Exception {
        RetrofitHolder.retrofit = null;
        PreferenceStore.instance = null;
        NavidocExpense.instance = null;
        ProgressDialog.instance = null;
        ProgressDialog.context = null;
        ExpenseDialogs.instance = null;
        AlertDialogManager.instance = null;
        ExpenseSheetManager.instance = null;
        ExpenseNavigator.instance = null;
        ExpenseUtils.currentActivity = null;
        ExpenseUtils.searchActivity = null;
        AppState.lines = null;
        AppState.currentExpense = null;
        AppState.currentIndex = -1;
        AppState.selectedIndex = -1;
        AppState.lastIndex = -1;
        AppState.cachedCount = 0;
        AppState.currency = "";
        AppState.userId = "";
        AppState.serverUrl = "";
        AppState.language = "";
        AppState.locked = false;
        AppState.initialized = false;
        AppState.loggedIn = false;
        Field busy = AllowanceSubmitter.class.getDeclaredField("busy");
        busy.setAccessible(true);
        busy.setBoolean(null, false);
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's thread). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets delayed messages of the main looper run, as time passing on a phone would. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that from asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started from " + from.getClass().getSimpleName(), next);
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        return controller.setup().get();
    }

    /** Waits until from has asked for another activity, then starts that one as the system would. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> expected) {
        waitUntil(expected.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return startNext(from, expected);
    }

    /** Starts the app, logs in through the login screen and returns the lists screen once its lines are in. */
    public static ExpenseListsActivity loginToLists(String user, String password) {
        MainLoginActivity login = Robolectric.buildActivity(MainLoginActivity.class).setup().get();
        idleFor(1600);
        login.userName.setText(user);
        login.password.setText(password);
        login.loginButton.performClick();
        ExpenseListsActivity lists = awaitNext(login, ExpenseListsActivity.class);
        waitUntil("the lines", () -> !ProgressDialog.isDialogShowing() && !AllowanceSubmitter.isBusy()
                && lists.invoiceAdapter != null && lists.invoiceAdapter.getItemCount() > 0);
        return lists;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
