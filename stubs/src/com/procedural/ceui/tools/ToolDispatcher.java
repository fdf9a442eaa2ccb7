/* Stand-in for the host program, which is not available: the viewport tools by id. */
package com.procedural.ceui.tools;

import java.util.HashMap;
import java.util.Map;

import org.corebounce.ui.hid.ITool;

public class ToolDispatcher {
	private static final ToolDispatcher DISPATCHER = new ToolDispatcher();
	private final Map<String, ITool> tools = new HashMap<>();

	public static ToolDispatcher getToolDispatcher() {
		return DISPATCHER;
	}

	public ITool getToolById(String id) {
		return tools.get(id);
	}

	/** Host side: registers a tool under its id. */
	public void register(String id, ITool tool) {
		tools.put(id, tool);
	}
}
