/*
 * Abstract certificate chain cleaner whose shared static factory leaves the choice of
 * implementation for a trust manager to OkHttp's Platform.
 */
package app.tls;

import java.util.List;

import javax.net.ssl.X509TrustManager;

public abstract class CertChainCleaner {
	public static final Companion factory = new Companion();

	public abstract List cleanCertificateChain(List chain, String hostname);

	public static final class Companion {
		/**
		 * Which cleaner is returned is decided by Platform.get().
		 */
		public final CertChainCleaner createChainCleaner(X509TrustManager trustManager) {
			return okhttp3.internal.platform.Platform.get().buildCertificateChainCleaner(trustManager);
		}

		/**
		 * Private, so the static factory field holds the only instance.
		 */
		private Companion() {
		}
	}
}
