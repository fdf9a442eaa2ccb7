package com.esri.localedits;

import org.corebounce.rcp.IDUtilities;
import org.corebounce.rcp.Log;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String	ID	= IDUtilities.id(Activator.class);

	// The plug-in log
	public Log					log	= Log.get(this);

	// The shared instance
	private static Activator	plugin;

	/**
	 * The constructor
	 */
	public Activator() {
		super();
		// Each construction replaces the shared instance, so getDefault returns whichever
		// Activator was constructed last.
		setPlugin(this);
	}
	
	private static void setPlugin(Activator activator) {
		plugin = activator;
	}

	/**
	 * Returns the shared instance
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		// Called before the framework constructs the plug-in, this builds a standalone instance so
		// callers still get a non-null result.
		if (plugin == null)
		{
			System.err.println(Activator.class.getName() + ".getDefault called before plugin initialization.");
			setPlugin(new Activator());
		}
		return plugin;
	}

}
