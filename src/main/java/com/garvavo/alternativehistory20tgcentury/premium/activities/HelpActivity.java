/*
 * Lists help topics in an expandable list. It registers itself on the engine's activity stack,
 * then attaches a HelpListViewAdapter built with this activity.
 */
package com.garvavo.alternativehistory20tgcentury.premium.activities;

import android.os.Bundle;
import android.widget.ExpandableListView;

import com.garvavo.alternativehistory20tgcentury.premium.R;
import com.garvavo.alternativehistory20tgcentury.premium.adapters.HelpListViewAdapter;
import com.garvavo.alternativehistory20tgcentury.premium.controllers.GameEngineController;

public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GameEngineController.addActivityToStack(this);
        setContentView(R.layout.activity_help);

        ExpandableListView expandableListView = findViewById(R.id.helpListView);
        expandableListView.setAdapter(new HelpListViewAdapter(this));
    }
}
