package com.cyvibex.supercleanpro.masterantivirus.appmanager.struct;

/**
 * Field the app list is sorted by: size, install date or name.
 */
public enum AppsSortTag 
{
	TYPE_SIZE, // 大小
	TYPE_DATE, // 时间
	TYPE_NAME, // 名称
}
