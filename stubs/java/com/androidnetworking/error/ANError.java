/*
 * Stand-in for Fast Android Networking's ANError, which no registry here serves: a failed connection
 * or an answer that is not 2xx, with a detail that tells which.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    private final String errorDetail;

    public ANError(String errorDetail) {
        super(errorDetail);
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
