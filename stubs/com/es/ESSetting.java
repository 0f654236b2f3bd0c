// Stand-in for the ES ad SDK's settings: only the device's language code, set by ESActivity.onCreate.
package com.es;

public class ESSetting {
    public static String currentLanguage;
}
