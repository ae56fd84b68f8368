/*
 * Runs MainActivity under Robolectric after loading the command set for a chosen satellite type.
 * Tests drive it by clicking buttons, tabs, list rows and menu items. start resets the static
 * keypad fields, which outlive activities, so no test sees another's input. press clicks keys only
 * after asserting that each one is enabled. The tests cover which digits the keypad offers, the
 * keypad after a recreate, the history's size, order, refill and clearing, the reference sort and
 * tap, and the view intents of the about buttons.
 */
package com.toro.lynxhandheld.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.command.AppPrefs;
import app.command.CommandRegistry;
import app.command.HhriUtils;
import app.model.CommandItem;
import app.model.MessageRecord;
import com.toro.lynxhandheld.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * Index i holds the button for digit i. press and enabledDigits both rely on this order.
     */
    static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};

    public static ActivityController<MainActivity> start(int satelliteType)
    {
        AppPrefs.setSatelliteType(satelliteType);
        // The type is stored first because loadCommands picks the command sets from the stored
        // satellite type.
        CommandRegistry.getInstance().loadCommands();
        // These statics outlive activities, so they are reset here to keep input from an earlier
        // test out of this one.
        MainActivity.commandInput = "";
        MainActivity.descriptionText = "";
        MainActivity.templateText = "";
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static void press(MainActivity activity, String keys)
    {
        for(char c : keys.toCharArray())
        {
            // Only digits and '*', '#' and '<' are handled. For a digit, c - '0' gives its index
            // in DIGITS.
            int id = c == '*' ? R.id.btnAsterisk : c == '#' ? R.id.btnPound : c == '<' ? R.id.btnBack : DIGITS[c - '0'];
            View button = activity.findViewById(id);
            // The test fails at the first key the keypad has turned off, instead of clicking it
            // anyway.
            assertTrue("key " + c, button.isEnabled());
            button.performClick();
        }
        // One idle after all the keys applies whatever the clicks posted to the main looper.
        shadowOf(activity.getMainLooper()).idle();
    }

    static String enabledDigits(MainActivity activity)
    {
        // Collects the enabled digits in ascending order, for example "01234" when digits 0 to 4
        // are on.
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
        MainActivity activity = start(9).get();
        assertEquals("", enabledDigits(activity));
        press(activity, "*");
        assertEquals("01234", enabledDigits(activity));
        // "*42" matches a template, so its description and template show, but '#' stays off until
        // the template's fields are typed.
        press(activity, "42");
        assertEquals("Decoder Test", text(activity, R.id.textViewCmdDesc));
        assertEquals("*42 AAAA", text(activity, R.id.textViewCmdTemplate));
        assertFalse(activity.findViewById(R.id.btnPound).isEnabled());
        // After "*421234" no digit can follow and '#' turns on.
        press(activity, "1234");
        assertEquals("", enabledDigits(activity));
        assertTrue(activity.findViewById(R.id.btnPound).isEnabled());
        // '<' removes the last digit, so "*421234" becomes "*42123" and '#' turns off again.
        press(activity, "<");
        assertEquals("*42123", text(activity, R.id.textViewCmd));
        assertFalse(activity.findViewById(R.id.btnPound).isEnabled());
    }

    @Test
    public void rotatedKeypadLetsGoOfItsOldButtons()
    {
        ActivityController<MainActivity> controller = start(9);
        // Held from before the recreate, to check below that the new keypad no longer updates it.
        View oldDigit = controller.get().findViewById(R.id.btn0);
        controller.recreate();
        press(controller.get(), "*");
        assertEquals("01234", enabledDigits(controller.get()));
        assertFalse(oldDigit.isEnabled());
    }

    @Test
    public void historyIsKeptNewestFirstRefillsTheKeypadAndClears()
    {
        ActivityController<MainActivity> first = start(9);
        // 51 sends: only the newest 50 are kept
        for(int i = 0; i < 49; i++)
            MainActivity.history.add(new MessageRecord("Feb 01 10:00", "*1" + i, MessageRecord.Status.Success));
        MainActivity.history.add(new MessageRecord("Mar 01 10:00", "*0", MessageRecord.Status.Success));
        MainActivity.history.add(new MessageRecord("Mar 01 10:05", "*421234", MessageRecord.Status.LynxNotReceived));
        // pause writes the 51 records. The next start reads back only 50.
        first.pause().stop().destroy();

        MainActivity activity = start(9).get();
        assertEquals(50, MainActivity.history.size());
        show(activity, R.id.tab_history);
        ListView list = (ListView)activity.findViewById(R.id.listViewCmdHistory);
        assertEquals(50, list.getCount());
        // Position 0 is the last record added, because the history adapter mirrors positions.
        MessageRecord newest = (MessageRecord)list.getItemAtPosition(0);
        assertEquals("*421234", newest.id);
        assertEquals(MessageRecord.Status.LynxNotReceived, newest.status);

        // Tapping the newest record puts its code in the keypad along with the description of the
        // command it completes, and '#' is on because the code is complete.
        shadowOf(list).performItemClick(0);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("*421234", text(activity, R.id.textViewCmd));
        assertEquals("Decoder Test", text(activity, R.id.textViewCmdDesc));
        assertTrue(activity.findViewById(R.id.btnPound).isEnabled());

        show(activity, R.id.tab_history);
        // The clear item asks for confirmation first. Only the positive button empties both the
        // list and the file.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_clear));
        AlertDialog dialog = (AlertDialog)ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // The list is looked up again after the dialog, and the file is read back to confirm it
        // was emptied too.
        list = (ListView)activity.findViewById(R.id.listViewCmdHistory);
        assertEquals(0, list.getCount());
        assertEquals(0, HhriUtils.readHistory(activity, MainActivity.HISTORY_FILE).size());
    }

    @Test
    public void referenceSortsAndBeginsTheTappedCommand()
    {
        MainActivity activity = start(9).get();
        show(activity, R.id.tab_reference);
        ListView list = (ListView)activity.findViewById(R.id.listViewReference);
        MenuItem sort = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_sort);
        // The menu title follows the order. The letters title shows while sorted by description
        // and the numbers title after switching to code order.
        assertEquals(activity.getString(R.string.references_sort_letters), sort.getTitle());
        assertEquals("All Stations Off", ((CommandItem)list.getItemAtPosition(0)).getLocalizedDescription());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_sort));
        assertEquals(activity.getString(R.string.references_sort_numbers), sort.getTitle());
        assertEquals("*0", ((CommandItem)list.getItemAtPosition(0)).code);
        // In code order, "*42 AAAA" is the fifth command of this set.
        assertEquals("*42 AAAA", ((CommandItem)list.getItemAtPosition(4)).code);

        shadowOf(list).performItemClick(4);
        shadowOf(activity.getMainLooper()).idle();
        // Only the template's fixed start goes into the input, while the description and full
        // template still show.
        assertEquals("*42", text(activity, R.id.textViewCmd));
        assertEquals("Decoder Test", text(activity, R.id.textViewCmdDesc));
        assertEquals("*42 AAAA", text(activity, R.id.textViewCmdTemplate));
    }

    @Test
    public void aboutButtonsOpenTheirAddresses()
    {
        // Type 0 loads the common commands alone, which is enough for the about screen.
        MainActivity activity = start(0).get();
        show(activity, R.id.tab_about);
        int[] buttons = {R.id.about_ask_toro_button, R.id.about_privacy_policy_button, R.id.about_eula_button};
        int[] urls = {R.string.ask_toro_url, R.string.privacy_policy_url, R.string.eula_url};
        for(int i = 0; i < buttons.length; i++)
        {
            activity.findViewById(buttons[i]).performClick();
            // getNextStartedActivity hands out each started intent once, so each button's intent
            // is read right after its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(activity.getString(urls[i]), intent.getDataString());
        }
    }
}
