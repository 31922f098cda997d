/*
 * Holds the data for one map screen: a start position with default coordinates, the marker types
 * and markers, and navigation bar items. Marker queries filter the marker list by type id, by
 * exact position, or by whether the marker's type is active. invertTypeActive flips a type's
 * active flag, which changes what the next getActiveMarkers call returns.
 */
package com.telvozo.sjmediamir.models.map;

import com.google.android.gms.maps.model.LatLng;
import com.telvozo.sjmediamir.models.NavigationBarContainer;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.NumberParser;

import java.util.ArrayList;
import java.util.Iterator;

public class Map
{
	public static final String MAP_TYPE_CHOOSE_POSITION = "choose_position"; 

	/**
	 * These default start coordinates are returned by the getters only when a start coordinate is
	 * unset.
	 */
	public static final double IZH_LAT = 56.8558;
	public static final double IZH_LON = 53.2013;

	private String fileName;

	private Double startLat;
	private Double startLon;

	private ArrayList<MarkerType> markerTypes;
	private ArrayList<MapMarker> markers;

	private NavigationBarContainer navigationBarContainer;

	public String getFileName ()
	{
		return fileName;
	}

	public void setFileName (String fileName)
	{
		this.fileName = fileName;
	}

	// Falls back to the default position when either coordinate is missing
	public Double getStartLat()
	{
		if ((startLat == null) | (startLon == null))
		{
			return IZH_LAT;
		}
		else
		{
			return startLat;
		}	
	}

	public void setStartLat(String startLat)
	{
		// If NumberParser.parseDouble yields null, both getters fall back to the default
		// coordinates.
		this.startLat = NumberParser.parseDouble(startLat);
	}

	public void setStartLat(Double startLat)
	{
		this.startLat = startLat;
	}

	public Double getStartLon()
	{
		// Uses the same both-or-neither test as getStartLat, so the two getters return either both
		// stored values or both defaults, never a mix.
		if ((startLat == null) | (startLon == null))
		{
			return IZH_LON;
		}
		else
		{
			return startLon;
		}
	}

	public void setStartLon(String startLon)
	{
		this.startLon = NumberParser.parseDouble(startLon);
	}

	public void setStartLon(Double startLon)
	{
		this.startLon = startLon;
	}

	public ArrayList<MarkerType> getMarkerTypes()
	{
		return markerTypes;
	}

	public void setMarkerTypes(ArrayList<MarkerType> markerTypes)
	{
		this.markerTypes = markerTypes;
	}

	public ArrayList<MapMarker> getMarkers()
	{
		return markers;
	}

	public void setMarkers(ArrayList<MapMarker> markers)
	{
		this.markers = markers;
	}
	
	
	public ArrayList<MapMarker> getMarkersByType(String typeId)
	{
		// A null typeId gives null. Otherwise the result is a new list of markers whose type id
		// matches ignoring case, and it is empty when none match.
		if (typeId == null)
		{
			return null;
		}
		else
		{
			ArrayList<MapMarker> markersByType = new ArrayList<MapMarker>();
			for (MapMarker marker : markers)
			{
				if (typeId.equalsIgnoreCase(marker.getTypeId()))
				{
					markersByType.add(marker);
				}
			}
			return markersByType;
		}
	}

	public MapMarker getMarkerByPosition(LatLng position)
	{
		if ((position == null) | (markers == null))
		{
			return null;
		}
		else for (MapMarker marker : markers)
		{
			// Compares coordinates with exact double equality, so the position must hold the same
			// values the marker holds. The first match is returned.
			if ((marker.getLat() == position.latitude) && (marker.getLon() == position.longitude))
			{
				return marker;
			}
		}

		return null;
	}

	public ArrayList<MapMarker> getActiveMarkers()
	{
		if (markers == null)
		{
			return null;
		}
		else
		{
			ArrayList<MapMarker> availableMapMarkers = new ArrayList<MapMarker>();
			for (MapMarker marker : markers)
			{
				// Markers with no type are left out, as are markers whose type is inactive. The
				// result is a new list each call.
				if (marker.getType() != null)
				{
					if (marker.getType().isActive())
					{
						availableMapMarkers.add(marker);
					}
				}
			}
			return availableMapMarkers;
		}
	}

	public void invertTypeActive(String typeId)
	{
		if (typeId != null)
		{
			// Every type with a matching id is flipped, not only the first, so two calls with the
			// same id restore the earlier state.
			for (MarkerType markerType : markerTypes)
			{
				if (typeId.equalsIgnoreCase(markerType.getId()))
				{
					markerType.invertActive();
				}
			}
		}
	}

	public NavigationBarContainer getNavigationBarContainer()
	{
		return navigationBarContainer;
	}

	public void setNavigationBarContainer(NavigationBarContainer navigationBarContainer)
	{
		this.navigationBarContainer = navigationBarContainer;
	}

	public void addNavigationBarElement(Item item)
	{
		// The container is created on first use.
		if (navigationBarContainer == null)
		{
			navigationBarContainer = new NavigationBarContainer();
		}	

		navigationBarContainer.add(item);
	}
	
}
