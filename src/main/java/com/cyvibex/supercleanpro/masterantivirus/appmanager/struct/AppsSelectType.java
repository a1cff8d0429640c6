/*
 * Enumerates the two selection values, TYPE_SELECT and TYPE_SELECTED.
 */
package com.cyvibex.supercleanpro.masterantivirus.appmanager.struct;

public enum AppsSelectType
{
	TYPE_SELECT,		/// select
	TYPE_SELECTED,			/// unselect
}
