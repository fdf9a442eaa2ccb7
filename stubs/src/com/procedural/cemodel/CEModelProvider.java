/* Stand-in for the host program, which is not available: the current scene. */
package com.procedural.cemodel;

public class CEModelProvider {
	private static final CEModelProvider DEFAULT = new CEModelProvider();
	private CEModel currentModel;

	public static CEModelProvider getDefault() {
		return DEFAULT;
	}

	public CEModel getCurrentModel() {
		return currentModel;
	}

	/** Host side: a scene is opened. */
	public void setCurrentModel(CEModel model) {
		currentModel = model;
	}
}
