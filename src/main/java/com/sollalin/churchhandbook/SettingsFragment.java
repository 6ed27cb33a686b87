/*
 * Empty fragment with no views or behavior of its own.
 */
package com.sollalin.churchhandbook;

import android.support.v4.app.Fragment;

public class SettingsFragment extends Fragment{
}
