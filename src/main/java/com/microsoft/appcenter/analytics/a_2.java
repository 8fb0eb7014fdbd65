package com.microsoft.appcenter.analytics;

import android.content.Context;

import com.microsoft.appcenter.channel.AbstractChannelListener;
import com.microsoft.appcenter.channel.Channel;
import com.microsoft.appcenter.ingestion.models.Log;
import com.microsoft.appcenter.ingestion.models.one.PartAUtils;
import com.microsoft.appcenter.utils.storage.SharedPreferencesManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Scope node with an optional parent. It is enabled only if it and all of its
 * parents are enabled in storage.
 */
public class a_2 {

    private final String a;
    private final b_2 d;
    final a_2 b;
    private final Map<String, String> c = new HashMap<String, String>();

    Context e;
    private Channel f;

    a_2(String name, a_2 parent) {
        this.a = name;
        this.b = parent;
        // The listener is created once per scope and kept final, so f() always returns the same
        // instance for this scope.
        d = new b_2(this);
    }

    public b_2 f() {
        return d;
    }

    /**
     * Attaches the context and channel and registers the listener on the channel.
     */
    void g(Context context, Channel channel) {
        this.e = context;
        this.f = channel;
        // Registration comes last, so the listener never runs before the context and channel
        // fields are set.
        channel.addListener(d);
    }

    static Channel.Listener d() {
        return new AbstractChannelListener() {
            @Override
            public void onPreparingLog(Log log, String groupId) {
                a_2.b(log);
            }
        };
    }

    private static void b(Log log) {
    }

    // Storage key of the enabled flag for this scope.
    private String e() {
        String prefix = Analytics.getInstance().getEnabledPreferenceKeyPrefix();
        return prefix + PartAUtils.getTargetKey(a);
    }

    private boolean i() {
        return SharedPreferencesManager.getBoolean(e(), true);
    }

    private boolean c() {
        // Walks from the direct parent up to the root. One disabled ancestor disables this scope
        // even when its own flag is set.
        for (a_2 p = b; p != null; p = p.b) {
            if (!p.i()) {
                return false;
            }
        }
        return true;
    }

    boolean h() {
        // Parents are checked first, so this scope's own flag is read only when every ancestor is
        // enabled.
        return c() && i();
    }
}
