package app.common;

import com.ralvivia.freja.mobile.core.ClientConfiguration;
import com.ralvivia.freja.mobile.core.ConfigurationStore;
import com.ralvivia.freja.mobile.core.configuration.FmcTokenUsageEnum;
import com.ralvivia.freja.mobile.core.exceptions.FmcCodeException;
import com.ralvivia.freja.mobile.core.exceptions.FmcInternalException;

public abstract class BaseActivity extends com.ralvivia.freja.base.activities.BaseActivity {

    /**
     * Stores which token the app starts with, the offline or the online one.
     */
    protected void selectTokenUsage(FmcTokenUsageEnum usage) {
        try {
            ClientConfiguration configuration = ConfigurationStore.loadConfiguration(false);
            configuration.setDefaultToken(usage);
            ConfigurationStore.saveConfiguration(configuration);
        } catch (FmcInternalException | FmcCodeException e) {
            handleError(e);
        }
    }

    @Override
    protected boolean showOptionsMenu() {
        return true;
    }
}
