/*
 * Activity base class whose showOptionsMenu override always returns true.
 */
package app.common;

public abstract class BaseActivity extends com.ralvivia.freja.base.activities.BaseActivity {

    @Override
    protected boolean showOptionsMenu() {
        return true;
    }
}
