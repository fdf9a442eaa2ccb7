/* Stand-in for the host program, which is not available: the attribute values of the scene's
 * objects, and the source mark of each, per object (UUID and sub-object id) and key. */
package com.procedural.cemodel;

import com.esri.prt.clients.ce.IDerivable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CEObjectAttributeMap {
	/** The source mark of a value that the user set. */
	public static final String USER_UUID = "user";

	final Map<String, Map<String, Object>> values = new HashMap<>();
	final Map<String, Map<String, String>> sources = new HashMap<>();

	public CEObjectAttributeMap() {
	}

	/** A snapshot of these objects' entries in source. */
	public CEObjectAttributeMap(IDerivable[] objects, CEObjectAttributeMap source) {
		this(List.of(objects), source);
	}

	public CEObjectAttributeMap(List<IDerivable> objects, CEObjectAttributeMap source) {
		for (IDerivable d : objects) {
			values.put(id(d), new HashMap<>(source.values.getOrDefault(id(d), Map.of())));
			sources.put(id(d), new HashMap<>(source.sources.getOrDefault(id(d), Map.of())));
		}
	}

	static String id(String uuid, int subObjId) {
		return uuid + "/" + subObjId;
	}

	static String id(IDerivable d) {
		return id(d.getUUID(), d.getSubObjId());
	}

	public Object get(IDerivable d, String key) {
		return values.getOrDefault(id(d), Map.of()).get(key);
	}

	public void put(IDerivable d, String key, Object value) {
		values.computeIfAbsent(id(d), k -> new HashMap<>()).put(key, value);
	}

	public void putNoUpdate(IDerivable d, String key, Object value) {
		put(d, key, value);
	}

	public void removeNoUpdate(IDerivable d, String key) {
		values.getOrDefault(id(d), new HashMap<>()).remove(key);
		sources.getOrDefault(id(d), new HashMap<>()).remove(key);
	}

	/** Adds to out the keys of this object that start with prefix. */
	public void getNames(String uuid, int subObjId, Set<String> out, String prefix) {
		for (String key : values.getOrDefault(id(uuid, subObjId), Map.of()).keySet())
			if (key.startsWith(prefix))
				out.add(key);
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
