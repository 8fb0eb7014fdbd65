package com.microsoft.appcenter.crashes;

import com.microsoft.appcenter.utils.ShutdownHelper;

class b_2 implements Thread.UncaughtExceptionHandler {

    // Handler that was installed before this one.
    private Thread.UncaughtExceptionHandler b;
    // When set, the previous handler is not kept.
    private boolean a = false;

    void a() {
        // Overwrite the default exception handler.
        if (!a) {
            // Keeps the handler found at install time so crashes can be passed on to it; b() puts
            // it back as the default.
            b = Thread.getDefaultUncaughtExceptionHandler();
        } else {
            b = null;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    void b() {
        Thread.setDefaultUncaughtExceptionHandler(b);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The crash is recorded before the previous handler runs, since that handler may end the
        // process.
        Crashes.getInstance().saveUncaughtException(thread, throwable);
        if (b != null) {
            b.uncaughtException(thread, throwable);
        } else {
            ShutdownHelper.shutdown(10);
        }
    }
}
