/*
 * Builds the about dialog. newInstance packs the launcher icon, a localized title and the
 * installed version name into the general dialog's arguments. findViews then fills the about texts
 * in the current language and wires four buttons, each handing a web address or an e-mail draft to
 * another app through an intent. The social page button opens the page in its own app when a
 * recent enough version of it is installed, and in a browser otherwise.
 */
package eu.obdalia.colorplanet.dialog;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import eu.obdalia.colorplanet.CPApplication;
import eu.obdalia.colorplanet.R;

public class AboutDialog extends CPRGeneralDialog {

    public static AboutDialog newInstance() {
        final CPApplication app = CPApplication.getInstance();

        // Fallback text kept when the package manager cannot find this app's own package info.
        String versionName = app.getLocalizedString(R.string.aboutUnknownVersion);
        try {
            // Flag 0 requests no extra package data; only versionName is read.
            versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        AboutDialog dialog = new AboutDialog();
        // The same launcher icon serves for day and night, the version name fills the message
        // slot, and the only button closes the dialog.
        dialog.setArguments(newInstanceBundle(R.mipmap.ic_launcher, R.mipmap.ic_launcher,
                app.getLocalizedString(R.string.aboutTitle),
                versionName,
                0,
                R.string.dialogClose, 0));
        return dialog;
    }

    @Override
    int getLayoutResource() {
        return R.layout.dialog_about;
    }


    @Override
    void findViews(View v) {
        // Runs the parent's view setup before the about-specific texts and buttons below are
        // styled.
        super.findViews(v);

        final CPApplication app = CPApplication.getInstance();
        DialogStyler styler = CPApplication.getInstance().getDialogStyler();

        styler.styleTextView(v, R.id.aboutText1, app.getLocalizedString(R.string.aboutText1));
        styler.styleTextView(v, R.id.aboutText2, app.getLocalizedString(R.string.aboutText2));
        styler.styleTextView(v, R.id.aboutText3, app.getLocalizedString(R.string.aboutText3));

        styler.styleTextView(v, R.id.aboutThanks, app.getLocalizedString(R.string.aboutThanks));

        styler.styleTextView(v, R.id.aboutTranslateTitle, app.getLocalizedString(R.string.aboutTranslateTitle));
        styler.styleTextView(v, R.id.aboutTranslateInfo, app.getLocalizedString(R.string.aboutTranslateInfo));

        styler.styleTextView(v, R.id.aboutWikiTitle, app.getLocalizedString(R.string.aboutWikiTitle));
        styler.styleTextView(v, R.id.aboutWikiInfo, app.getLocalizedString(R.string.aboutWikiInfo));

        styler.styleTextView(v, R.id.aboutFeedback, app.getLocalizedString(R.string.aboutFeedback));

        // Each button gets its localized label and starts an ACTION_VIEW intent for a fixed
        // address, leaving the system to choose the app that opens it.
        Button buttonDiscord = v.findViewById(R.id.aboutFeedbackButtonDiscord);
        buttonDiscord.setText(app.getLocalizedString(R.string.aboutFeedbackButtonDiscord));
        buttonDiscord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://chat.example/invite"));
                startActivity(browserIntent);
            }
        });

        Button buttonFacebook = v.findViewById(R.id.aboutFeedbackButtonFacebook);
        buttonFacebook.setText(app.getLocalizedString(R.string.aboutFeedbackButtonFacebook));
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://social.example/gamepage/";
                // Switches to the app's own URI scheme only when hasFBApp confirms a suitable
                // install; otherwise the web address is kept so a browser can open it.
                if (hasFBApp()) {
                    url = "fb://page/1000000000000000";
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        Button buttonTranslate = v.findViewById(R.id.aboutTranslateGoto);
        buttonTranslate.setText(app.getLocalizedString(R.string.aboutTranslateGoto));
        buttonTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://translate.example/";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        Button buttonRequestWikiAccount = v.findViewById(R.id.aboutWikiRequestAccount);
        buttonRequestWikiAccount.setText(app.getLocalizedString(R.string.aboutWikiRequestAccount));
        buttonRequestWikiAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps; the subject
                // includes the current user's name from the app data.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "CPR Wiki account request: " + CPApplication.getInstance().getData().getUser().name);
                intent.putExtra(Intent.EXTRA_TEXT, "I want to help out translating the Color Planet Resources wiki");
                startActivity(Intent.createChooser(intent, "Select your e-mailer"));
            }
        });
    }

    /**
     * Returns true only when the package has a launch intent and its versionCode is at or above a
     * fixed minimum; any exception, including a null context or an uninstalled package, gives
     * false.
     */
    private boolean hasFBApp() {
        try {
            PackageManager pm = getContext().getPackageManager();
            if (pm != null && pm.getLaunchIntentForPackage("com.facebook.katana") != null) {
                PackageInfo pi = pm.getPackageInfo("com.facebook.katana", 0);
                if (pi.versionCode >= 3002850) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
