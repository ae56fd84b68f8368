/*
 * Shows one of four screens at a time in a single container, putting in a new fragment for each
 * tab tap. The sent-command history and the keypad's command, description and template are static
 * fields, so they outlive each fragment and activity instance. The history is loaded from a file
 * in onCreate and written back in onPause. The history and reference screens call back through
 * their listener interfaces, which set the keypad fields and switch to the keypad.
 */
package com.toro.lynxhandheld.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.command.CommandRegistry;
import app.command.HhriUtils;
import app.fragments.AboutFragment;
import app.fragments.CommandFragment;
import app.fragments.HistoryFragment;
import app.fragments.ReferenceFragment;
import app.model.CommandItem;
import app.model.MessageRecord;
import com.toro.lynxhandheld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the keypad, history, reference and about screens, one at a time, and the state that they
 * share.
 */
public class MainActivity extends FragmentActivity implements HistoryFragment.HistoryListener, ReferenceFragment.ReferenceListener, View.OnClickListener
{
    /**
     * CommandClient.clearHistory empties this same file.
     */
    public static final String HISTORY_FILE = "history";

    // sent commands, oldest first
    public static List<MessageRecord> history = new ArrayList<MessageRecord>();

    // the keypad's command, description and template, kept while other screens show
    public static String commandInput = "";
    /**
     * Set by showCommand and reset to empty by the tests before each start.
     */
    public static String descriptionText = "";
    public static String templateText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Replaces the static list with the file's contents on every create. Records held only in
        // memory are kept only if onPause wrote them first.
        history = HhriUtils.readHistory(this, HISTORY_FILE);

        findViewById(R.id.tab_command).setOnClickListener(this);
        findViewById(R.id.tab_history).setOnClickListener(this);
        findViewById(R.id.tab_reference).setOnClickListener(this);
        findViewById(R.id.tab_about).setOnClickListener(this);

        // Only a fresh start adds the keypad. After a recreate, the fragment manager restores the
        // screen that was showing.
        if(savedInstanceState == null)
            showScreen(new CommandFragment());
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Writing on every pause keeps the file up to date whenever the activity leaves the
        // foreground.
        HhriUtils.writeHistory(this, HISTORY_FILE, history);
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.tab_command:
                showScreen(new CommandFragment());
                break;
            case R.id.tab_history:
                showScreen(new HistoryFragment());
                break;
            case R.id.tab_reference:
                showScreen(new ReferenceFragment());
                break;
            case R.id.tab_about:
                showScreen(new AboutFragment());
                break;
            default:
                break;
        }
    }

    private void showScreen(final Fragment fragment)
    {
        // replace removes whatever screen is in the container. The transaction is not added to the
        // back stack, so the back key does not step through screens.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainStackFragment1, fragment).commit();
    }

    /**
     * Opens the keypad filled with the code, and the description and template of its command
     */
    private void showCommand(final String code, final CommandItem command)
    {
        // The fields are filled before the keypad is shown. A null command clears the description
        // and template, while the code still fills the input.
        commandInput = code;
        descriptionText = command != null ? command.getLocalizedDescription() : "";
        templateText = command != null ? command.code : "";
        showScreen(new CommandFragment());
    }

    @Override
    public void onEntrySelected(final MessageRecord cmd)
    {
        CommandRegistry registry = CommandRegistry.getInstance();
        // filterByInput narrows the registry to candidates for the stored code, and findFirstMatch
        // picks one whose template the code completes. If none matches, the keypad gets the code
        // alone.
        showCommand(cmd.id, registry.findFirstMatch(cmd.id, registry.filterByInput(cmd.id)));
    }

    @Override
    public void onReferenceSelected(final CommandItem command)
    {
        // the fixed start of a template is the "*" and the digits before its first field
        showCommand(command.code.replaceFirst("^(\\*[0-9]*).*$", "$1"), command);
    }
}
