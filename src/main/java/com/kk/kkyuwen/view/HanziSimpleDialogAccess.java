/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.kk.kkyuwen.view;

class HanziSimpleDialogAccess {
}
