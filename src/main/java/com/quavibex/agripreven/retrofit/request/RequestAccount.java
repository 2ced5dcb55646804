/*
 * Request body holding an email and a flag, false unless set, that marks a forgotten-account
 * request.
 */
package com.quavibex.agripreven.retrofit.request;

public class RequestAccount {

    private String email;

    public RequestAccount() {
    }

    public RequestAccount(String email){
        this.email = email;
    }

    public RequestAccount(String email, boolean isForgetAccount){
        this.email = email;
        this.isForgetAccount = isForgetAccount;
    }

    /**
     * Field initializers run before any constructor body, so the two-argument constructor's value
     * overrides this default despite this line's later position.
     */
    private boolean isForgetAccount = false;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isForgetAccount() {
        return isForgetAccount;
    }

    public void setForgetAccount(boolean forgetAccount) {
        isForgetAccount = forgetAccount;
    }
}
