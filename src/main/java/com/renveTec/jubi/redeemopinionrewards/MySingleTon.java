/*
 * The first getInstance call builds the queue from its Context; later calls get the same instance,
 * and the Context they pass is ignored.
 */
package com.renveTec.jubi.redeemopinionrewards;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the process, made from the application context.
 */
public class MySingleTon {

    private static MySingleTon instance;
    private final RequestQueue requestQueue;

    private MySingleTon(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Synchronized so that two threads cannot both see null and build two queues.
     */
    public static synchronized MySingleTon getInstance(Context context) {
        if (instance == null) {
            instance = new MySingleTon(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
