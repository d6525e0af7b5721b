/*
 * Shows the authors screen, registers it on the game engine's activity stack, and opens the same
 * external web page whenever the link text or the logo is tapped.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

public class AuthorsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameEngineController.addActivityToStack(this);

        setContentView(R.layout.activity_authors);

        // The link text and the logo each fire an ACTION_VIEW intent for one fixed URI, so the
        // system hands it to whichever app handles web links.
        findViewById(R.id.linkText).setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://studio.example"));
            startActivity(i);
        });

        findViewById(R.id.logo).setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://studio.example"));
            startActivity(i);
        });
    }
}
