/*
 * An ArrayList of menu Items that adds no behavior of its own.
 */
package com.telvozo.sjmediamir.models;

import com.telvozo.sjmediamir.models.menu.Item;

import java.util.ArrayList;

public class NavigationBarContainer extends ArrayList<Item> {
}
