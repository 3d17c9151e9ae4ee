/*
 * Limits what callers can do with a nested menu: add items, listen for clicks, close it.
 */
package com.yi.widget;

 public interface PopupSubMenu {
	public int addItem(int id, String txt, int style);
	
	public int addItem(int id, String txt);
	
	public void setOnItemClickListener(PopupMenu.OnItemClickListener l);
	
	public void dismiss();
	
}
