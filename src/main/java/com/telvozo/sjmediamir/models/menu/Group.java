/*
 * Builds and holds one menu group: its id, title, keyword, background, text colors and items.
 * fromXml copies fields from a GroupXml and resolves each text color, preferring the group's hex
 * string and falling back to the menu's default. It then converts each non-null item element with
 * Item.fromXml, passing the group.
 */
package com.telvozo.sjmediamir.models.menu;

import com.telvozo.sjmediamir.tools.NumberParser;
import com.telvozo.sjmediamir.xml.menu.GroupXml;
import com.telvozo.sjmediamir.xml.menu.ItemXml;

import java.util.ArrayList;
import java.util.List;

public class Group
{
	private String id;
	private String title;
	private String keyword;

	private Integer textColor;
	private Integer defTextColor;
	private Integer defTextColorHover;

	private String background;
	

	public final static int DEFAULT_BACKGROUND_COLOR = 0xffdddddd;
	public final static int DEFAULT_TEXT_COLOR = 0xff000000;

	/**
	 * Starts as an empty list, so getItems returns non-null unless setItems is given null. addItem
	 * recreates the list in that case.
	 */
	private ArrayList<Item> items=new ArrayList<Item>();
	

	public Group()
	{

	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	public Integer getTextColor()
	{
		return textColor;
	}

	public void setTextColor(Integer textColor)
	{
		this.textColor = textColor;
	}

	/**
	 * textColor falls back to the menu default, not to this group's defTextColor. For example, a
	 * null groupTextColor with a set groupDefTextColor still leaves textColor equal to
	 * menuDefTextColor.
	 */
	public void setTextColors(String groupTextColor, String groupDefTextColor, Integer menuDefTextColor)
	{
		this.defTextColor = getTextColor(groupDefTextColor, menuDefTextColor);
		this.textColor = getTextColor(groupTextColor, menuDefTextColor);
	}

	public Integer getDefTextColor()
	{
		return defTextColor;
	}

	public void setDefTextColor(Integer defTextColor)
	{
		this.defTextColor = defTextColor;
	}
	

	public Integer getDefTextColorHover()
	{
		return defTextColorHover;
	}

	public void setDefTextColorHover(Integer defTextColorHover)
	{
		this.defTextColorHover = defTextColorHover;
	}
	

	public void setDefTextColorHover(String groupDefTextColorHover, Integer menuDefTextColorHover)
	{
		this.defTextColorHover = getTextColor(groupDefTextColorHover, menuDefTextColorHover);
	}

	// The group's own color wins over the menu-wide default
	private Integer getTextColor(String groupColor, Integer menuColor)
	{
		if (groupColor!=null)
		{
			return NumberParser.parseHexadecimal(groupColor);
		}
		else
		{
			return menuColor;
		}
	}

	public ArrayList<Item> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<Item> items)
	{
		this.items = items;
	}

	public String getBackground()
	{
		return background;
	}

	public void setBackground(String background)
	{
		this.background = background;
	}

	public void addItem(Item item)
	{
		if (items == null)
		{
			items = new ArrayList<Item>();
		}
		items.add(item);
	}
	

	public static Group fromXml(GroupXml groupXml, Menu menu)
	{
		if (groupXml == null)
		{
			return null;
		}	

		Group group = new Group();

		group.setId(groupXml.id);
		group.setTitle(groupXml.title);
		group.setKeyword(groupXml.keyword);

		group.setBackground(groupXml.background);

		// With no menu, both color defaults become DEFAULT_TEXT_COLOR, including the hover color
		// on the next line.
		group.setTextColors(groupXml.textColor, groupXml.defTextColor, menu == null ? DEFAULT_TEXT_COLOR : menu.getDefTextColor());
		group.setDefTextColorHover(groupXml.defTextColorHover, menu != null ? menu.getDefTextColorHover() : DEFAULT_TEXT_COLOR);

		List<ItemXml> groupItems = null;

		// items is used whenever it is non-null, even if empty; inlineItems is read only when
		// items is null.
		if (groupXml.items!=null)
		{
			groupItems = groupXml.items;
		}
		else
		{
			groupItems = groupXml.inlineItems;
		}

		if (groupItems != null)
		{
			for (ItemXml itemXml : groupItems)
			{
				// Null entries are skipped. Each item receives the group while it is still being
				// filled, and its item list grows as the loop runs.
				if (itemXml != null)
				{
					Item item = Item.fromXml(itemXml, menu, group);
					group.addItem(item);
				}
			}
		}
		return group;
	}

}
