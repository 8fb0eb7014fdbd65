package com.brivono.lenel.omc.manager;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

/**
 * Function object the Companion holder calls with a Context; invoke forwards to create after casting
 * its argument.
 */
final class FrontGatePhaabSetupFactory extends FunctionReferenceImpl implements Function1 {
    public static final FrontGatePhaabSetupFactory INSTANCE = new FrontGatePhaabSetupFactory();

    FrontGatePhaabSetupFactory() {
        super(1, FrontGatePhaabSetup.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
    }

    @Override
    public Object invoke(Object obj) {
        return create((Context) obj);
    }

    public final FrontGatePhaabSetup create(Context p0) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        return new FrontGatePhaabSetup(p0, null);
    }
}
