/*
 * Runnable posted to uiHandler that applies a visibility value to the owner's insert view, if that
 * view exists when it runs.
 */
package cn.melvono.vip.feng.ui;

class InterVisibilityTask implements Runnable {
	final DevInstance owner;
	private final int visible;

	InterVisibilityTask(DevInstance aGeInstance, int visible) {
		super();
		this.owner = aGeInstance;
		this.visible = visible;
	}

	@Override
	public void run() {
		if (owner.devInter != null) {
			owner.devInter.setVisible(visible);
		}

	}

}
