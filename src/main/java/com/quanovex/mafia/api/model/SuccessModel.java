/*
 * Counts as successful only when Status equals exactly "Success"; a null Status fails.
 */
package com.quanovex.mafia.api.model;

public class SuccessModel extends ErrorModel
{
    private String Status;
    
    public boolean isSuccessful()
    {
        return Status == null ? false : Status.equals("Success");
    }
}
