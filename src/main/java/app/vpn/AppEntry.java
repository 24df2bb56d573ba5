package app.vpn;

import android.graphics.drawable.Drawable;

/**
 * Plain data holder for one app's icon, label, package name and uid.
 */
public class AppEntry {

	public Drawable icon;
	public String label;
	public String packageName;
	public int uid;
	
}
