package app.vpn;

import android.graphics.drawable.Drawable;

/**
 * Plain data holder for one app's icon, label, package name and switch state (checked 1 for on,
 * 0 for off).
 */
public class AppEntry {

	public Drawable icon;
	public String label;
	public String packageName;
	public int checked;
	
}
