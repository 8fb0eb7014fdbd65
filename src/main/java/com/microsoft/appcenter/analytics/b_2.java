/*
 * Listens for logs being prepared on the channel. For common-schema logs tagged with its owning
 * a_2 scope, while that scope and all its parents are enabled, it writes the app name, version,
 * locale and user id into the log's extensions. A value set on this listener wins. An unset value
 * is taken from the nearest parent scope that has one, and if none does, the log's field is left
 * as it was. The android id goes into the device extension only when e is true.
 */
package com.microsoft.appcenter.analytics;

import android.provider.Settings;

import com.microsoft.appcenter.channel.AbstractChannelListener;
import com.microsoft.appcenter.ingestion.models.Log;
import com.microsoft.appcenter.ingestion.models.one.AppExtension;
import com.microsoft.appcenter.ingestion.models.one.CommonSchemaLog;
import com.microsoft.appcenter.ingestion.models.one.DeviceExtension;
import com.microsoft.appcenter.ingestion.models.one.UserExtension;

/**
 * Fills app, user and device fields of common-schema logs that belong to its
 * owning scope. Values left unset are taken from the nearest parent scope.
 */
public class b_2 extends AbstractChannelListener {

    private final EventProperties g = new EventProperties();
    /**
     * The owning scope, whose chain of b parents is walked for fallback values.
     */
    private final a_2 f;
    // App name.
    private String a;
    // App version.
    private String b;
    // App locale.
    private String c;
    // User id.
    private String d;
    // Whether the android id is sent with the device fields.
    private boolean e;

    b_2(a_2 owner) {
        this.f = owner;
    }

    /**
     * These getters are read by child scopes' listeners when they fall back to this scope's
     * values.
     */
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

    /**
     * The tag is compared by identity with the owning scope, and h() requires this scope and every
     * parent to be enabled in storage.
     */
    private boolean l(Log log) {
        if (!(log instanceof CommonSchemaLog)) {
            return false;
        }
        return log.getTag() == f && f.h();
    }

    @Override
    public void onPreparingLog(Log log, String groupId) {
        if (!l(log)) {
            return;
        }

        CommonSchemaLog commonLog = (CommonSchemaLog) log;
        AppExtension app = commonLog.getExt().getApp();
        UserExtension user = commonLog.getExt().getUser();
        DeviceExtension device = commonLog.getExt().getDevice();

        if (a == null) {
            // With a chain of child, parent and root where only the root has a name, the parent's
            // i() returns null and the loop goes on to take the root's name.
            for (a_2 p = f.b; p != null; p = p.b) {
                String v = p.f().i();
                if (v != null) {
                    app.setName(v);
                    break;
                }
            }

        } else {
            app.setName(a);
        }

        if (b == null) {
            for (a_2 p = f.b; p != null; p = p.b) {
                String v = p.f().j();
                if (v != null) {
                    app.setVer(v);
                    break;
                }
            }
        } else {
            app.setVer(b);
        }

        if (c == null) {
            for (a_2 p = f.b; p != null; p = p.b) {
                String v = p.f().h();
                if (v != null) {
                    app.setLocale(v);
                    break;
                }
            }
        } else {
            app.setLocale(c);
        }

        if (d == null) {
            for (a_2 p = f.b; p != null; p = p.b) {
                String v = p.f().k();
                if (v != null) {
                    user.setLocalId(v);
                    break;
                }
            }
        } else {
            user.setLocalId(d);
        }

        // Reads the context that a_2.g attached, so g must have run before e is set. The id is
        // written with an "a:" prefix.
        if (e) {
            String androidId = Settings.Secure.getString(
                    f.e.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            device.setLocalId("a:" + androidId);
        }
    }
}
