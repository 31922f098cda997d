/*
 * One table row whose cells wrapper is required, so Simple rejects a row element that lacks it.
 */
package com.telvozo.sjmediamir.xml.table;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class RowXml {

    @ElementList(required = true, name = "cells")
    public List<CellXml> cells;
}
