package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.toro.lynxhandheld.R;

/**
 * Fragment for app credits
 */
public class AboutFragment extends Fragment implements View.OnClickListener
{
    @Override
    public void onResume()
    {
        super.onResume();
    }

    /***
     * Open the link to the ask page
     */
    public void openAskPage()
    {
        // The address comes from a string resource, so the page can differ per locale without
        // changing this code.
        Uri uri = Uri.parse(getString(R.string.ask_toro_url));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException if no installed app can view the URI.
        startActivity(browserIntent);
    }

    /***
     * Open the link to the EULA page
     */
    public void openEulaPage()
    {
        Uri uri = Uri.parse(getString(R.string.eula_url));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    /***
     * Open the Link to Privacy Policy Page
     */
    public void openPrivacyPolicyPage()
    {
        Uri uri = Uri.parse(getString(R.string.privacy_policy_url));
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(browserIntent);
    }

    /***
     * Listening when button clicked
     * @param v View clicked
     */
    @Override
    public void onClick(View v)
    {
        // All three buttons share this listener; any other view id falls to default and is
        // ignored.
        switch(v.getId())
        {
            case R.id.about_ask_toro_button:
                openAskPage();
                break;
            case R.id.about_privacy_policy_button:
                openPrivacyPolicyPage();
                break;
            case R.id.about_eula_button:
                openEulaPage();
                break;
            default:
                break;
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main_about, container, false);
        // setup buttons
        view.findViewById(R.id.about_ask_toro_button).setOnClickListener(this);
        view.findViewById(R.id.about_privacy_policy_button).setOnClickListener(this);
        view.findViewById(R.id.about_eula_button).setOnClickListener(this);

        TextView tv = (TextView) view.findViewById(R.id.about_version);
        // The version number is fixed text appended after the localized label, so it has to be
        // edited here when the build changes.
        tv.setText(getString(R.string.about_version) + " 2.2 (84)");

        // hide the API view
        view.findViewById(R.id.about_api_view).setVisibility(View.GONE);


        return view;
    }


}
