/*
 * Stand-in for the backend endpoints of the social area; the area's issue fills it.
 */
package com.kk.kkyuwen.stub;

public class SocialApi {

    static void register(BackendStub s) {
    }
}
