/*
 * Stand-in for the backend endpoints of the found area; the area's issue fills it.
 */
package com.kk.kkyuwen.stub;

public class FoundApi {

    static void register(BackendStub s) {
    }
}
