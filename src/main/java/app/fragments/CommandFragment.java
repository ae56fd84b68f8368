package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import adapters.HistoryAdapter;
import app.command.CommandRegistry;
import app.command.HhriUtils;
import app.model.CommandItem;
import app.model.MessageRecord;
import network.CommandClient;
import com.toro.lynxhandheld.R;
import com.toro.lynxhandheld.activities.LoginActivity;
import com.toro.lynxhandheld.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for the main command grid view
 */
public class CommandFragment extends Fragment implements View.OnClickListener
{
    private View rootView;

    // UI members
    private List<Button> digitButtons = new ArrayList<>();
    private Button button0;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button button7;
    private Button button8;
    private Button button9;
    private Button asteriskButton;
    private Button poundButton;
    private Button backButton;

    private TextView descriptionText;
    private TextView templateText;
    private TextView commandInput;

    /**
     * True while a send is pending; it outlives the view, so onCreateView can show the status
     * panel again for a view rebuilt mid-send.
     */
    private boolean sendingCommand = false;
    private View commandPanel;
    private View statusPanel;

    // method to send command string
    private void sendCommand(final String code)
    {
        // hide the command panel and show the status
        commandPanel.setVisibility(View.GONE);
        TextView status = (TextView)statusPanel.findViewById(R.id.cmd_status_message);
        status.setText(getActivity().getString(R.string.command_sending) + " " + code + " ...");
        statusPanel.setVisibility(View.VISIBLE);

        sendingCommand = true;
        // The terminating "#" is appended only here; code itself, as stored in history and shown
        // as last command, never carries it.
        CommandClient.getInstance().sendCommand(code + "#", new CommandClient.CommandCallback()
        {
            @Override
            public void onResult(boolean loginRequired, boolean timeout)
            {
                // Both callbacks reset the flag and restore the command panel before handling the
                // outcome, so the keypad is usable again whatever the result.
                sendingCommand = false;

                // show the command panel and hide the status
                commandPanel.setVisibility(View.VISIBLE);
                statusPanel.setVisibility(View.GONE);

                // nothing more to show if the user left the keypad before the answer came
                if(getActivity() == null) return;

                if(loginRequired)
                {
                    // send the user back to the login screen
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity in the task and
                    // finishes the activities above it.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else if(timeout)
                {
                    HhriUtils.showTimeoutAlert(getActivity());
                }
                else
                {
                    // display an error message
                    final String title = getActivity().getString(R.string.command_error_title);
                    final String message = getActivity().getString(R.string.command_error_message);
                    HhriUtils.showAlert(getActivity(), title, message);

                }
            }

            @Override
            public void onSent(final boolean success)
            {
                sendingCommand = false;

                // show the command panel and hide the status
                commandPanel.setVisibility(View.VISIBLE);
                statusPanel.setVisibility(View.GONE);

                // Locale.US keeps month names in English whatever the device language, e.g. "Mar
                // 05 14:30".
                final String currentTime = new SimpleDateFormat("MMM dd HH:mm", Locale.US).format(new Date());

                if(success)
                {
                    // Successful sends are recorded as Success; failed ones below as
                    // LynxNotReceived. Both count as a "last command" in onCreateView.
                    MainActivity.history.add(new MessageRecord(currentTime, code, MessageRecord.Status.Success));
                    Context context = getActivity();
                    // the toast is only shown when a dialog can be shown
					if(HhriUtils.canShowDialog(context))
					{
						CharSequence text = context.getString(R.string.command_processed);
						int duration = Toast.LENGTH_LONG;

						Toast toast = Toast.makeText(context, text, duration);
						toast.show();
					}
                }
                else
                {
                    MainActivity.history.add(new MessageRecord(currentTime, code, MessageRecord.Status.LynxNotReceived));

                    if(HhriUtils.canShowDialog(getActivity()))
                    {
                        final String title = getActivity().getString(R.string.command_received_title);
                        final String message = getActivity().getString(R.string.command_received_message);
                        HhriUtils.showAlert(getActivity(), title, message);
                    }

                }

                // The last-command view is looked up in the activity and may not be in its current
                // layout, or the user may have left the keypad, hence the null checks.
                TextView view = getActivity() == null ? null : (TextView)getActivity().findViewById(R.id.text_last_cmd);
                if(view != null)
                {
                    view.setText(getActivity().getString(R.string.command_last) + " " + code);
                }

                // The view fields and the static copies on MainActivity are cleared together so a
                // recreated view does not bring back the sent command.
                commandInput.setText("");
                MainActivity.commandInput = "";
                descriptionText.setText("");
                MainActivity.descriptionText = "";
                templateText.setText("");
                MainActivity.templateText = "";

                // update buttons after clearing input text TV
                updateButtons();

                // update the history list view every time command is sent
                refreshHistoryList();
            }

        });
    }

    /**
     * Update the command history list view from model
     */
    private void refreshHistoryList()
    {
        // A new adapter is set on the history list only if that list is present in the activity's
        // current layout, and only while the fragment still has an activity.
        if(getActivity() == null) return;
        final ListView list = (ListView)getActivity().findViewById(R.id.listViewCmdHistory);
        final HistoryAdapter adapter = new HistoryAdapter(this.getActivity(), R.layout.listview_item_row_history, MainActivity.history);
        if(list != null)
            list.setAdapter(adapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Set command string and description
     * @param textCommand command string
     * @param textDescription command description
     * @param textTemplate command text template
     */
    public void setCommandFields(final String textCommand, final String textDescription, final String textTemplate)
    {
        // show the command string
        commandInput.setText(textCommand);

        // update button visibility
        updateButtons();

        // show the stored description and template for commands longer than four characters
        if(commandInput.length() > 4)
        {
            // Only inputs longer than four characters restore the saved description and template;
            // shorter ones keep what updateButtons just set. onClick caches these values only up
            // to four characters.
            descriptionText.setText(textDescription);
            templateText.setText(textTemplate);
        }
    }

    /**
     * Enable/disable buttons to match currently matching set of commands
     * this method should be called after any change is made to the command string
     */
    public void updateButtons()
    {
        final String input = commandInput.getText().toString();

        final List<CommandItem> matchingEntries = CommandRegistry.getInstance().filterByInput(input);
        final List<Integer> matchingDigits = CommandRegistry.getInstance().collectMatches(input, matchingEntries);

        // enable or disable buttons for digits 0-9
        for(final Button button: digitButtons)
        {
            // A null digit list means no restriction, so every digit is enabled.
            if(matchingDigits == null)
            {
                button.setEnabled(true);
            }
            else
            {
                // Digit button labels must be plain integers; parseInt throws on anything else.
                Integer digit = Integer.parseInt(button.getText().toString());
                if(matchingDigits.contains(digit))
                {
                    button.setEnabled(true);
                }
                else
                {
                    button.setEnabled(false);
                }
            }
        }

        // enable or disable the # button
        final CommandItem matchingEntry = CommandRegistry.getInstance().findFirstMatch(input, matchingEntries);
        if(matchingEntry != null)
        {
            // "#" is enabled only when findFirstMatch returns an entry, so only such inputs can
            // reach sendCommand.
            poundButton.setEnabled(true);
        }
        else
        {
            poundButton.setEnabled(false);
        }

        CommandItem currentItem = matchingEntry;
        if(matchingEntries != null && matchingEntries.size() > 0)
        {
            // The first filtered entry, when there is one, is preferred over the exact match for
            // the description shown.
            currentItem = matchingEntries.get(0);
        }

        if(currentItem != null)
        {
            descriptionText.setText(currentItem.getLocalizedDescription());
            templateText.setText(currentItem.code);
            descriptionText.setVisibility(View.VISIBLE);
            templateText.setVisibility(View.VISIBLE);
        }
        else
        {
            descriptionText.setText("Command");
            templateText.setText("Command");
            // INVISIBLE rather than GONE keeps the space for these fields so the layout does not
            // jump.
            descriptionText.setVisibility(View.INVISIBLE);
            templateText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Handler for all command button clicks. This method ensures that users can only
     * build valid command strings.
     * @param v button clicked
     */
    @Override
    public void onClick(View v)
    {
        String currentCommand = commandInput.getText().toString();

        Button button = (Button)v;

        if(v.getId() == R.id.btnBack)
        {
            if(currentCommand.length() > 0)
            {
                // Drops the last character; an empty input stays empty.
                String shortCommand = currentCommand.substring(0, currentCommand.length() - 1);
                commandInput.setText(shortCommand);
            }

        }
        else if(v.getId() == R.id.btnAsterisk)
        {
            // just start over if the asterisk button is clicked
            commandInput.setText("*");
        }
        else if(v.getId() == R.id.btnPound)
        {
            // Without a network the send is skipped and the timeout alert shown instead.
            if(!HhriUtils.isNetworkAvailable(getActivity()))
            {
                HhriUtils.showTimeoutAlert(getActivity());
            }
            else
            {
                // the send button will only be enabled for valid commands. If it's clicked,
                // send the command string to the server
                sendCommand(currentCommand);
            }
            // nothing more to do here
            return;
        }
        else
        {
            String textDigit = button.getText().toString();
            commandInput.setText(currentCommand + textDigit);
        }

        // cache the current command in the model
        MainActivity.commandInput = commandInput.getText().toString();

        // update button visibility
        updateButtons();

        // cache description and template while the command has at most four characters
        if(MainActivity.commandInput.length() <= 4)
        {
            // Caches what updateButtons just displayed so setCommandFields can restore it on a
            // rebuilt view.
            MainActivity.descriptionText = descriptionText.getText().toString();
            MainActivity.templateText = templateText.getText().toString();
        }
    }

    /***
     * Method to inflate layout xml
     * @param inflater LayoutInflater to inflate with
     * @param container ViewGroup from which to inflate from
     * @param savedInstanceState Bundle instance state to use (unused)
     * @return View provided layout Views
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_main_command, container, false);
        // the retained fragment lets go of the buttons of an earlier view
        digitButtons.clear();

        button0 = (Button)rootView.findViewById(R.id.btn0);
        // digitButtons holds the ten digit buttons in order 0 to 9; their click listeners are set
        // in the loop below.
        digitButtons.add(button0);

        button1 = (Button)rootView.findViewById(R.id.btn1);
        digitButtons.add(button1);
        button1.setOnClickListener(this);

        button2 = (Button)rootView.findViewById(R.id.btn2);
        digitButtons.add(button2);
        button2.setOnClickListener(this);

        button3 = (Button)rootView.findViewById(R.id.btn3);
        digitButtons.add(button3);

        button4 = (Button)rootView.findViewById(R.id.btn4);
        digitButtons.add(button4);

        button5 = (Button)rootView.findViewById(R.id.btn5);
        digitButtons.add(button5);

        button6 = (Button)rootView.findViewById(R.id.btn6);
        digitButtons.add(button6);

        button7 = (Button)rootView.findViewById(R.id.btn7);
        digitButtons.add(button7);

        button8 = (Button)rootView.findViewById(R.id.btn8);
        digitButtons.add(button8);

        button9 = (Button)rootView.findViewById(R.id.btn9);
        digitButtons.add(button9);

        asteriskButton = (Button)rootView.findViewById(R.id.btnAsterisk);
        asteriskButton.setOnClickListener(this);
        poundButton = (Button)rootView.findViewById(R.id.btnPound);
        poundButton.setOnClickListener(this);
        backButton = (Button)rootView.findViewById(R.id.btnBack);
        backButton.setOnClickListener(this);

        for(Button button : digitButtons)
        {
            button.setOnClickListener(this);
        }

        // remove the 'send' button
        digitButtons.remove(poundButton);

        // set up last command TV
        List<MessageRecord> history = MainActivity.history;
        // Scans from the newest record back for the latest Success or LynxNotReceived entry. With
        // 3 records, i runs 1 to 3, reading indices 2, 1 and 0, then stops.
        if(history != null && history.size() > 0)
        {
            TextView view = (TextView)rootView.findViewById(R.id.text_last_cmd);
            for(int i = 1; ; i++)
            {
                MessageRecord lastCommand = MainActivity.history.get(MainActivity.history.size() - i);
                if(lastCommand.status == MessageRecord.Status.Success
                    || lastCommand.status == MessageRecord.Status.LynxNotReceived)
                {
                    view.setText(getString(R.string.command_last) + " " + lastCommand.id);
                    break;
                }
                if(i >= MainActivity.history.size())
                    break;
            }
        }

        // set up the command fields
        commandInput = (TextView)rootView.findViewById(R.id.textViewCmd);
        descriptionText = (TextView)rootView.findViewById(R.id.textViewCmdDesc);
        templateText = (TextView)rootView.findViewById(R.id.textViewCmdTemplate);
        // The command fields must be found before setCommandFields and updateButtons use them.
        CommandRegistry.getInstance().sortByDescription();

        // set field content from model
        setCommandFields(MainActivity.commandInput, MainActivity.descriptionText, MainActivity.templateText);


        commandPanel = rootView.findViewById(R.id.cmd_panel);
        statusPanel = rootView.findViewById(R.id.cmd_status);

        // Restores the sending state for a view rebuilt while a send was still pending.
        if(sendingCommand)
        {
            commandPanel.setVisibility(View.GONE);
            statusPanel.setVisibility(View.VISIBLE);
        }

        // set the initial state for all the buttons
        updateButtons();
        return rootView;
    }
}
