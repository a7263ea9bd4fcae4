// Stand-in for the support-desk library's helper (a Zendesk-like SDK set up at start); the app
// only builds it, so it keeps the application context and nothing more.
package unnamed;

import android.content.Context;

public final class SupportHelper {
    private final Context context;

    public SupportHelper(Context context) {
        this.context = context.getApplicationContext();
    }
}
