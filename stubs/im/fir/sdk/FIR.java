// Stand-in for the crash-report service's SDK, which no registry serves: the app only starts it.
package im.fir.sdk;

import android.content.Context;

public class FIR {

    public static void init(Context context) {
    }
}
