/*
 * Holds one gallery's settings and its photo elements. The String setter overloads turn attribute
 * text into a boolean or a number. addPhotoElement creates the photo list when it is first needed.
 * getSlideShowPhotos turns that list into one URL string per element.
 */
package com.telvozo.sjmediamir.models.gallery;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.NumberParser;

import java.util.ArrayList;

public class Gallery
{
	/**
	 * These are the expected values of type, but setType stores any string without checking it.
	 */
	public static final String TYPE_FROM_STORAGE = "from_storage";
	public static final String TYPE_FROM_XML = "from_xml";

	public static final int DEFAULT_IMAGES_IN_LINE = 3;

	// xml
	public String onPreviewClick;

	/**
	 * These are the expected values of onPreviewClick, but the setter accepts any string.
	 */
	public static final String ON_PREVIEW_CLICK_SLIDE_SHOW = "slide_show";
	public static final String ON_PREVIEW_CLICK_PHOTO_INFO = "photo_info";

	private boolean onlySlideShow;

	private int imagesInLine;

	private ArrayList<GalleryPhotoElement> galleryPhotoElements;

	public Item associatedItem;

	private String type;

	private String fileName;

	public String getFileName ()
	{
		return fileName;
	}

	public void setFileName (String fileName)
	{
		this.fileName = fileName;
	}

	public boolean isOnlySlideShow()
	{
		return onlySlideShow;
	}

	public String getType ()
	{
		return type;
	}

	public void setType (String type)
	{
		this.type = type;
	}

	public void setOnlySlideShow (boolean onlySlideShow)
	{
		this.onlySlideShow = onlySlideShow;
	}

	public void setOnlySlideShow (String onlySlideShow)
	{
		// Calling equalsIgnoreCase on the literal makes a null argument give false. "TRUE" and
		// "True" give true, and any other text, such as "1" or "yes", gives false.
		this.onlySlideShow = "true".equalsIgnoreCase(onlySlideShow);
	}

	public int getImagesInLine()
	{
		return imagesInLine;
	}

	public void setImagesInLine(int imagesInLine)
	{
		this.imagesInLine = imagesInLine;
	}

	public void setImagesInLine(String imagesInLine)
	{
		
		// DEFAULT_IMAGES_IN_LINE (3) is passed to NumberParser.parseDecimal as the default for
		// this text.
		this.imagesInLine =  NumberParser.parseDecimal(imagesInLine, DEFAULT_IMAGES_IN_LINE);
		
	}

	public String getOnPreviewClick()
	{
		return onPreviewClick;
	}

	public void setOnPreviewClick(String onPreviewClick)
	{
		this.onPreviewClick = onPreviewClick;
	}

	public ArrayList<GalleryPhotoElement> getGalleryPhotoElements()
	{
		return galleryPhotoElements;
	}

	public void setGalleryPhotoElements(ArrayList<GalleryPhotoElement> galleryPhotoElements)
	{
		this.galleryPhotoElements = galleryPhotoElements;
	}

	public void addPhotoElement(GalleryPhotoElement galleryPhotoElement)
	{
		// The list is created on first use, so a gallery that never had setGalleryPhotoElements
		// called can still collect photos.
		if (galleryPhotoElements == null)
		{
			galleryPhotoElements = new ArrayList<GalleryPhotoElement>();
		}
		galleryPhotoElements.add(galleryPhotoElement);
	}

	public ArrayList<String> getSlideShowPhotos()
	{
		// Returns null rather than an empty list when there are no elements. Otherwise it returns
		// a new list with one entry per element, in list order.
		if ((galleryPhotoElements == null) || (galleryPhotoElements.size() == 0))
		{
			return null;
		}
		else
		{
			ArrayList<String> slideShowPhotos = new ArrayList<String>();
			for (GalleryPhotoElement galleryPhotoElement : galleryPhotoElements)
			{
				slideShowPhotos.add(galleryPhotoElement.getPhotoUrlIfPossible());
			}
			return slideShowPhotos;
		}
	}

	public Item getAssociatedItem()
	{
		return associatedItem;
	}

	public void setAssociatedItem(Item associatedItem)
	{
		this.associatedItem = associatedItem;
	}

}
