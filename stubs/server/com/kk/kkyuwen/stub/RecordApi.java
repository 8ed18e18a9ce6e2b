/*
 * Stand-in for the backend endpoints of the record area; the area's issue fills it.
 */
package com.kk.kkyuwen.stub;

public class RecordApi {

    static void register(BackendStub s) {
    }
}
