// Stand-in for Play services' com.google.android.gms.common.api.ResultCallback: receives a games
// call's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
