/*
 * Holds one settings row's label and whether its switch is on.
 */
package com.cyvibex.supercleanpro.masterantivirus.setting.model;

public class SettingItem {
	public String name;
	public boolean checked;

	public SettingItem(String name, boolean checked) {
		this.name = name;
		this.checked = checked;
	}
}
