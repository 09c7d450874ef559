package com.j.y.daddy.customizer;

import android.app.Activity;

/**
 * build.prop editor (menu 403).
 */
public class BuildPropManager extends Activity {
}
