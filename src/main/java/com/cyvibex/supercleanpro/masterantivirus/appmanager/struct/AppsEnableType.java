package com.cyvibex.supercleanpro.masterantivirus.appmanager.struct;

/**
 * Chooses whether the system app list shows enabled or disabled packages.
 */
public enum AppsEnableType
{
	TYPE_ENABLE,		/// show enabled system app
	TYPE_DISABLE,			///show disabled system app
}
