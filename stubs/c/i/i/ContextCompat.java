package c.i.i;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the context compat helper that the app calls under this name.
 */
public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
