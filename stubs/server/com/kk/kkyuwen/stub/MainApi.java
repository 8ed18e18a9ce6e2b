/*
 * Stand-in for the backend endpoints of the main area; the area's issue fills it.
 */
package com.kk.kkyuwen.stub;

public class MainApi {

    static void register(BackendStub s) {
    }
}
