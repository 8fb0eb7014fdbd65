package com.microsoft.appcenter.analytics;

import I1.d_2;

import K1.c_2;
import K1.e_2;
import K1.n_2;

import android.provider.Settings;

/**
 * Fills app, user and device fields of common-schema logs that belong to its
 * owning scope. Values left unset are taken from the nearest parent scope.
 */
public class b_2 extends A1.a_2 {

    private final u1.a_2 g = new u1.a_2();
    private final a_2 f;
    // App name.
    private String a;
    // App version.
    private String b;
    // App build.
    private String c;
    // User id.
    private String d;
    // Whether the android id is sent with the device fields.
    private boolean e;

    b_2(a_2 owner) {
        this.f = owner;
    }

    private String i() {
        return a;
    }

    private String j() {
        return b;
    }

    private String h() {
        return c;
    }

    private String k() {
        return d;
    }

    private boolean l(d_2 log) {
        if (!(log instanceof c_2)) {
            return false;
        }
        // Only logs tagged with this exact owner are filled, and only while the owner and all its
        // parents are enabled. Logs of other scopes pass through unchanged.
        return log.getTag() == f && f.h();
    }

    @Override
    public void a(d_2 log, String groupId) {
        if (!l(log)) {
            return;
        }

        c_2 commonLog = (c_2) log;
        K1.a_2 app = commonLog.s().m();
        n_2 user = commonLog.s().u();
        e_2 device = commonLog.s().n();

        // For each field, a value set on this scope wins. Otherwise the nearest ancestor with a
        // non-null value supplies it. If no scope has one, the log field is left as it was.
        if (a == null) {
            for (a_2 p = f.b; p != null; p = p.b) {
                String v = p.f().i();
                if (v != null) {
                    app.s(v);
                    break;
                }
            }

        } else {
            app.s(a);
        }

        if (b == null) {
            for (a_2 p = f.b; p != null; p = p.b) {
                String v = p.f().j();
                if (v != null) {
                    app.u(v);
                    break;
                }
            }
        } else {
            app.u(b);
        }

        if (c == null) {
            for (a_2 p = f.b; p != null; p = p.b) {
                String v = p.f().h();
                if (v != null) {
                    app.r(v);
                    break;
                }
            }
        } else {
            app.r(c);
        }

        if (d == null) {
            for (a_2 p = f.b; p != null; p = p.b) {
                String v = p.f().k();
                if (v != null) {
                    user.o(v);
                    break;
                }
            }
        } else {
            user.o(d);
        }

        // Reads the context that g stored on the owner, so g must have run first. The id is
        // written with an "a:" prefix.
        if (e) {
            String androidId = Settings.Secure.getString(
                    f.e.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            device.n("a:" + androidId);
        }
    }
}
