/* Stand-in for the host program, which is not available: one attribute of a rule file. */
package com.procedural.cga;

import com.esri.cgac.AbstractRuleFileInfo;
import com.esri.lang.cga.ast.CGACommon;

public class CGAAttributeRow {
	private final AbstractRuleFileInfo.CGAEntry attribute;
	private final String name;
	private final Class<?> type;

	public CGAAttributeRow(AbstractRuleFileInfo.CGAEntry attribute, String name, Class<?> type) {
		this.attribute = attribute;
		this.name = name;
		this.type = type;
	}

	public AbstractRuleFileInfo.CGAEntry getAttribute() {
		return attribute;
	}

	public String getName() {
		return name;
	}

	/** For example Default$height. */
	public String getNameWithStyle() {
		return attribute.getStyle() + CGACommon.STYLE_SEP + name;
	}

	public Class<?> getType() {
		return type;
	}
}
