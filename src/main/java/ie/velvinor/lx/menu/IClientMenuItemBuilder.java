/*
 * Adds items to a MenuBuilder and maps a chosen item id to its activity class.
 */
package ie.velvinor.lx.menu;

import ie.velvinor.lx.util.MenuBuilder;

public interface IClientMenuItemBuilder
{
	Class getActivityClazzForOptionId(int itemId);
	void addItems(MenuBuilder menu);
}
