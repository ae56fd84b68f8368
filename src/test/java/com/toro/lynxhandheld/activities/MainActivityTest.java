package com.toro.lynxhandheld.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.command.AppPrefs;
import app.command.CommandRegistry;
import app.model.MessageRecord;
import com.toro.lynxhandheld.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    static MainActivity start(int satelliteType)
    {
        AppPrefs.setSatelliteType(satelliteType);
        CommandRegistry.getInstance().loadCommands();
        MainActivity.commandInput = "";
        MainActivity.descriptionText = "";
        MainActivity.templateText = "";
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void press(MainActivity activity, String keys)
    {
        for(char c : keys.toCharArray())
        {
            int id = c == '*' ? R.id.btnAsterisk : c == '#' ? R.id.btnPound : c == '<' ? R.id.btnBack : DIGITS[c - '0'];
            View button = activity.findViewById(id);
            assertTrue("key " + c, button.isEnabled());
            button.performClick();
        }
        shadowOf(activity.getMainLooper()).idle();
    }

    static String enabledDigits(MainActivity activity)
    {
        String rv = "";
        for(int i = 0; i < 10; i++)
            if(activity.findViewById(DIGITS[i]).isEnabled()) rv += i;
        return rv;
    }

    static String text(MainActivity activity, int id)
    {
        return ((TextView)activity.findViewById(id)).getText().toString();
    }

    static void show(MainActivity activity, int tab)
    {
        activity.findViewById(tab).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void keypadFollowsTheCommandSet()
    {
        MainActivity activity = start(9);
        assertEquals("", enabledDigits(activity));
        press(activity, "*");
        assertEquals("01234", enabledDigits(activity));
        press(activity, "42");
        assertEquals("Decoder Test", text(activity, R.id.textViewCmdDesc));
        assertEquals("*42 AAAA", text(activity, R.id.textViewCmdTemplate));
        assertFalse(activity.findViewById(R.id.btnPound).isEnabled());
        press(activity, "1234");
        assertEquals("", enabledDigits(activity));
        assertTrue(activity.findViewById(R.id.btnPound).isEnabled());
        press(activity, "<");
        assertEquals("*42123", text(activity, R.id.textViewCmd));
        assertFalse(activity.findViewById(R.id.btnPound).isEnabled());
    }
}
