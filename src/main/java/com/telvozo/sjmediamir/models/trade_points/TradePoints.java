package com.telvozo.sjmediamir.models.trade_points;

import com.telvozo.sjmediamir.models.menu.Group;

import java.util.ArrayList;

/**
 * Trade points grouped by user group: each group's id is a user group id as the server returns
 * it.
 */
public class TradePoints
{
    private ArrayList<Group> groups = new ArrayList<>();

    public void addGroup(Group group)
    {
        // Duplicate ids are kept; lookups return the group added first.
        groups.add(group);
    }

    /**
     * The first group whose id equals the given one, ignoring case; null when there is none or the
     * id is null.
     */
    public Group getGroupById(String id)
    {
        if (id == null)
        {
            return null;
        }
        for (Group group : groups)
        {
            // The given id is on the left, so a group with a null id never matches instead of
            // throwing.
            if (id.equalsIgnoreCase(group.getId()))
            {
                return group;
            }
        }
        return null;
    }
}
