// Stand-in for the ES ad SDK's settings: only the device's language code.
package com.es;

import java.util.Locale;

public class ESSetting {
    public static String currentLanguage = Locale.getDefault().getLanguage();
}
