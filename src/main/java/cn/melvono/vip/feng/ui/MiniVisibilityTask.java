/*
 * Runnable posted to uiHandler that applies a visibility value to the owner's mini view, if that
 * view exists when it runs.
 */
package cn.melvono.vip.feng.ui;

class MiniVisibilityTask implements Runnable {
	final DevInstance owner;
	private final int visible;

	MiniVisibilityTask(DevInstance aGeInstance, int visible) {
		super();
		this.owner = aGeInstance;
		this.visible = visible;
	}

	@Override
	public void run() {
		if (owner.devMini != null) {
			owner.devMini.setVisible(visible);
		}

	}

}
