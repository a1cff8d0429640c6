package com.cyvibex.supercleanpro.masterantivirus.appmanager.struct;

/**
 * Sort direction; TYPE_NULL leaves the list in its loaded order.
 */
public enum AppsSortType 
{
	TYPE_DEST, // 降序
	TYPE_ASCE, // 升序
	TYPE_NULL, // 未排序
}
