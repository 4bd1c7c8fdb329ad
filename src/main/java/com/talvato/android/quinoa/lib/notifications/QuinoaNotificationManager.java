/*
 * Reads the config file left by the config download and returns its notification part. It returns
 * null when the reader yields no result or when the result carries no notification.
 */
package com.talvato.android.quinoa.lib.notifications;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigDownloadService;
import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsStatusResult;

/**
 * Loads the survey notification that came with the downloaded config.
 */
public class QuinoaNotificationManager {
    private final QuinoaContext quinoaContext;

    public QuinoaNotificationManager(QuinoaContext quinoaContext) {
        this.quinoaContext = quinoaContext;
    }

    public QuinoaNotification loadNotification() {
        ConfigSettingsStatusResult config =
                new ConfigFileReader().loadFromJson(ConfigDownloadService.getConfigFilePath(quinoaContext));
        return config != null ? config.getNotification() : null;
    }
}
