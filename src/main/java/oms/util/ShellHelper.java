package oms.util;

import android.util.Log;

import org.eclipse.swt.widgets.Shell;

public class ShellHelper {
    
    /**
     * run a runner asynchronously on the shell's display, logging any exception it throws
     * 
     * @param TAG the log tag
     * @param shell the shell whose display runs the runner
     * @param runner the runner to execute
     */
    public static void safeAsyncCall(final String TAG, final Shell shell, final Runnable runner) {
        // If any check fails, the call is dropped silently. Otherwise this returns at once, and
        // the runner runs later on the display thread.
        if (shell != null && !shell.isDisposed() && shell.getDisplay() != null && runner != null) {
            shell.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    // Exceptions are logged, not passed to the event loop. Errors still propagate.
                    try {
                        runner.run();
                    } catch (Exception e) {
                        Log.d(TAG, e);
                    }
                }
            });
        }
    }
}
