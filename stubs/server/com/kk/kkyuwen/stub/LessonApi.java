/*
 * Stand-in for the backend endpoints of the lesson area; the area's issue fills it.
 */
package com.kk.kkyuwen.stub;

public class LessonApi {

    static void register(BackendStub s) {
    }
}
