package app.tls;

import net.welvavan.h_2;

import java.util.List;

import javax.net.ssl.X509TrustManager;

public abstract class CertChainCleaner {
	/**
	 * The only Companion instance, since its constructor is private.
	 */
	public static final Companion factory = new Companion();

	public abstract List cleanCertificateChain(List chain, String hostname);

	public static final class Companion {
		/**
		 * Which cleaner is returned is decided by h_2.a.g().
		 */
		public final CertChainCleaner createChainCleaner(X509TrustManager trustManager) {
			return h_2.a.g().c(trustManager);
		}

		private Companion() {
		}
	}
}
