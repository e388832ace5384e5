/*
 * Base for error dialogs that carry the code to show; subclasses supply run().
 */
package com.quavaren.player.activities;

// An error dialog posted to FrontEnd's handler; run() shows it for errorCode.
abstract class ErrorDialogBase extends DialogHost implements Runnable {
	final int errorCode;

	ErrorDialogBase(final FrontEnd context, final int errorCode) {
		super(context);
		this.errorCode = errorCode;
	}
}
