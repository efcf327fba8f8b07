/*
 * Base for every response model: Gson fills Error from the server, and a null or empty value
 * counts as success.
 */
package com.quanovex.mafia.api.model;

public class ErrorModel {

    private String Error;

    public boolean isValid() {
        // An empty string counts as no error as well, so a server sending "Error":"" still gives a
        // valid response.
        return Error == null || Error.equals("");
    }

    public String getErrorMessage() {
        return Error;
    }
}
