package common;

/**
 * A main screen with the options menu.
 */
public abstract class CommonActivity extends app.common.BaseActivity {
}
