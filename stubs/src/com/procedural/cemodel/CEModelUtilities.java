/* Stand-in for the host program, which is not available: the source marks of attribute values. */
package com.procedural.cemodel;

import com.esri.prt.clients.ce.IDerivable;

import java.util.HashMap;
import java.util.Map;

public class CEModelUtilities {
	public static String getAttributeSource(IDerivable d, String key, CEObjectAttributeMap map) {
		return map.sources.getOrDefault(CEObjectAttributeMap.id(d), Map.of()).get(key);
	}

	public static void setAttributeSourceNoUpdate(IDerivable d, String key, String source, CEObjectAttributeMap map) {
		map.sources.computeIfAbsent(CEObjectAttributeMap.id(d), k -> new HashMap<>()).put(key, source);
	}
}
