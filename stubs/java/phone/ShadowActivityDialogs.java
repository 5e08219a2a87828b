// Stand-in for the phone's framework, not part of the product: Robolectric's showDialog calls
// onPrepareDialog before the dialog's onCreate, so a dialog's own views (findViewById) are not
// there yet; this shadow gives back the framework's managed dialogs (create, onCreate, prepare, show).
package phone;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowActivityDialogs extends ShadowActivity {
	@ForType(Activity.class)
	interface Framework {
		@Direct
		boolean showDialog(int aId, Bundle aArgs);
		@Direct
		void dismissDialog(int aId);
		@Direct
		void removeDialog(int aId);
	}

	@Implementation
	protected void showDialog(int aId) {
		reflector(Framework.class, realActivity).showDialog(aId, null);
	}

	@Implementation
	protected boolean showDialog(int aId, Bundle aArgs) {
		return reflector(Framework.class, realActivity).showDialog(aId, aArgs);
	}

	@Implementation
	protected void dismissDialog(int aId) {
		reflector(Framework.class, realActivity).dismissDialog(aId);
	}

	@Implementation
	protected void removeDialog(int aId) {
		reflector(Framework.class, realActivity).removeDialog(aId);
	}
}
