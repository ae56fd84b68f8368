/*
 * Runs the whole app under Robolectric and prints every screen as indented text instead of
 * asserting. Login and sends finish on another thread and post back, so each wait sleeps briefly
 * and then drains the main looper. Robolectric records started activities instead of opening them,
 * so MainActivity is built from the intent that LoginActivity started. Alerts are detected as new
 * dialogs and printed once each.
 */
package com.toro.lynxhandheld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.toro.lynxhandheld.activities.LoginActivity;
import com.toro.lynxhandheld.activities.MainActivity;
import server.CommandServer;

/**
 * The app's start on this machine, where Robolectric is its host: opens the launcher, logs in
 * with -Dserver, -Duser and -Dpassword (without -Dserver, to the stand-in server from stubs/,
 * started here for user alice, password secret and satellite type -Dtype), presses -Dkeys on the
 * keypad and prints each screen. Not part of the tests; run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
    /**
     * The last dialog already printed, so alertShown reports each dialog once only.
     */
    private Dialog lastAlert;

    @Test
    public void start() throws Exception
    {
        String url = System.getProperty("server");
        CommandServer server = null;
        if(url == null)
        {
            // The URL uses the port that getPort reports. The satellite type is 9 when -Dtype is
            // not set.
            server = new CommandServer(0, "alice", "secret", Integer.getInteger("type", 9), true);
            url = "http://127.0.0.1:" + server.getPort();
        }
        try
        {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText)login.findViewById(R.id.login_server)).setText(url);
            ((EditText)login.findViewById(R.id.login_user)).setText(System.getProperty("user", "alice"));
            ((EditText)login.findViewById(R.id.login_password)).setText(System.getProperty("password", "secret"));
            print("login", login);
            login.findViewById(R.id.login_button).performClick();
            Intent next = null;
            // Each pass checks for a started activity, then sleeps and drains the looper so the
            // login callback can run. The loop stops at the first started activity or new alert.
            while(next == null && !alertShown())
            {
                next = shadowOf(login).getNextStartedActivity();
                idle();
            }
            // A new alert means the login failed. The run ends here, and the finally block still
            // stops the local server.
            if(next == null) return;

            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            print("keypad", main);
            for(char key : System.getProperty("keys", "").toCharArray())
            {
                // '*', '#' and '<' map to their own buttons. A digit is looked up by the resource
                // name "btn" followed by the digit.
                int id = key == '*' ? R.id.btnAsterisk : key == '#' ? R.id.btnPound : key == '<' ? R.id.btnBack
                        : main.getResources().getIdentifier("btn" + key, "id", main.getPackageName());
                View button = main.findViewById(id);
                // A disabled key is printed and skipped, so the output shows which keys the keypad
                // refused at that point.
                if(!button.isEnabled())
                {
                    System.out.println("key " + key + " is off");
                    continue;
                }
                button.performClick();
                idle();
                while(main.findViewById(R.id.cmd_status).getVisibility() == View.VISIBLE) idle();
                if(key == '#')
                {
                    // alertShown prints a new alert itself. Otherwise the latest toast text is
                    // printed as the send's outcome.
                    if(!alertShown()) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                    print("keypad", main);
                }
            }
            print("keypad", main);
            int[] tabs = {R.id.tab_history, R.id.tab_reference, R.id.tab_about};
            for(int tab : tabs)
            {
                main.findViewById(tab).performClick();
                idle();
                // The tab button's label names the printed screen.
                print(((Button)main.findViewById(tab)).getText().toString(), main);
            }
            main.finish();
        }
        finally
        {
            if(server != null) server.stop();
        }
    }

    private static void idle() throws InterruptedException
    {
        // The sleep lets the request thread post its callback. idle then runs the tasks already
        // queued on the main looper.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean alertShown()
    {
        Dialog alert = ShadowAlertDialog.getLatestDialog();
        // Null means no dialog has appeared. The same dialog as last time was already printed.
        if(alert == null || alert == lastAlert) return false;
        lastAlert = alert;
        System.out.println("alert: " + shadowOf((AlertDialog)alert).getTitle() + ": " + shadowOf((AlertDialog)alert).getMessage());
        return true;
    }

    private static void print(String screen, Activity activity)
    {
        System.out.println("== " + screen);
        print(activity.findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent)
    {
        // A hidden view and everything under it is skipped.
        if(view.getVisibility() != View.VISIBLE) return;
        // Checked before ViewGroup because an AdapterView is one. Rows come from the adapter with
        // no recycled view, so rows that are off screen print too, each indented with "| ".
        if(view instanceof AdapterView)
        {
            AdapterView<?> list = (AdapterView<?>)view;
            for(int i = 0; i < list.getCount(); i++)
                print(list.getAdapter().getView(i, null, list), indent + "| ");
        }
        else if(view instanceof ViewGroup)
        {
            // Children print in layout order at the same indent.
            ViewGroup group = (ViewGroup)view;
            for(int i = 0; i < group.getChildCount(); i++)
                print(group.getChildAt(i), indent);
            // a row of buttons ends its line
            if(group.getChildAt(group.getChildCount() - 1) instanceof Button) System.out.println();
        }
        else if(view instanceof Button)
        {
            // Buttons print inline without a line break. A disabled button is marked "(off)".
            // Checked before TextView because Button is one.
            System.out.print("[" + ((Button)view).getText() + (view.isEnabled() ? "] " : " (off)] "));
        }
        else if(view instanceof TextView)
        {
            TextView text = (TextView)view;
            // An empty field with a hint prints the hint in parentheses. Otherwise the text
            // prints, even when it is empty.
            System.out.println(indent + (text.length() > 0 || text.getHint() == null ? text.getText() : "(" + text.getHint() + ")"));
        }
    }
}
