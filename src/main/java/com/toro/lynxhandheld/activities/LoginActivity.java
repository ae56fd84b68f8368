/*
 * Takes a server address, user name and password, saves the address and asks CommandClient to log
 * in. When the server accepts, it stores the user name, reloads the command registry and starts
 * MainActivity. If a token is already stored, MainActivity starts at once from onCreate. Failures
 * show alerts: a timeout gets its own alert, any other request failure gets a login error, and
 * rejected credentials get an invalid-login message.
 */
package com.toro.lynxhandheld.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import app.command.AppPrefs;
import app.command.CommandRegistry;
import app.command.HhriUtils;
import network.CommandClient;
import com.toro.lynxhandheld.R;

/**
 * The launcher: logs in to the command server and opens MainActivity. It stays below
 * MainActivity, so a login that the server asks for comes back to it.
 */
public class LoginActivity extends Activity implements View.OnClickListener
{
    private EditText serverText;
    private EditText userText;
    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        serverText = (EditText)findViewById(R.id.login_server);
        userText = (EditText)findViewById(R.id.login_user);
        passwordText = (EditText)findViewById(R.id.login_password);
        // The user name is trimmed only for display. What the user types is stored as typed.
        serverText.setText(AppPrefs.getBaseApiUrl());
        userText.setText(AppPrefs.getUserName().trim());
        findViewById(R.id.login_button).setOnClickListener(this);

        // a stored token is still logged in
        if(AppPrefs.getToken() != null)
            openMain();
    }

    private void openMain()
    {
        // This activity is not finished, so it stays on the back stack below MainActivity.
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    public void onClick(View v)
    {
        // Saved before the request because CommandClient builds the request URL from the stored
        // address.
        AppPrefs.setBaseApiUrl(serverText.getText().toString());
        // Read here on the main thread and captured, so it is stored only if the login succeeds.
        final String userName = userText.getText().toString();
        CommandClient.getInstance().login(userName, passwordText.getText().toString(), new CommandClient.CommandCallback()
        {
            @Override
            public void onResult(boolean loginRequired, boolean timeout)
            {
                // onResult comes only from a failed request. A timeout gets its own alert, and
                // anything else falls back to the generic login error.
                if(timeout)
                    HhriUtils.showTimeoutAlert(LoginActivity.this);
                else
                    HhriUtils.showAlert(LoginActivity.this, getString(R.string.login_failed_title), getString(R.string.login_error_message));
            }

            @Override
            public void onSent(boolean success)
            {
                // false means the server answered that a login is needed, which for this request
                // means it rejected the credentials.
                if(!success)
                {
                    HhriUtils.showAlert(LoginActivity.this, getString(R.string.login_failed_title), getString(R.string.login_invalid_message));
                    return;
                }
                // Stored only after acceptance, so a failed attempt leaves the previous user name
                // in preferences.
                AppPrefs.setUserName(userName);
                // the login stored the satellite type, which picks the command sets
                CommandRegistry.getInstance().loadCommands();
                openMain();
            }
        });
    }
}
