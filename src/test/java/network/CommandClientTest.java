/*
 * Drives the app's login and command screens under Robolectric against a local HTTP command
 * server, and checks what gets stored, recorded, shown and started for each kind of answer. Each
 * test starts a server on a free loopback port through serve, logs in through the launcher screen,
 * then presses keys on the keypad. A second socket that never answers supplies the timeout cases.
 * Answers arrive asynchronously, so every wait goes through await. The tests read shared state
 * straight from the client singleton, the stored preferences and MainActivity.history.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import app.command.AppPrefs;
import app.command.CommandRegistry;
import app.model.MessageRecord;
import com.toro.lynxhandheld.R;
import com.toro.lynxhandheld.activities.LoginActivity;
import com.toro.lynxhandheld.activities.MainActivity;
import com.toro.lynxhandheld.activities.MainActivityTest;
import server.CommandServer;

@RunWith(RobolectricTestRunner.class)
public class CommandClientTest
{
    /**
     * Set by serve and stopped in tearDown.
     */
    private CommandServer server;
    /**
     * Bound to a free port but never accepted from, so a request connects and then gets no answer,
     * which the client must report as a timeout.
     */
    private ServerSocket silent;

    @Before
    public void setUp() throws Exception
    {
        // The short client timeout keeps the silent-socket cases well inside await's limit of
        // about five seconds (500 polls of 10 ms).
        CommandClient.getInstance().timeoutMillis = 1000;
        silent = new ServerSocket(0);
    }

    @After
    public void tearDown() throws Exception
    {
        // Stays null in a test that never calls serve.
        if(server != null) server.stop();
        silent.close();
    }

    private String serve(boolean received) throws Exception
    {
        server = new CommandServer(0, "alice", "secret", 9, received);
        return "http://127.0.0.1:" + server.getPort();
    }

    private static void await(BooleanSupplier done) throws InterruptedException
    {
        // Idling the main looper after each sleep runs anything posted to it, so the UI reflects
        // an answer before the next check.
        for(int i = 0; i < 500 && !done.getAsBoolean(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never became true within the polling limit.
        assertTrue(done.getAsBoolean());
    }

    /** Logs in from the launcher as a user types it and waits for the answer. */
    private static LoginActivity login(String server, String password) throws InterruptedException
    {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText)activity.findViewById(R.id.login_server)).setText(server);
        ((EditText)activity.findViewById(R.id.login_user)).setText("alice");
        ((EditText)activity.findViewById(R.id.login_password)).setText(password);
        // Remembering the dialog shown before the click keeps an alert from an earlier login in
        // the same test from being taken as this login's answer.
        final Dialog before = ShadowAlertDialog.getLatestDialog();
        activity.findViewById(R.id.login_button).performClick();
        // A new alert means the login failed, and a queued activity start means it succeeded.
        await(() -> ShadowAlertDialog.getLatestDialog() != before || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    private static String alertMessage()
    {
        // The cast assumes the latest dialog is an AlertDialog.
        return shadowOf((AlertDialog)ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /** Presses the keys and waits for the server's answer to the send. */
    private static MainActivity send(String keys) throws InterruptedException
    {
        final MainActivity activity = MainActivityTest.start(AppPrefs.getSatelliteType()).get();
        MainActivityTest.press(activity, keys);
        // The status view going GONE marks that the send has an answer, whatever that answer was.
        await(() -> activity.findViewById(R.id.cmd_status).getVisibility() == View.GONE);
        return activity;
    }

    /** Sends "*0" and opens the history before the server's answer can arrive. */
    private static void leaveDuringSend()
    {
        MainActivity activity = MainActivityTest.start(AppPrefs.getSatelliteType()).get();
        MainActivityTest.press(activity, "*0");
        // Pound sends the typed code, and switching to the history tab without waiting leaves the
        // answer to arrive while the keypad is not showing.
        activity.findViewById(R.id.btnPound).performClick();
        activity.findViewById(R.id.tab_history).performClick();
        // Runs the fragment switch now rather than on a later looper pass.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    private static void assertStarted(Activity activity, Class<?> started)
    {
        // Takes the queued intent off the list, so each call checks the next start; with no start
        // queued, intent is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loginStoresTokenAndTypeAndOpensTheKeypad() throws Exception
    {
        LoginActivity activity = login(serve(true), "secret");
        assertStarted(activity, MainActivity.class);
        assertNotNull(AppPrefs.getToken());
        assertEquals(9, AppPrefs.getSatelliteType());
        assertEquals("alice", AppPrefs.getUserName());
        assertTrue(CommandRegistry.getInstance().collectMatches("*4", null).contains(2));

        // with a token stored, the launcher goes straight on
        assertStarted(Robolectric.buildActivity(LoginActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void loginFailuresEachAlert() throws Exception
    {
        String url = serve(true);
        login(url, "wrong");
        assertEquals("The user name or password is wrong.", alertMessage());
        assertNull(AppPrefs.getToken());

        // The right password sent to the silent socket makes the failure a timeout rather than a
        // refusal.
        login("http://127.0.0.1:" + silent.getLocalPort(), "secret");
        assertEquals("The server did not answer in time.", alertMessage());

        // Once the server is stopped, the same URL finds nothing listening, which gives the third
        // kind of failure.
        server.stop();
        login(url, "secret");
        assertEquals("The server could not be reached.", alertMessage());
        assertNull(AppPrefs.getToken());
    }

    @Test
    public void sentCodeIsRecordedAndShown() throws Exception
    {
        login(serve(true), "secret");
        MainActivity activity = send("*421234#");
        MessageRecord last = MainActivity.history.get(MainActivity.history.size() - 1);
        assertEquals("*421234", last.id);
        assertEquals(MessageRecord.Status.Success, last.status);
        assertEquals("Command received", ShadowToast.getTextOfLatestToast());
        assertEquals("Last command: *421234", ((TextView)activity.findViewById(R.id.text_last_cmd)).getText().toString());
        assertEquals("", ((TextView)activity.findViewById(R.id.textViewCmd)).getText().toString());
    }

    @Test
    public void codeNotReceivedAlertsAndIsRecorded() throws Exception
    {
        login(serve(false), "secret");
        send("*0#");
        assertEquals(MessageRecord.Status.LynxNotReceived, MainActivity.history.get(MainActivity.history.size() - 1).status);
        assertEquals("The controller did not receive the command.", alertMessage());
    }

    @Test
    public void refusedTokenGoesBackToLogin() throws Exception
    {
        login(serve(true), "secret");
        // The server never issued this token, so /command answers 401.
        AppPrefs.setToken("stale");
        MainActivity activity = send("*0#");
        assertStarted(activity, LoginActivity.class);
        assertNull(AppPrefs.getToken());
        // A refused send leaves no history record.
        assertEquals(0, MainActivity.history.size());
    }

    @Test
    public void sendFailuresAlert() throws Exception
    {
        // Any token will do here, since this send only reaches the silent socket.
        AppPrefs.setToken("any");
        AppPrefs.setBaseApiUrl("http://127.0.0.1:" + silent.getLocalPort());
        send("*0#");
        assertEquals("The server did not answer in time.", alertMessage());

        // The server has contexts only for /login and /command, so a request under /missing
        // matches neither and the server answers 404.
        AppPrefs.setBaseApiUrl(serve(true) + "/missing");
        send("*0#");
        assertEquals("The command could not be sent.", alertMessage());
    }

    @Test
    public void answersAfterLeavingTheKeypadAreStillHandled() throws Exception
    {
        login(serve(false), "secret");
        leaveDuringSend();
        // The record must still be added even though the history tab, not the keypad, is showing
        // when the answer comes.
        await(() -> MainActivity.history.size() == 1);
        assertEquals(MessageRecord.Status.LynxNotReceived, MainActivity.history.get(0).status);

        AppPrefs.setToken("stale");
        leaveDuringSend();
        // A 401 that arrives after leaving the keypad must still clear the stored token.
        await(() -> AppPrefs.getToken() == null);
    }
}
