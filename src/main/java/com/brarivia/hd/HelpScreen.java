/*
 * Shows the four help strings joined by blank lines, with four buttons that this activity handles
 * itself. Three buttons open a page in the browser through HoneyDewScreen.doBrowser, and the
 * fourth starts a mail to support.
 */
package com.brarivia.hd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarivia.util.PlatformUtilities;

/**
 * Help text, with buttons for the calling screen's help page (extra "helpScreen"), the user
 * manual, the forums and a mail to support.
 */
public class HelpScreen extends Activity implements View.OnClickListener
{
    /**
     * The key of the extra that carries the calling screen's help page name, for example
     * HELP_PAGE_ANDROID_ADD, which gives HELP_SITE + "android-add".
     */
    public static final String INTENT_EXTRA_HELP_SCREEN = "helpScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("HoneyDew Help");
        setContentView(R.layout.help_screen);

        ((TextView) findViewById(R.id.Text)).setText(getString(R.string.help1) + "\n\n" + getString(R.string.help2)
                + "\n\n" + getString(R.string.help3) + "\n\n" + getString(R.string.help4));
        // One listener serves all four buttons; onClick tells them apart by view id.
        findViewById(R.id.ScreenHelpButton).setOnClickListener(this);
        findViewById(R.id.UserManualButton).setOnClickListener(this);
        findViewById(R.id.ForumsButton).setOnClickListener(this);
        findViewById(R.id.EmailButton).setOnClickListener(this);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ScreenHelpButton:
            // The page name is read from the intent that opened this screen and appended to the
            // help site's base URL.
            HoneyDewScreen.doBrowser(this, HdConstants.HELP_SITE + getIntent().getStringExtra(INTENT_EXTRA_HELP_SCREEN));
            break;
        case R.id.UserManualButton:
            HoneyDewScreen.doBrowser(this, HdConstants.HELP_SITE + HdConstants.HELP_PAGE_USER_MANUAL);
            break;
        case R.id.ForumsButton:
            HoneyDewScreen.doBrowser(this, HdConstants.FORUMS_URL);
            break;
        case R.id.EmailButton:
            // Opens a mail to the support address with the subject "HoneyDew Support" and an empty
            // body.
            PlatformUtilities.email(this, HdConstants.SUPPORT_EMAIL, "", "HoneyDew Support", "", null, null, null);
            break;
        }
    }
}
