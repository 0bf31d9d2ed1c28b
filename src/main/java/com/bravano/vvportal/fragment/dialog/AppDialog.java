package com.bravano.vvportal.fragment.dialog;

import androidx.fragment.app.DialogFragment;

/** The dialog the application keeps open across screens. */
public class AppDialog extends DialogFragment {
}
