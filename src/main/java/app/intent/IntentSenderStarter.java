/*
 * Declares one method that starts an IntentSender with a request code, fill-in intent, flags and
 * options, and may throw SendIntentException.
 */
package app.intent;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

public interface IntentSenderStarter {

	public void startIntentSender(IntentSender intentSender, int requestCode,
								  Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options)
			throws IntentSender.SendIntentException;

}
