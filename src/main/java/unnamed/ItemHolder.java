/*
 * Wraps a single RunningAppsSnapshot, fixed at construction, behind a getter.
 */
package unnamed;

public class ItemHolder {
	private final RunningAppsSnapshot item;

	public ItemHolder(RunningAppsSnapshot item) {
		this.item = item;
	}

	public RunningAppsSnapshot getItem() {
		return item;
	}

}
