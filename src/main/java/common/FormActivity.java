package common;

/**
 * A screen where the user types into fields on the app's keyboard (codes and PINs), with the
 * options menu.
 */
public abstract class FormActivity extends app.common.BaseActivity {
}
