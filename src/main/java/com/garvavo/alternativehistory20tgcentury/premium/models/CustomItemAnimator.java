package com.garvavo.alternativehistory20tgcentury.premium.models;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * The item animator of the messages list.
 */
public class CustomItemAnimator extends DefaultItemAnimator {
}
