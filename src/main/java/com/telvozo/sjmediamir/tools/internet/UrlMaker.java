/*
 * Builds GET URLs by appending encoded query parameters to a base address.
 */
package com.telvozo.sjmediamir.tools.internet;

import android.net.Uri;
import android.util.Pair;

import java.util.List;

public class UrlMaker {

	private String domainName;
	
	public UrlMaker(String domainName){
		this.domainName = domainName;
	}
	
	/**
	 * Each pair is appended in order through Uri.Builder, which percent-encodes keys and values;
	 * params must be non-null.
	 */
	public String makeGetUrl(List<Pair<String, String>> params){
		String result = null;		
		
		Uri.Builder builder = Uri.parse(domainName).buildUpon();
		for (Pair<String, String> pair : params){
			String key = pair.first;
			String value = pair.second;
			builder.appendQueryParameter(key, value);
		}
		
		result = builder.toString();
		return result;
	}
}
