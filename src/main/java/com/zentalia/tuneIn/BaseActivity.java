/*
 * Empty FragmentActivity subclass that adds no state or behavior of its own.
 */
package com.zentalia.tuneIn;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {

}
