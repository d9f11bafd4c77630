/*
 * Stand-in for Branch's BranchError (not served by any registry): an error message handed to
 * listeners. The stand-in itself never fails, so it never makes one.
 */
package io.branch.referral;

public class BranchError {
    private final String message;

    public BranchError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
