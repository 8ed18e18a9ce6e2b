/*
 * Stand-in for the backend endpoints of the account area; the area's issue fills it.
 */
package com.kk.kkyuwen.stub;

public class AccountApi {

    static void register(BackendStub s) {
    }
}
