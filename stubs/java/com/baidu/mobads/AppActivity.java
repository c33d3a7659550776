// Stand-in for the Baidu ad SDK's AppActivity: only the static action-bar theme setting.
package com.baidu.mobads;

public class AppActivity {
    private static ActionBarColorTheme actionBarColorTheme;

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
        actionBarColorTheme = theme;
    }

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }
}
