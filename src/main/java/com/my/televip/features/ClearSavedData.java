package com.my.televip.features;

import com.my.televip.Database.MessageDatabase;
import com.my.televip.logging.Logger;
import com.my.televip.messages.ForgetKeptDeleted;

/**
 * Wipes the module's own saved data: the message database, the kept deleted messages and the
 * kept secret media. Each step runs even if an earlier one fails.
 */
public final class ClearSavedData {
    private ClearSavedData() {}

    public static void run() {
        try {
            // Each wipe has its own try so a failing step cannot keep the later ones from running.
            MessageDatabase.deleteAll();
        } catch (Throwable t) {
            Logger.e(t);
        }
        try {
            ForgetKeptDeleted.run();
        } catch (Throwable t) {
            Logger.e(t);
        }
        try {
            KeptSecretMedia.clear();
        } catch (Throwable t) {
            Logger.e(t);
        }
    }
}
