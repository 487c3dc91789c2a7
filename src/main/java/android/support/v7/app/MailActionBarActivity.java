/*
 * Forwards back presses to the AppCompat delegate when it is the V7 implementation and returns its
 * result.
 */
package android.support.v7.app;

public class MailActionBarActivity extends AppCompatActivity {
	public boolean supportOnBackPressed() {
		if (getDelegate() instanceof AppCompatDelegateImplV7) {
			final AppCompatDelegateImplV7 delegateImplV7 = (AppCompatDelegateImplV7) getDelegate();
			return delegateImplV7.onBackPressed();
		}
		// Any other delegate type returns false without handling the press.
		return false;
	}

}
