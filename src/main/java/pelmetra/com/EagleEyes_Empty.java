/*
 * Calls PelmetraLib.ClearNotifyBarItem, then finishes at once without setting any content view.
 */
package pelmetra.com;

import android.app.Activity;
import android.os.Bundle;

public class EagleEyes_Empty extends Activity implements TypeDefine{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PelmetraLib.ClearNotifyBarItem(this);
		finish();
	}
}
