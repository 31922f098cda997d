/*
 * Root named trade_points whose GroupXml entries sit directly under it with no groups wrapper,
 * because the list is inline; if no entries are present the field stays null.
 */
package com.telvozo.sjmediamir.xml.trade_points;

import com.telvozo.sjmediamir.xml.menu.GroupXml;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "trade_points")
public class TradePointsXml {

    @ElementList(name = "groups", required = false, inline = true)
    public List<GroupXml> groups;

}
