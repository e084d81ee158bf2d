/*
 * Signals that no user is logged in and carries the email address, so a handler can name the
 * account.
 */
package com.jalrafen.audiobible.login;

public class UserNotLoggedInException extends Exception {

    private final String emailAddress;

    public UserNotLoggedInException(String emailAddress) {
        super("User not logged in: " + emailAddress);
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
