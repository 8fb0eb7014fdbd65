package com.brivono.lenel.omc.manager;

import L2.l_2;

import M2.j_2;
import M2.k_2;

import android.content.Context;

/**
 * Function object the Companion holder calls with a Context; i forwards to create after casting
 * its argument.
 */
final class FrontGatePhaabSetupFactory extends j_2 implements l_2 {
    public static final FrontGatePhaabSetupFactory INSTANCE = new FrontGatePhaabSetupFactory();

    FrontGatePhaabSetupFactory() {
        super(1, FrontGatePhaabSetup.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public Object i(Object obj) {
        return create((Context) obj);
    }

    public final FrontGatePhaabSetup create(Context p0) {
        k_2.f(p0, "p0");
        return new FrontGatePhaabSetup(p0, null);
    }
}
