/*
 * Declares an empty public class with no fields or methods.
 */
package com.eltevia.bluelink_c.custom.dialog;

public class UiDialog {

}
