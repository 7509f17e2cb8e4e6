/*
 * Hooks that each base activity calls from its Android callbacks, plus the feed link key setter
 * the controller uses when resetting.
 */
package ie.velvinor.lx.activities;

import android.os.Bundle;

public interface ILXActivity extends MenuNavigable {

	public void createActivity(Bundle savedInstanceState);
	public void addGxObservable();
	public void removeGxObservable();
	public void resumeActivity();
	public void pauseActivity();
	public void destroyActivity();
	public void setPageViewValue();
	public void setFeedLinkKey(String feedLinkKey);

}
