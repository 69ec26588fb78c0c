package com.syterio.android.business.controls.environment;

import java.io.Serializable;

/**
 * One entry of the environment config: its title (DEV, TEST, PRE, PRD) and its URL.
 */
public class EnvConfig implements Serializable {
    public String configTitle;
    public String configValue;

    public String getConfigTitle() {
        return configTitle;
    }

    public String getConfigValue() {
        return configValue;
    }
}
