/*
 * Holds a response string and an array of ErrorReponse values, with getters, setters and a
 * toString for logging.
 */
package com.beltara.models;

import org.jetbrains.annotations.NotNull;

public class InviteContactPojo {

    private String response;
    private ErrorReponse[] errorReponse;

    public ErrorReponse[] getErrorReponse() {
        return errorReponse;
    }

    public String getResponse() {
        return response;
    }

    public void setErrorReponse(ErrorReponse[] errorReponse) {
        this.errorReponse = errorReponse;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @NotNull
    @Override
    public String toString() {
        // The array is concatenated directly, so it prints as its type and identity hash, not its
        // elements.
        return "ClassPojo [response = " + response + ", errorReponse = " + errorReponse + "]";
    }
}
