package com.privoLix.android.baoxiaotupian.component;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's paused main looper can't leave a nested Looper.loop() by an exception, so
 * showDialog shows the real dialog and runs the due main-looper messages until its own handler
 * throws, then returns the result that the real buttons set.
 */
@Implements(ModelDialog.class)
public class ShadowModelDialog {
	private static class DialogEnded extends RuntimeException {
	}

	@RealObject
	private ModelDialog realDialog;

	@Implementation
	protected ModelDialog.DialogResult showDialog() throws InterruptedException {
		ReflectionHelpers.setField(realDialog, "mHandler", new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new DialogEnded();
			}
		});
		ReflectionHelpers.<AlertDialog>getField(realDialog, "dialog").show();
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (DialogEnded e) {
				return ReflectionHelpers.getField(realDialog, "dialogResult");
			}
		}
		throw new AssertionError("the dialog was never ended");
	}
}
