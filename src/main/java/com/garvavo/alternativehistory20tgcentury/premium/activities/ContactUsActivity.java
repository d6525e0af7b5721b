/*
 * Contact form whose Send button passes the entered subject and message to an email app, while
 * Cancel goes back and tapping the background closes the keyboard. On creation it also marks the
 * pause button as the checked speed button.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.CalendarController;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;
import com.garvavo.alternativehistory20tgcentury.premium.utils.KievanLog;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansButton;
import com.garvavo.alternativehistory20tgcentury.premium.widgets.OpenSansEditText;

public class ContactUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_contact_us);
        CalendarController.getInstance().setCheckedButton(R.id.pauseButton);
        OpenSansButton yesButton = findViewById(R.id.yesButton);
        yesButton.setText(R.string.espionage_btn_title_send);
        OpenSansButton noButton = findViewById(R.id.noButton);
        noButton.setText(R.string.cancel);
        OpenSansEditText subjectView = findViewById(R.id.subjectView);
        subjectView.removeWatcherCount();
        OpenSansEditText messageView = findViewById(R.id.messageView);
        messageView.removeWatcherCount();
        // The bare mailto: URI with ACTION_SENDTO limits the choice to email apps, while the
        // recipient is passed in EXTRA_EMAIL.
        yesButton.setOnClickListener(view -> {
            KievanLog.user("ContactUsActivity -> Send");
            String subject = subjectView.getText().toString();
            String message = messageView.getText().toString();
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@studio.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, message);
            // When no app can handle the intent the tap does nothing, which avoids the exception
            // that startActivity would throw.
            if (emailIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(emailIntent);
            }
        });
        // Calls the inherited onBackPressed directly, so Cancel behaves like the system back
        // action of the base class.
        noButton.setOnClickListener(view -> super.onBackPressed());
        // Tapping either background area hides the soft keyboard; the isActive check skips this
        // when no input is active.
        findViewById(R.id.constraint).setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) GameEngineController.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        findViewById(R.id.mainBackground).setOnClickListener(view -> {
            InputMethodManager imm = (InputMethodManager) GameEngineController.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

}
