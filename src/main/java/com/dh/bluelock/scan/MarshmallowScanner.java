/*
 * Adds only a protected constructor that passes the context to LollipopScanner, so scanning works
 * exactly as it does there.
 */
package com.dh.bluelock.scan;

import android.content.Context;

/**
 * Scanner for API 23 and up; it scans as LollipopScanner does.
 */
public final class MarshmallowScanner extends LollipopScanner {

    protected MarshmallowScanner(Context context) {
        super(context);
    }
}
