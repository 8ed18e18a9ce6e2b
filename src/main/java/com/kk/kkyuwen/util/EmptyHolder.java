/*
 * Declares a package-private class with no fields, constructors or methods.
 */
package com.kk.kkyuwen.util;

class EmptyHolder {
}
