/*
 * Stand-in for the backend endpoints of the books area; the area's issue fills it.
 */
package com.kk.kkyuwen.stub;

public class BooksApi {

    static void register(BackendStub s) {
    }
}
