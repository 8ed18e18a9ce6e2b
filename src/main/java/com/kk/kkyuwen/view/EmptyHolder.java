/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.kk.kkyuwen.view;

class EmptyHolder {
}
