package com.tangosol.internal.net.security;

/**
 * The result of a subject proof verification: a {@link Status} and a short detail.
 */
public class SubjectProofVerification
    {
    /**
     * Construct a result.
     */
    private SubjectProofVerification(Status status, String sDetail)
        {
        f_status  = status;
        f_sDetail = sDetail == null ? "" : sDetail;
        }

    /**
     * Return the result of a successful verification.
     *
     * @return a valid result
     */
    public static SubjectProofVerification valid()
        {
        return VALID;
        }

    /**
     * Return the result used when verification is switched off; it counts as valid.
     *
     * @return a disabled result
     */
    public static SubjectProofVerification disabled()
        {
        return DISABLED;
        }

    /**
     * Return a failed result.
     *
     * @param status   the reason of the failure
     * @param sDetail  a short detail
     *
     * @return a failed result
     */
    public static SubjectProofVerification failed(Status status, String sDetail)
        {
        return new SubjectProofVerification(status, sDetail);
        }

    /**
     * Return {@code true} if the proof was accepted, or verification is disabled.
     *
     * @return {@code true} if the result lets the caller proceed
     */
    public boolean isValid()
        {
        return f_status == Status.VALID || f_status == Status.DISABLED;
        }

    /**
     * Return the status.
     *
     * @return the status
     */
    public Status getStatus()
        {
        return f_status;
        }

    /**
     * Return the detail; never {@code null}.
     *
     * @return the detail, or an empty string
     */
    public String getDetail()
        {
        return f_sDetail;
        }

    @Override
    public String toString()
        {
        return f_sDetail.isEmpty() ? f_status.toString() : f_status + ": " + f_sDetail;
        }

    // ----- Status ---------------------------------------------------------

    /**
     * The outcome of a verification.
     */
    public enum Status
        {
        VALID, DISABLED, MISSING, MALFORMED, NOT_YET_VALID, EXPIRED, PAYLOAD_MISMATCH, PRINCIPAL_MISMATCH,
        SENDER_MISMATCH, INVALID_SIGNATURE
        }

    // ----- constants and data members -------------------------------------

    /**
     * The valid result.
     */
    private static final SubjectProofVerification VALID = new SubjectProofVerification(Status.VALID, "");

    /**
     * The disabled result.
     */
    private static final SubjectProofVerification DISABLED = new SubjectProofVerification(Status.DISABLED, "");

    /**
     * The status.
     */
    private final Status f_status;

    /**
     * The detail.
     */
    private final String f_sDetail;
    }
