/*
 * Adds nothing to UrlXml. It gives ItemXml's photo_info child its own type, carrying only a url.
 */
package com.telvozo.sjmediamir.xml.menu;

import org.simpleframework.xml.Root;

@Root(strict = false)
public class PhotoInfoXml extends UrlXml{
}
