/*
 * Holds three fixed integer constants set in a static initializer; progressLayout is used by
 * DialogHelper.createProgressDialog.
 */
package app.auth.ual;

public abstract class ResourceIds {
    public static final int loginLayout;
    public static final int ssoLayout;
    public static final int progressLayout;

    static {
        loginLayout = 2131558476;
        ssoLayout = 2131558477;
        progressLayout = 2131558515;
    }
}
