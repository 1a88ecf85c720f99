// Stand-in for the host engine: a plain replacement for the type of the same name.
package com.tangosol.net.messaging;

/**
 * A message that expects a Response.
 */
public interface Request
        extends Message
    {
    /**
     * @return the request identifier
     */
    long getId();

    /**
     * @param nId  the request identifier
     */
    void setId(long nId);

    /**
     * @return the status of this request
     */
    Request.Status getStatus();

    /**
     * @param status  the status of this request
     */
    void setStatus(Request.Status status);

    /**
     * @return the response to this request, created if necessary
     */
    Response ensureResponse();

    // ----- inner interface: Status ----------------------------------------

    /**
     * The status of a sent request.
     */
    interface Status
        {
        /**
         * @return true once a response arrived or the request was canceled
         */
        boolean isClosed();

        /**
         * Cancel the request.
         */
        void cancel();

        /**
         * Cancel the request with the given cause.
         *
         * @param cause  the cause
         */
        void cancel(Throwable cause);

        /**
         * @return the request
         */
        Request getRequest();

        /**
         * @return the response, or null if none yet
         */
        Response getResponse();

        /**
         * @return the response, waiting for it without a limit
         */
        Response waitForResponse();

        /**
         * @param cMillis  the longest wait, in milliseconds
         *
         * @return the response
         */
        Response waitForResponse(long cMillis);
        }
    }
