/*
 * Stand-in for the backend endpoints of the dict area; the area's issue fills it.
 */
package com.kk.kkyuwen.stub;

public class DictApi {

    static void register(BackendStub s) {
    }
}
