/*
 * Stand-in for the ad SDK's exit-ad listener: the choice made on its exit dialog.
 */
package android.ad;

public interface OnExitClickListener {
	void onExit(int flag);
}
