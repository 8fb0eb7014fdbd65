package api.model;

/**
 * Outcome of a mobile-number verification: only the HTTP status code of the people server's
 * answer (0 when the request did not complete).
 */
public final class VerifyMobileResponse {

    private final int statusCode;

    public VerifyMobileResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof VerifyMobileResponse && statusCode == ((VerifyMobileResponse) o).statusCode);
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(statusCode);
    }

    @Override
    public String toString() {
        return "VerifyMobileResponse(statusCode=" + statusCode + ")";
    }
}
