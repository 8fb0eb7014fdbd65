/*
 * Android Platform that hands TLS socket work to the first socket adapter able to handle a given
 * socket. The constructor builds the candidate adapters once and drops those not supported on the
 * device; the order of the remaining list decides which adapter wins in configureTlsExtensions and
 * getSelectedProtocol. Certificate chain cleaning prefers CertChainCleanerProvider and falls back
 * to the Platform default. Cleartext checks defer to Android's NetworkSecurityPolicy.
 * Companion.buildIfSupported returns an instance only when Platform reports Android.
 */
package net.welvavan;

import adapters.BouncyCastleAdapter;
import adapters.CertChainCleanerProvider;
import adapters.ConscryptAdapter;
import adapters.DelegatingSocketAdapter;
import adapters.Jdk8Adapter;
import adapters.Jdk9Adapter;
import adapters.SocketAdapter;

import android.security.NetworkSecurityPolicy;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.tls.CertChainCleaner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

public final class AndroidPlatform extends Platform {
    public static final Companion Companion = new Companion(null);
    /**
     * Read once, when the class loads.
     */
    private static final boolean supported = Platform.Companion.isAndroid();
    /**
     * Supported adapters in priority order: Conscrypt first, then the wrappers for the JDK 9, JDK
     * 8 and Bouncy Castle adapters.
     */
    private final List<SocketAdapter> providers;

    public AndroidPlatform() {
        // listOfNotNull can only drop a null Conscrypt result, because each
        // DelegatingSocketAdapter is a new, non-null wrapper even when its inner buildIfSupported
        // returned null. Those wrappers are filtered out by isSupported below.
        List listOf = CollectionsKt.listOfNotNull(new SocketAdapter[]{ConscryptAdapter.Companion.buildIfSupported(), new DelegatingSocketAdapter(Jdk9Adapter.Companion.buildIfSupported()), new DelegatingSocketAdapter(Jdk8Adapter.Companion.buildIfSupported()), new DelegatingSocketAdapter(BouncyCastleAdapter.Companion.buildIfSupported())});
        ArrayList arrayList = new ArrayList();
        Iterator iterator = listOf.iterator();
        // Keep only the adapters that are supported on this device
        while (true) {
            Iterator it = iterator;
            if (!it.hasNext()) {
                this.providers = arrayList;
                return;
            }
            Object next = it.next();
            if (((SocketAdapter) next).isSupported()) {
                arrayList.add(next);
            }
            iterator = it;
        }
    }

    @Override
    public CertChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        Intrinsics.checkNotNullParameter(trustManager, "trustManager");
        CertChainCleaner buildCleaner = CertChainCleanerProvider.Companion.buildCleaner(trustManager);
        CertChainCleaner certChainCleaner = buildCleaner;
        if (buildCleaner == null) {
            certChainCleaner = super.buildCertificateChainCleaner(trustManager);
        }
        return certChainCleaner;
    }

    @Override
    public void configureTlsExtensions(SSLSocket sslSocket, String hostname, List protocols) {
        Object obj;
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Intrinsics.checkNotNullParameter(protocols, "protocols");
        Iterator<SocketAdapter> it = this.providers.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            Object next = it.next();
            if (((SocketAdapter) next).matchesSocket(sslSocket)) {
                obj = next;
                break;
            }
        }
        SocketAdapter socketAdapter = (SocketAdapter) obj;
        if (socketAdapter != null) {
            socketAdapter.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    @Override
    public String getSelectedProtocol(SSLSocket sslSocket) {
        Object obj;
        Intrinsics.checkNotNullParameter(sslSocket, "sslSocket");
        Iterator<SocketAdapter> it = this.providers.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            Object next = it.next();
            if (((SocketAdapter) next).matchesSocket(sslSocket)) {
                obj = next;
                break;
            }
        }
        SocketAdapter socketAdapter = (SocketAdapter) obj;
        return socketAdapter != null ? socketAdapter.getSelectedProtocol(sslSocket) : null;
    }

    @Override
    public boolean isCleartextTrafficPermitted2(String hostname) {
        Intrinsics.checkNotNullParameter(hostname, "hostname");
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns null on platforms other than Android.
         */
        public final Platform buildIfSupported() {
            if (isSupported()) {
                return new AndroidPlatform();
            }
            return null;
        }

        public final boolean isSupported() {
            return AndroidPlatform.supported;
        }
    }
}
