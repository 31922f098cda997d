/*
 * Holds slider entries placed directly under the root; the list is marked required, so Simple
 * rejects a document without it.
 */
package com.telvozo.sjmediamir.xml.slider;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class SliderRootXml {

    @ElementList(inline = true)
    public List<SliderXml> sliderXmls;
}
