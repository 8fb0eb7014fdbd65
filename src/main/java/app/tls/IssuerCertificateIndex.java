/*
 * Groups CA certificates by subject name and, for a given certificate, returns the first CA whose
 * subject matches its issuer and whose public key verifies its signature, or null if none does.
 * Equality and hash code depend only on the grouped map.
 */
package app.tls;

import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * Indexes CA certificates by their subject so that the issuer of a certificate
 * can be found and checked against its signature.
 */
public final class IssuerCertificateIndex implements okhttp3.internal.tls.TrustRootIndex {
    private final Map<X500Principal, Set<X509Certificate>> certificatesByIssuer;

    public IssuerCertificateIndex(X509Certificate... caCerts) {
        // Linked collections keep insertion order, so candidates are tried in the order the CAs
        // were passed, and an equal certificate passed twice is stored once.
        Map<X500Principal, Set<X509Certificate>> map = new LinkedHashMap<>();
        for (X509Certificate caCert : caCerts) {
            X500Principal subject = caCert.getSubjectX500Principal();
            Set<X509Certificate> certificates = map.get(subject);
            if (certificates == null) {
                certificates = new LinkedHashSet<>();
                map.put(subject, certificates);
            }
            certificates.add(caCert);
        }
        certificatesByIssuer = map;
    }

    @Override
    public X509Certificate findByIssuerAndSignature(X509Certificate cert) {
        Set<X509Certificate> candidates = certificatesByIssuer.get(cert.getIssuerX500Principal());
        if (candidates == null) {
            return null;
        }
        for (X509Certificate candidate : candidates) {
            try {
                // verify throws when this key does not check the signature, so the first candidate
                // that doesn't throw is returned.
                cert.verify(candidate.getPublicKey());
                return candidate;
            } catch (Exception e) {
                // not signed by this candidate, try the next one
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        // Map equality ignores insertion order, so two indexes built from the same CAs in
        // different orders are equal.
        return other == this ||
                other instanceof IssuerCertificateIndex &&
                ((IssuerCertificateIndex) other).certificatesByIssuer.equals(certificatesByIssuer);
    }

    @Override
    public int hashCode() {
        return certificatesByIssuer.hashCode();
    }
}
